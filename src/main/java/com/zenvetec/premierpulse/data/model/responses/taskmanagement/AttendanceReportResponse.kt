/*
 * Wraps a status code and message around AttendanceReport records.
 */
package com.zenvetec.premierpulse.data.model.responses.taskmanagement

data class AttendanceReportResponse(
    var statusCode: Int,
    var statusMessage: String,
    var response: List<AttendanceReport>
)
