/*
 * Forwards survey-reporting requests to SurveyReportingRepository, from a team-wide analysis down
 * to one shop's feedback, and returns each Flowable of Retrofit Response unchanged; it is a plain
 * data class, not an androidx ViewModel.
 */
package com.zenvetec.premierpulse.viewmodel

import com.zenvetec.premierpulse.data.model.SurveyCustomer
import com.zenvetec.premierpulse.data.model.SurveyQuestionsAns
import com.zenvetec.premierpulse.data.model.SurveyReport
import com.zenvetec.premierpulse.data.model.TeamHierarchy
import com.zenvetec.premierpulse.repository.SurveyReportingRepository
import io.reactivex.Flowable
import retrofit2.Response

data class SurveyReportingViewModel(
    private val surveyReportingRepository: SurveyReportingRepository
) {
    fun getSurveyReportTeamHierarchy(token: String, employeeCode: Long): Flowable<Response<List<TeamHierarchy>>> {

        return surveyReportingRepository.getSurveyReportTeamHierarchy(token, employeeCode)
    }

    /**
     * employeeCodes is one String covering the employees to analyse, while the other methods here
     * take a single Long code.
     */
    fun getSurveyReportAnalysis(token: String, employeeCodes: String, startDate:String, endDate:String): Flowable<Response<List<SurveyReport>>> {
        return surveyReportingRepository.getSurveyReportAnalysis(token, employeeCodes, startDate, endDate)
    }

    fun getSurveyCustomersList(token: String, userCode: Long, start_date:String, end_date:String): Flowable<Response<List<SurveyCustomer>>> {
        return surveyReportingRepository.getSurveyCustomersList(token, userCode, start_date, end_date)
    }
    /**
     * Narrows the request to one employee, one shop and one surveyDate, all sent exactly as given.
     */
    fun getShopFeedback(token: String, employeeCode: Long, shopCode: Long, surveyDate:String): Flowable<Response<List<SurveyQuestionsAns>>> {
        return surveyReportingRepository.getShopFeedback(token, employeeCode, shopCode, surveyDate)
    }
}
