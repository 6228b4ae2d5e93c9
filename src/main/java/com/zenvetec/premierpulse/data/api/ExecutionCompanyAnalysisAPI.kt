/*
 * Declares the Retrofit endpoints for execution analysis drilled through company, division,
 * category, sub-category, brand and product, then broken out by branch and channel. Every call
 * puts the employee code and date range in the path and sends branchCodes as a required query. The
 * deeper calls add nullable companyCode, divisionCode, categoryCode, subCategoryCode and brandCode
 * filters, and the branch and channel calls also take itemCode. Each returns a Flowable of the raw
 * Response, whose status must be checked before the body is read. Channel is the type shared with
 * the branch analysis endpoints, while Branch is this package's own type.
 */
package com.zenvetec.premierpulse.data.api

import com.zenvetec.premierpulse.data.model.responses.executionBranchAnalysis.Channel
import com.zenvetec.premierpulse.data.model.responses.executionCompanyAnalysis.Branch
import com.zenvetec.premierpulse.data.model.responses.executionCompanyAnalysis.CompanyAnalysis
import com.zenvetec.premierpulse.data.model.responses.executionCompanyAnalysis.CompanyBrand
import com.zenvetec.premierpulse.data.model.responses.executionCompanyAnalysis.CompanyCategoryAnalysis
import com.zenvetec.premierpulse.data.model.responses.executionCompanyAnalysis.CompanyDivisionAnalysis
import com.zenvetec.premierpulse.data.model.responses.executionCompanyAnalysis.CompanyProduct
import com.zenvetec.premierpulse.data.model.responses.executionCompanyAnalysis.CompanySubCategory
import io.reactivex.Flowable
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path
import retrofit2.http.Query

interface ExecutionCompanyAnalysisAPI {

    /**
     * Top level: only branchCodes filters it, and it returns the same CompanyAnalysis type as
     * ExecutionBranchAnalysisAPI.getCompanies.
     */
    @GET("ModuleExecution/Company/Companies/{employeeCode}/{startDate}/{endDate}/")
    fun getCompanyAnalysis(
            @Header("Authorization") token: String,
            @Path("employeeCode") employee_code: String,
            @Path("startDate") start_date: String,
            @Path("endDate") end_date: String,
            @Query("branchCodes") branchCodes: String
    ): Flowable<Response<List<CompanyAnalysis>>>

    /**
     * Unlike the calls below, companyCode here is a required path segment, placed after the end
     * date rather than sent as an optional query.
     */
    @GET("ModuleExecution/Company/Divisions/{employeeCode}/{startDate}/{endDate}/{companyCode}/")
    fun getDivisionAnalysis(
            @Header("Authorization") token: String,
            @Path("employeeCode") employee_code: String,
            @Path("startDate") start_date: String,
            @Path("endDate") end_date: String,
            @Path("companyCode") companyCode: String,
            @Query("branchCodes") branchCodes: String
    ): Flowable<Response<List<CompanyDivisionAnalysis>>>

    /**
     * Accepts the same five nullable filters as the sub-category, brand and product calls, so the
     * request shape is identical across those four levels and only the path and row type differ.
     */
    @GET("ModuleExecution/Company/Categories/{employeeCode}/{startDate}/{endDate}/")
    fun getCategoryAnalysis(
            @Header("Authorization") token: String,
            @Path("employeeCode") employee_code: String,
            @Path("startDate") start_date: String,
            @Path("endDate") end_date: String,
            @Query("branchCodes") branchCodes: String,
            @Query("companyCode") companyCode: String?,
            @Query("divisionCode") divisionCode: String?,
            @Query("categoryCode") categoryCode: String?,
            @Query("subCategoryCode") subCategoryCode: String?,
            @Query("brandCode") brandCode: String?
    ): Flowable<Response<List<CompanyCategoryAnalysis>>>

