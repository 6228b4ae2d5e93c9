/*
 * Retrofit endpoints for booking analysis: an employee's team hierarchy, then an analysis report
 * over several employee codes and a date range.
 */
package com.zenvetec.premierpulse.data.api

import com.zenvetec.premierpulse.data.model.HierarchyAnalysis
import com.zenvetec.premierpulse.data.model.TeamHierarchy
import io.reactivex.Flowable
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path
import retrofit2.http.Query

interface TeamHierarchyAPI {

    /**
     * Here the employee code is a String path value, not the Long used by the survey hierarchy
     * endpoint.
     */
    @GET("ModuleBookingAnalysis/Team/R1Hierarchy/{employeeCode}")
    fun getTeamHierarchy(@Header("Authorization") token: String,
                         @Path("employeeCode") employee_code: String): Flowable<Response<List<TeamHierarchy>>>

    /**
     * Retrofit leaves out a null query value entirely, so passing null for companiesCode sends the
     * URL with no companiesCode parameter.
     */
    @GET("ModuleBookingAnalysis/Team/R2HierarchyAnalysis/{employeeCodes}/{startDate}/{endDate}")
    fun getHierarchyAnalysisReport(@Header("Authorization") token: String,
                                   @Path("employeeCodes") employee_codes: String,
                                   @Path("startDate") start_date: String,
                                   @Path("endDate") end_date: String,
                                   @Query("companiesCode") companiesCode: String?): Flowable<Response<List<HierarchyAnalysis>>>
}
