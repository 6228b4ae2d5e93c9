/*
 * Forwards survey reporting calls to SurveyReportingAPI; each call prefixes the token with "bearer
 * " and returns the Flowable of the raw Retrofit response. The hierarchy and analysis calls cover
 * a team, and the analysis takes the employee codes as one string. The customer list and shop
 * feedback narrow down to one employee's customers over a date range, then to one shop on one
 * survey date.
 */
package com.zenvetec.premierpulse.repository

import com.zenvetec.premierpulse.data.api.SurveyReportingAPI
import com.zenvetec.premierpulse.data.model.SurveyCustomer
import com.zenvetec.premierpulse.data.model.SurveyQuestionsAns
import com.zenvetec.premierpulse.data.model.SurveyReport
import com.zenvetec.premierpulse.data.model.TeamHierarchy
import io.reactivex.Flowable
import retrofit2.Response

data class SurveyReportingRepository(private val surveyReportingAPI: SurveyReportingAPI) {
    fun getSurveyReportTeamHierarchy(token: String, employeeCode: Long): Flowable<Response<List<TeamHierarchy>>> =
        surveyReportingAPI.getSurveyReportTeamHierarchy("bearer $token", employeeCode)

    fun getSurveyReportAnalysis(
        token: String,
        employeeCodes: String,
        startDate: String,
        endDate: String
    ): Flowable<Response<List<SurveyReport>>> =
        surveyReportingAPI.getSurveyReportAnalysis("bearer $token", employeeCodes, startDate, endDate)

    /**
     * Dates are passed through as given; no formatting or validation happens here.
     */
    fun getSurveyCustomersList(
        token: String,
        employeeCode: Long,
        start_date: String,
        end_date: String
    ): Flowable<Response<List<SurveyCustomer>>> =
        surveyReportingAPI.getSurveyCustomerList("bearer $token", employeeCode, start_date, end_date)

    fun getShopFeedback(
        token: String,
        employeeCode: Long,
        shopCode: Long,
        surveyDate: String
    ): Flowable<Response<List<SurveyQuestionsAns>>> =
        surveyReportingAPI.getShopsFeedback("bearer $token", employeeCode, shopCode, surveyDate)
}
