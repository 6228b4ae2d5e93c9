/*
 * Mutable per-employee survey record, with start and end times as nullable strings and tagged and
 * visited shop counts.
 */
package com.zenvetec.premierpulse.data.model

data class SurveyReport(
    var employeeCode: Long,
    var employeeName: String?,
    var startTime: String?,
    var endTime: String?,
    var shopsTagged: Int,
    var shopsVisited: Int,
    var surveyAvailable: String?
)
