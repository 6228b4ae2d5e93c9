/*
 * Wraps SRAPI for customer-wise and business-partner-wise sales reports, adding the "bearer "
 * prefix to the token on every call. The two report calls return whole lists for one employee and
 * date range. The two item drill-downs are paged: the caller passes only the page number, and
 * ROWS_PER_PAGE fixes the page size, so every page request asks for the same row count.
 */
package com.zenvetec.premierpulse.repository

import com.zenvetec.premierpulse.data.api.SRAPI
import com.zenvetec.premierpulse.data.model.BusinessPartnerWise
import com.zenvetec.premierpulse.data.model.responses.sr.BusinessPartner
import com.zenvetec.premierpulse.data.model.responses.sr.CustomerWiseCompanyWise
import com.zenvetec.premierpulse.data.model.responses.sr.CustomerWiseResponse
import com.zenvetec.premierpulse.utilities.constants.ROWS_PER_PAGE
import io.reactivex.Flowable
import retrofit2.Response

data class SrRepository(private val srAPI: SRAPI) {
    fun getCustomerWiseReport(
        token: String,
        employee_code: Long,
        start_date: String,
        end_date: String,
        companiesCode: String
    ): Flowable<Response<List<CustomerWiseResponse>>> =
        srAPI.getCustomerWiseReport("bearer $token", employee_code, start_date, end_date, companiesCode)

    /**
     * Page size comes from ROWS_PER_PAGE and is passed between end_date and page_number, in the
     * order the API method takes them; companiesCode is forwarded last.
     */
    fun getCustomerWiseCompanyWiseItems(
        token: String,
        employee_code: Long,
        customer_code: Long,
        start_date: String,
        end_date: String,
        page_number: Int,
        companiesCode: String
    ): Flowable<Response<CustomerWiseCompanyWise>> =
        srAPI.getCustomerWiseCompanyWiseItemsAnalysis(
            "bearer $token",
            employee_code,
            customer_code,
            start_date,
            end_date,
            ROWS_PER_PAGE,
            page_number,
            companiesCode
        )

    fun getBusinessPartnerWiseReport(
        token: String,
        employee_code: Long,
        start_date: String,
        end_date: String,
        companiesCode: String
    ): Flowable<Response<List<BusinessPartnerWise>>> =
        srAPI.getBusinessPartnerWiseReport("bearer $token", employee_code, start_date, end_date, companiesCode)

    /**
     * Unlike the customer-wise drill-down, this one takes a single Int company_code and sends no
     * companiesCode filter.
     */
    fun getCompanyWiseCustomerWiseItems(
        token: String,
        employee_code: Long,
        company_code: Int,
        start_date: String,
        end_date: String,
        page_number: Int
    ): Flowable<Response<BusinessPartner>> =
        srAPI.getCompanyWiseCustomerWiseItemsAnalysis(
            "bearer $token",
            employee_code,
            company_code,
            start_date,
            end_date,
            ROWS_PER_PAGE,
            page_number
        )
}