    /**
     * Differs from getCategoryAnalysis only in the path segment and the row type.
     */
    @GET("ModuleExecution/Company/SubCategories/{employeeCode}/{startDate}/{endDate}/")
    fun getSubCategoryAnalysis(
            @Header("Authorization") token: String,
            @Path("employeeCode") employee_code: String,
            @Path("startDate") start_date: String,
            @Path("endDate") end_date: String,
            @Query("branchCodes") branchCodes: String,
            @Query("companyCode") companyCode: String?,
            @Query("divisionCode") divisionCode: String?,
            @Query("categoryCode") categoryCode: String?,
            @Query("subCategoryCode") subCategoryCode: String?,
            @Query("brandCode") brandCode: String?
    ): Flowable<Response<List<CompanySubCategory>>>

    /**
     * Returns CompanyBrand rows; brandCode is accepted here too, so a non-null value is sent
     * alongside the other filters even when listing brands.
     */
    @GET("ModuleExecution/Company/Brands/{employeeCode}/{startDate}/{endDate}/")
    fun getBrandAnalysis(
            @Header("Authorization") token: String,
            @Path("employeeCode") employee_code: String,
            @Path("startDate") start_date: String,
            @Path("endDate") end_date: String,
            @Query("branchCodes") branchCodes: String,
            @Query("companyCode") companyCode: String?,
            @Query("divisionCode") divisionCode: String?,
            @Query("categoryCode") categoryCode: String?,
            @Query("subCategoryCode") subCategoryCode: String?,
            @Query("brandCode") brandCode: String?
    ): Flowable<Response<List<CompanyBrand>>>

    /**
     * A null filter is left out of the query; an empty one goes out as an empty value such as
     * "brandCode=".
     */
    @GET("ModuleExecution/Company/Products/{employeeCode}/{startDate}/{endDate}/")
    fun getProductAnalysis(
            @Header("Authorization") token: String,
            @Path("employeeCode") employee_code: String,
            @Path("startDate") start_date: String,
            @Path("endDate") end_date: String,
            @Query("branchCodes") branchCodes: String,
            @Query("companyCode") companyCode: String?,
            @Query("divisionCode") divisionCode: String?,
            @Query("categoryCode") categoryCode: String?,
            @Query("subCategoryCode") subCategoryCode: String?,
            @Query("brandCode") brandCode: String?
    ): Flowable<Response<List<CompanyProduct>>>

    /**
     * Adds a nullable itemCode to the five filters; the rows are this package's Branch type,
     * distinct from executionBranchAnalysis.Branch.
     */
    @GET("ModuleExecution/Company/Branches/{employeeCode}/{startDate}/{endDate}/")
    fun getBranches(
        @Header("Authorization") token: String,
        @Path("employeeCode") employee_code: String,
        @Path("startDate") start_date: String,
        @Path("endDate") end_date: String,
        @Query("branchCodes") branchCodes: String,
        @Query("companyCode") companyCode: String?,
        @Query("divisionCode") divisionCode: String?,
        @Query("categoryCode") categoryCode: String?,
        @Query("subCategoryCode") subCategoryCode: String?,
        @Query("brandCode") brandCode: String?,
        @Query("itemCode") itemCode: String?
    ): Flowable<Response<List<Branch>>>

    /**
     * Takes every filter of getBranches plus a required employeeType. Its template has no trailing
     * slash, unlike the other calls here. branchCodes and employeeType are non-null, so both are
     * always present in the query.
     */
    @GET("ModuleExecution/Company/Channels/{employeeCode}/{startDate}/{endDate}")
    fun getChannels(
            @Header("Authorization") token: String,
            @Path("employeeCode") employee_code: String,
            @Path("startDate") start_date: String,
            @Path("endDate") end_date: String,
            @Query("branchCodes") branchCodes: String,
            @Query("companyCode") companyCode: String?,
            @Query("divisionCode") divisionCode: String?,
            @Query("categoryCode") categoryCode: String?,
            @Query("subCategoryCode") subCategoryCode: String?,
            @Query("brandCode") brandCode: String?,
            @Query("itemCode") itemCode: String?,
            @Query("employeeType") employeeType: String
    ): Flowable<Response<List<Channel>>>

}
