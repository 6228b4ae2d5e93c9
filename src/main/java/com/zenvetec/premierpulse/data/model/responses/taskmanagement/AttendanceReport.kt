/*
 * Pairs one employee's attendance summary figures with their list of AttendanceDetail entries.
 */
package com.zenvetec.premierpulse.data.model.responses.taskmanagement

data class AttendanceReport(
    var employeeCode: Long,
    var employeeName: String,
    var employeeDesignation: String,
    var attendanceStatus: String,
    var totalAttendance: Int,
    var averageTime: String,
    var attendanceDetails: List<AttendanceDetail>
)
