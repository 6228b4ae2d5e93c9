/*
 * Declares the Retrofit endpoints for complaints: listing an employee's complaints, submitting an
 * action by PUT, and two date-range reports. Every method returns a Flowable of the raw Response,
 * so a non-2xx status arrives as a Response to check with isSuccessful rather than as a stream
 * error.
 */
package com.zenvetec.premierpulse.data.api

import com.zenvetec.premierpulse.data.model.responses.PostResponse
import com.zenvetec.premierpulse.data.model.responses.complaints.CMSTeamAction
import com.zenvetec.premierpulse.data.model.responses.complaints.Complaint
import com.zenvetec.premierpulse.data.model.responses.complaints.ComplaintReport
import io.reactivex.Flowable
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface ComplaintsAPI {

    @GET("cms/complaints/{employeeCode}")
    fun getComplaints(
        @Header("Authorization") token: String,
        @Path("employeeCode") employeeCode: Long
    ): Flowable<Response<List<Complaint>>>

    @Headers("Content-Type: application/json")
    @PUT("cms/action")
    fun submitAction(
        @Header("Authorization") token: String,
        @Body response: String
    ): Flowable<Response<PostResponse>>

    /**
     * Takes a String of employee codes, where getTeamActionReport takes a single Long code.
     */
    @GET("CMS/Reports/TeamHierarchy/{employeeCodes}/{startDate}/{endDate}")
    fun getComplaintReport(
        @Header("Authorization") token: String,
        @Path("employeeCodes") employeeCodes: String,
        @Path("startDate") startDate: String,
        @Path("endDate") endDate: String
    ): Flowable<Response<List<ComplaintReport>>>

    /**
     * Status goes in the query string, not the path; the Long employeeCode is written into the
     * path as its decimal text.
     */
    @GET("CMS/Reports/TeamAction/{employeeCode}/{startDate}/{endDate}")
    fun getTeamActionReport(
        @Header("Authorization") token: String,
        @Path("employeeCode") employeeCode: Long,
        @Path("startDate") startDate: String,
        @Path("endDate") endDate: String,
        @Query("Status") status: String
    ): Flowable<Response<List<CMSTeamAction>>>
}
