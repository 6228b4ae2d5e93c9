/*
 * Declares the Retrofit endpoints that break execution figures down by region, zone, city, branch,
 * channel and company. Every call puts the employee code and date range in the path and sends a
 * companyCodes query. On most calls, the optional region, zone, city and branchCode queries narrow
 * the result, and Retrofit leaves a null one out of the URL. Each call returns a Flowable of the
 * raw Response.
 */
package com.zenvetec.premierpulse.data.api

import com.zenvetec.premierpulse.data.model.responses.executionBranchAnalysis.Branch
import com.zenvetec.premierpulse.data.model.responses.executionBranchAnalysis.Channel
import com.zenvetec.premierpulse.data.model.responses.executionBranchAnalysis.City
import com.zenvetec.premierpulse.data.model.responses.executionBranchAnalysis.Region
import com.zenvetec.premierpulse.data.model.responses.executionBranchAnalysis.Zone
import com.zenvetec.premierpulse.data.model.responses.executionCompanyAnalysis.CompanyAnalysis
import io.reactivex.Flowable
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path
import retrofit2.http.Query

interface ExecutionBranchAnalysisAPI {

    /**
     * employeeType is the one non-null filter besides companyCodes, so it is always sent. This
     * template, like getCompanies, has no trailing slash, unlike the other four.
     */
    @GET("ModuleExecution/BranchAnalysis/Channels/{employeeCode}/{startDate}/{endDate}")
    fun getChannels(
        @Header("Authorization") token: String,
        @Path("employeeCode") employee_code: String,
        @Path("startDate") start_date: String,
        @Path("endDate") end_date: String,
        @Query("companyCodes") companyCodes: String,
        @Query("region") region: String?,
        @Query("zone") zone: String?,
        @Query("city") city: String?,
        @Query("branchCode") branchCode: String?,
        @Query("employeeType") employeeType: String
    ): Flowable<Response<List<Channel>>>

    /**
     * Takes no location filters, only the company codes.
     */
    @GET("ModuleExecution/BranchAnalysis/Regions/{employeeCode}/{startDate}/{endDate}/")
    fun getRegions(
        @Header("Authorization") token: String,
        @Path("employeeCode") employee_code: String,
        @Path("startDate") start_date: String,
        @Path("endDate") end_date: String,
        @Query("companyCodes") companyCodes: String
    ): Flowable<Response<List<Region>>>

    /**
     * region is non-null here, so a zone list is always requested for one region; getCities and
     * getBranches accept a null region.
     */
    @GET("ModuleExecution/BranchAnalysis/Zones/{employeeCode}/{startDate}/{endDate}/")
    fun getZones(
        @Header("Authorization") token: String,
        @Path("employeeCode") employee_code: String,
        @Path("startDate") start_date: String,
        @Path("endDate") end_date: String,
        @Query("companyCodes") companyCodes: String,
        @Query("region") region: String
    ): Flowable<Response<List<Zone>>>

    /**
     * A null region or zone drops that filter; passing both as null leaves only the company codes
     * and dates.
     */
    @GET("ModuleExecution/BranchAnalysis/Cities/{employeeCode}/{startDate}/{endDate}/")
    fun getCities(
        @Header("Authorization") token: String,
        @Path("employeeCode") employee_code: String,
        @Path("startDate") start_date: String,
        @Path("endDate") end_date: String,
        @Query("companyCodes") companyCodes: String,
        @Query("region") region: String?,
        @Query("zone") zone: String?
    ): Flowable<Response<List<City>>>

    /**
     * Accepts region, zone and city, but no branchCode.
     */
    @GET("ModuleExecution/BranchAnalysis/Branches/{employeeCode}/{startDate}/{endDate}/")
    fun getBranches(
        @Header("Authorization") token: String,
        @Path("employeeCode") employee_code: String,
        @Path("startDate") start_date: String,
        @Path("endDate") end_date: String,
        @Query("companyCodes") companyCodes: String,
        @Query("region") region: String?,
        @Query("zone") zone: String?,
        @Query("city") city: String?
    ): Flowable<Response<List<Branch>>>

    /**
     * Returns CompanyAnalysis from the executionCompanyAnalysis package, the same type as
     * ExecutionCompanyAnalysisAPI.getCompanyAnalysis, and accepts the full set of region, zone,
     * city and branch filters.
     */
    @GET("ModuleExecution/BranchAnalysis/Companies/{employeeCode}/{startDate}/{endDate}")
    fun getCompanies(
            @Header("Authorization") token: String,
            @Path("employeeCode") employee_code: String,
            @Path("startDate") start_date: String,
            @Path("endDate") end_date: String,
            @Query("companyCodes") companyCodes: String,
            @Query("region") region: String?,
            @Query("zone") zone: String?,
            @Query("city") city: String?,
            @Query("branchCode") branchCode: String?
    ): Flowable<Response<List<CompanyAnalysis>>>

}
