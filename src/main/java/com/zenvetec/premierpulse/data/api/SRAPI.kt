/*
 * Declares the Retrofit endpoints for booking analysis reports by customer and by company, with
 * item-level drill-downs that are paged through path segments. Each method returns a Flowable of
 * the raw Response, so HTTP failures arrive as a Response to inspect rather than as a stream
 * error.
 */
package com.zenvetec.premierpulse.data.api

import com.zenvetec.premierpulse.data.model.BusinessPartnerWise
import com.zenvetec.premierpulse.data.model.responses.sr.BusinessPartner
import com.zenvetec.premierpulse.data.model.responses.sr.CustomerWiseCompanyWise
import com.zenvetec.premierpulse.data.model.responses.sr.CustomerWiseResponse
import io.reactivex.Flowable
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path
import retrofit2.http.Query

interface SRAPI {

    @GET("ModuleBookingAnalysis/Team/R3CustomerAnalysis/{employeeCode}/{startDate}/{endDate}")
    fun getCustomerWiseReport(
        @Header("Authorization") token: String,
        @Path("employeeCode") employee_code: Long,
        @Path("startDate") start_date: String,
        @Path("endDate") end_date: String,
        @Query("companiesCode") companiesCode: String
    ): Flowable<Response<List<CustomerWiseResponse>>>

    /**
     * Page size and page number are path segments, not query parameters, so every page is a
     * distinct URL; for example, rowsPerPage 20 and pageNumber 3 end the path with /20/3. The body
     * is one CustomerWiseCompanyWise object, not a list.
     */
    @GET("ModuleBookingAnalysis/Team/R4CustomerCompanyItemsAnalysis/{employeeCode}/{customerCode}/{startDate}/{endDate}/{rowsPerPage}/{PageNumber}")
    fun getCustomerWiseCompanyWiseItemsAnalysis(
        @Header("Authorization") token: String,
        @Path("employeeCode") employee_code: Long,
        @Path("customerCode") customer_code: Long,
        @Path("startDate") start_date: String,
        @Path("endDate") end_date: String,
        @Path("rowsPerPage") rows_per_page: Int,
        @Path("PageNumber") page_number: Int,
        @Query("companiesCode") companiesCode: String
    ): Flowable<Response<CustomerWiseCompanyWise>>

    @GET("ModuleBookingAnalysis/Team/R5CompanyAnalysis/{employeeCode}/{startDate}/{endDate}")
    fun getBusinessPartnerWiseReport(
        @Header("Authorization") token: String,
        @Path("employeeCode") employee_code: Long,
        @Path("startDate") start_date: String,
        @Path("endDate") end_date: String,
        @Query("companiesCode") companiesCode: String
    ): Flowable<Response<List<BusinessPartnerWise>>>

    @GET("ModuleBookingAnalysis/Team/R6CompanyCustomerItemsAnalysis/{employeeCode}/{companyCode}/{startDate}/{endDate}/{rowspPerPage}/{pageNumber}")
    fun getCompanyWiseCustomerWiseItemsAnalysis(
        @Header("Authorization") token: String,
        @Path("employeeCode") employee_code: Long,
        @Path("companyCode") company_code: Int,
        @Path("startDate") start_date: String,
        @Path("endDate") end_date: String,
        @Path("rowspPerPage") rows_per_page: Int,
        @Path("pageNumber") page_number: Int
    ): Flowable<Response<BusinessPartner>>

}
