/*
 * Forwards customer-wise and business-partner-wise report requests, plus their paged item
 * drill-downs, to SrRepository and returns its Flowables of Retrofit Response unchanged. Unlike
 * AttendanceViewModel it does not extend androidx ViewModel, so it has no onCleared hook; it is a
 * plain data class whose equality depends only on the repository.
 */
package com.zenvetec.premierpulse.viewmodel

import com.zenvetec.premierpulse.data.model.BusinessPartnerWise
import com.zenvetec.premierpulse.data.model.responses.sr.BusinessPartner
import com.zenvetec.premierpulse.data.model.responses.sr.CustomerWiseCompanyWise
import com.zenvetec.premierpulse.data.model.responses.sr.CustomerWiseResponse
import com.zenvetec.premierpulse.repository.SrRepository
import io.reactivex.Flowable
import retrofit2.Response

data class SrViewModel (
    private val srRepository: SrRepository
) {
    fun getCustomerWiseReport(token : String, employee_code : Long, start_date:String, end_date:String, companiesCode : String): Flowable<Response<List<CustomerWiseResponse>>> {
        return srRepository.getCustomerWiseReport(token, employee_code, start_date, end_date, companiesCode)
    }

    /**
     * Argument order changes here: customer_code is passed to the repository before start_date and
     * end_date, so this signature and the repository call do not line up position by position.
     */
    fun getCustomerWiseCompanyWiseItems(token : String, employee_code : Long, start_date:String, end_date:String, customer_code: Long, page_number : Int, companiesCode : String): Flowable<Response<CustomerWiseCompanyWise>> {
        return srRepository.getCustomerWiseCompanyWiseItems(token, employee_code, customer_code, start_date, end_date, page_number, companiesCode)
    }

    fun getBusinessPartnerWiseReport(token : String, employee_code : Long, start_date:String, end_date:String, companiesCode : String): Flowable<Response<List<BusinessPartnerWise>>> {
        return srRepository.getBusinessPartnerWiseReport(token, employee_code, start_date, end_date, companiesCode)
    }

    /**
     * The same reordering puts company_code ahead of the dates, and unlike the other three calls
     * no companiesCode is sent.
     */
    fun getCompanyWiseCustomerWiseItems(token : String, employee_code : Long, start_date:String, end_date:String, company_code: Int, page_number : Int): Flowable<Response<BusinessPartner>> {
        return srRepository.getCompanyWiseCustomerWiseItems(token, employee_code, company_code, start_date, end_date, page_number)
    }
}
