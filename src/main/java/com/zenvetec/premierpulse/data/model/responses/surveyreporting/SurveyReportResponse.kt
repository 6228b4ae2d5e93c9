/*
 * Status code and message envelope carrying a list of SurveyReport entries; all fields are
 * mutable.
 */
package com.zenvetec.premierpulse.data.model.responses.surveyreporting

import com.zenvetec.premierpulse.data.model.SurveyReport

data class SurveyReportResponse(
    var statusCode: Int,
    var statusMessage: String,
    var response: List<SurveyReport>,
)
