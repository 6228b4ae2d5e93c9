/*
 * Declares the Retrofit endpoints for team attendance reports, for posting attendance and for
 * fetching an employee's team hierarchy. Each call sends the given token verbatim as the
 * Authorization header.
 */
package com.zenvetec.premierpulse.data.api

import com.zenvetec.premierpulse.data.model.TeamHierarchy
import com.zenvetec.premierpulse.data.model.responses.PostResponse
import com.zenvetec.premierpulse.data.model.responses.taskmanagement.AttendanceReport
import io.reactivex.Flowable
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path

interface AttendanceAPI {

    /**
     * Codes and dates fill path segments, which Retrofit percent-encodes, so a slash in a date
     * such as 01/02/2024 becomes %2F rather than a new segment.
     */
    @GET("ModuleTaskManagement/Attendance/TeamReport/{employeeCodes}/{startDate}/{endDate}")
    fun getAttendanceReport(
        @Header("Authorization") token: String,
        @Path("employeeCodes") employeeCodes: String,
        @Path("startDate") startDate: String,
        @Path("endDate") endDate: String
    ): Flowable<Response<List<AttendanceReport>>>

    /**
     * The caller builds the body String; the returned Call sends nothing until execute() or
     * enqueue() is called.
     */
    @Headers("Content-Type: application/json")
    @POST("ModuleTaskManagement/Attendance/PostAttendance")
    fun postAttendanceData(
        @Header("Authorization") token: String,
        @Body response: String
    ): Call<PostResponse>

    @GET("ModuleTaskManagement/Attendance/TeamHierarchy/{employeeCode}")
    fun getTeamHierarchy(
        @Header("Authorization") token: String,
        @Path("employeeCode") employeeCode: Long
    ): Flowable<Response<List<TeamHierarchy>>>

}
