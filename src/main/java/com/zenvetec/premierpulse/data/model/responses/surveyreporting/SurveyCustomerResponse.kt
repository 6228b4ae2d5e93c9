/*
 * Status code and message envelope carrying a list of SurveyCustomer entries.
 */
package com.zenvetec.premierpulse.data.model.responses.surveyreporting

import com.zenvetec.premierpulse.data.model.SurveyCustomer

data class SurveyCustomerResponse(
    var statusCode: Int,
    var statusMessage: String,
    var response: List<SurveyCustomer>,
)
