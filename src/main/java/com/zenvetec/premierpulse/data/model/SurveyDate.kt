/*
 * Holds one survey date's start and end times with its yes and no counts.
 */
package com.zenvetec.premierpulse.data.model

data class SurveyDate(
    var surveyDate: String,
    var startTime: String,
    var endTime: String,
    var countYes: Int,
    var countNo: Int
)
