/*
 * Retrofit endpoints for survey reports: a team hierarchy, an analysis of that team over a date
 * range, the shops an employee surveyed, and the answers given at one shop on one date. Each call
 * sends the caller's token as the Authorization header and returns a Flowable of the raw Response,
 * so the caller must check the status and body.
 */
package com.zenvetec.premierpulse.data.api

import com.zenvetec.premierpulse.data.model.SurveyCustomer
import com.zenvetec.premierpulse.data.model.SurveyQuestionsAns
import com.zenvetec.premierpulse.data.model.SurveyReport
import com.zenvetec.premierpulse.data.model.TeamHierarchy
import io.reactivex.Flowable
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path

interface SurveyReportingAPI {

    /**
     * Retrofit percent-encodes path values, so a surveyDate containing a slash is sent as one
     * encoded segment and does not split the path.
     */
    @GET("ModuleSurvey/Reports/R4ShopFeedback/{employeeCode}/{shopCode}/{surveyDate}")
    fun getShopsFeedback(
        @Header("Authorization") token: String, @Path("employeeCode") employeeCode: Long,
        @Path("shopCode") shopCode:Long, @Path("surveyDate") surveyDate:String): Flowable<Response<List<SurveyQuestionsAns>>>


    @GET("ModuleSurvey/Reports/R3ShopList/{employeeCode}/{startDate}/{endDate}")
    fun getSurveyCustomerList(
        @Header("Authorization") token: String,
        @Path("employeeCode") employeeCode: Long,
        @Path("startDate") startDate:String,
        @Path("endDate") endDate:String
    ): Flowable<Response<List<SurveyCustomer>>>

    /**
     * employeeCodes is a single String path segment, unlike the Long codes elsewhere, so several
     * codes must be joined into it before the call.
     */
    @GET("ModuleSurvey/Reports/R2TeamHierarchyAnalysis/{employeeCodes}/{startDate}/{endDate}")
    fun getSurveyReportAnalysis(@Header("Authorization") token: String,
                        @Path("employeeCodes")  employeeCodes: String,
                        @Path("startDate")  startDate: String,
                        @Path("endDate") endDate: String): Flowable<Response<List<SurveyReport>>>

    @GET("ModuleSurvey/Reports/R1TeamHierarchy/{employeeCode}")
    fun getSurveyReportTeamHierarchy(@Header("Authorization") token: String, @Path("employeeCode") employeeCode: Long): Flowable<Response<List<TeamHierarchy>>>
}
