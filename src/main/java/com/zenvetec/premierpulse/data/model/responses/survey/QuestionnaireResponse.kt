/*
 * Envelope whose payload is one QuestionnaireDetail, not a list.
 */
package com.zenvetec.premierpulse.data.model.responses.survey

data class QuestionnaireResponse(
    var statusCode: Int,
    var statusMessage: String,
    var response: QuestionnaireDetail
)
