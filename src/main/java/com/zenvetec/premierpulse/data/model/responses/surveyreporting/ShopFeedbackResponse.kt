/*
 * Wraps a status code and status message around a list of SurveyQuestionsAns items.
 */
package com.zenvetec.premierpulse.data.model.responses.surveyreporting

import com.zenvetec.premierpulse.data.model.SurveyQuestionsAns

data class ShopFeedbackResponse(
    var statusCode: Int,
    var statusMessage: String,
    var response: List<SurveyQuestionsAns>,
)
