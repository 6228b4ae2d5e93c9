/*
 * Declares the Retrofit endpoints for execution analysis across team, company, customer and item
 * views, plus the generic company list and the team hierarchy. Most analysis calls take an
 * employee code and a start and end date in the path, plus a companiesCode query string. They
 * return a Flowable of the raw Response, whose status must be checked before the body is read.
 * Drill-down calls add a company or customer code as an extra path segment.
 */
package com.zenvetec.premierpulse.data.api

import com.zenvetec.premierpulse.data.model.GenericCompany
import com.zenvetec.premierpulse.data.model.TeamHierarchy
import com.zenvetec.premierpulse.data.model.responses.executionItemAnalysis.ItemHierarchy
import com.zenvetec.premierpulse.data.model.responses.executionanalysis.ExecutionAnalysis
import com.zenvetec.premierpulse.data.model.responses.executionanalysis.ExecutionCompany
import com.zenvetec.premierpulse.data.model.responses.executionanalysis.ExecutionCompanyCustomer
import com.zenvetec.premierpulse.data.model.responses.executionanalysis.ExecutionCustomer
import com.zenvetec.premierpulse.data.model.responses.executionanalysis.ExecutionCustomerCompany
import io.reactivex.Flowable
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path
import retrofit2.http.Query

interface ExecutionAnalysisAPI {

    /**
     * Shares its URL with getGenericCompaniesListSync; this variant returns a Call that runs only
     * on execute() or enqueue() and can run once, so a retry needs clone().
     */
    @GET("GenericData/Companies/{employeeCode}")
    fun getGenericCompaniesList(
        @Header("Authorization") token: String,
        @Path("employeeCode") employee_code: Long
    ): Call<List<GenericCompany>>

    @GET("GenericData/Companies/{employeeCode}")
    fun getGenericCompaniesListSync(
        @Header("Authorization") token: String,
        @Path("employeeCode") employee_code: Long
    ): Flowable<Response<List<GenericCompany>>>

    /**
     * Takes a String of employee codes where its siblings take a single Long. The trailing slash
     * in the template is kept in the request path.
     */
    @GET("ModuleExecutionAnalysis/M1/Team/HierarchyAnalysis/{employeeCodes}/{startDate}/{endDate}/")
    fun getTeamHierarchyAnalysis(
        @Header("Authorization") token: String,
        @Path("employeeCodes") employee_codes: String,
        @Path("startDate") start_date: String,
        @Path("endDate") end_date: String,
        @Query("companiesCode") companiesCode: String
    ): Flowable<Response<List<ExecutionAnalysis>>>

    @GET("ModuleExecutionAnalysis/M1/Team/CompanyAnalysis/{employeeCode}/{startDate}/{endDate}/")
    fun getCompanyAnalysis(
        @Header("Authorization") token: String,
        @Path("employeeCode") employee_code: Long,
        @Path("startDate") start_date: String,
        @Path("endDate") end_date: String,
        @Query("companiesCode") companiesCode: String
    ): Flowable<Response<List<ExecutionCompany>>>

    /**
     * companyCode is a path segment, and companiesCode is a separate query; the two are passed
     * independently, and nothing here ties them together.
     */
    @GET("ModuleExecutionAnalysis/M1/Team/CompanyCustomersAnalysis/{employeeCode}/{companyCode}/{startDate}/{endDate}/")
    fun getCompanyCustomerAnalysis(
        @Header("Authorization") token: String,
        @Path("employeeCode") employee_code: Long,
        @Path("companyCode") companyCode: String,
        @Path("startDate") start_date: String,
        @Path("endDate") end_date: String,
        @Query("companiesCode") companiesCode: String
    ): Flowable<Response<List<ExecutionCompanyCustomer>>>

    @GET("ModuleExecutionAnalysis/M1/Team/CustomerAnalysis/{employeeCode}/{startDate}/{endDate}/")
    fun getCustomerAnalysis(
        @Header("Authorization") token: String,
        @Path("employeeCode") employee_code: Long,
        @Path("startDate") start_date: String,
        @Path("endDate") end_date: String,
        @Query("companiesCode") companiesCode: String
    ): Flowable<Response<List<ExecutionCustomer>>>

    /**
     * Same shape as getCompanyCustomerAnalysis, but keyed by a Long customer code in the path.
     */
    @GET("ModuleExecutionAnalysis/M1/Team/CustomerCompanyAnalysis/{employeeCode}/{customerCode}/{startDate}/{endDate}/")
    fun getCustomerCompanyAnalysis(
        @Header("Authorization") token: String,
        @Path("employeeCode") employee_code: Long,
        @Path("customerCode") customerCode: Long,
        @Path("startDate") start_date: String,
        @Path("endDate") end_date: String,
        @Query("companiesCode") companiesCode: String
    ): Flowable<Response<List<ExecutionCustomerCompany>>>

    /**
     * Both filters are nullable, and Retrofit omits a null query parameter, so passing null for
     * both sends neither; the body is a single ItemHierarchy, not a list.
     */
    @GET("ModuleExecutionAnalysis/M1/Team/ItemsHierarchy/{employeeCode}/{startDate}/{endDate}/")
    fun getItemsHierarchyAnalysis(
        @Header("Authorization") token: String,
        @Path("employeeCode") employee_code: Long,
        @Path("startDate") start_date: String,
        @Path("endDate") end_date: String,
        @Query("customerCode") customerCode: Long?,
        @Query("companyCode") companyCode: String?
    ): Flowable<Response<ItemHierarchy>>

    /**
     * Takes an Int employee code where the other methods here take a Long.
     */
    @GET("ModuleExecutionAnalysis/M1/Team/Hierarchy/{employeeCode}")
    fun getTeamHierarchy(
        @Header("Authorization") token: String,
        @Path("employeeCode") employee_code: Int
    ): Flowable<Response<List<TeamHierarchy>>>
}
