/*
 * One attendance entry: date, time, coordinates and a location label.
 */
package com.zenvetec.premierpulse.data.model.responses.taskmanagement

data class AttendanceDetail(
    var attendanceDate: String,
    var attendanceTime: String,
    var latitude: Double,
    var longitude: Double,
    var location: String
)
