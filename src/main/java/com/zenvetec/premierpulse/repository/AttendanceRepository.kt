/*
 * Forwards attendance requests to AttendanceAPI and prefixes the raw token with "bearer ", so
 * callers pass only the token. Results stay as Flowable-wrapped Retrofit responses for the caller
 * to subscribe to and check.
 */
package com.zenvetec.premierpulse.repository

import com.zenvetec.premierpulse.data.api.AttendanceAPI
import com.zenvetec.premierpulse.data.model.TeamHierarchy
import com.zenvetec.premierpulse.data.model.responses.taskmanagement.AttendanceReport
import io.reactivex.Flowable
import retrofit2.Response

data class AttendanceRepository(private val attendanceAPI: AttendanceAPI) {
    fun getTeamHierarchy(token: String, employeeCode: Long): Flowable<Response<List<TeamHierarchy>>> =
        attendanceAPI.getTeamHierarchy("bearer $token", employeeCode)

    /**
     * employeeCodes goes to the API as one string, unchanged.
     */
    fun getAttendanceReport(
        token: String,
        employeeCodes: String,
        startDate: String,
        endDate: String
    ): Flowable<Response<List<AttendanceReport>>> =
        attendanceAPI.getAttendanceReport("bearer $token", employeeCodes, startDate, endDate)
}
