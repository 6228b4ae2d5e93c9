/*
 * Declares the Retrofit endpoints for the survey module: reading customer master data,
 * designations, the questionnaire and shops, and posting feedback and shop locations. Reads return
 * a Flowable of the raw Response, except getQuestionnaire, whose Call must be run with execute()
 * or enqueue(). The two posts also return a Call.
 */
package com.zenvetec.premierpulse.data.api

import com.zenvetec.premierpulse.data.model.CustomerMasterData
import com.zenvetec.premierpulse.data.model.Designation
import com.zenvetec.premierpulse.data.model.Shop
import com.zenvetec.premierpulse.data.model.responses.PostResponse
import com.zenvetec.premierpulse.data.model.responses.survey.QuestionnaireDetail
import io.reactivex.Flowable
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path

interface SurveyAPI {

    /**
     * Branch code comes before employee code in this path, while getDesignationDetails uses the
     * opposite order. Each value is bound by its placeholder name, so argument order follows the
     * Kotlin signature, not the URL.
     */
    @GET("ModuleSurvey/GetData/CustomersMasterData/{branchcode}/{employeecode}")
    fun getCustomerMasterData(
        @Header("Authorization") token: String,
        @Path("branchcode") branch_code: Int,
        @Path("employeecode") employee_code: Long
    ): Flowable<Response<CustomerMasterData>>

    @GET("ModuleSurvey/GetData/DesignationDetails/{employeecode}/{branchCode}")
    fun getDesignationDetails(
        @Header("Authorization") token: String,
        @Path("employeecode") employee_code: Long,
        @Path("branchCode") branch_code: Int
    ): Flowable<Response<List<Designation>>>

    @GET("ModuleSurvey/GetData/Questionnaire")
    fun getQuestionnaire(
        @Header("Authorization") token: String
    ): Call<QuestionnaireDetail>

    /**
     * Same URL as getQuestionnaire, but returned as a Flowable instead of a Call.
     */
    @GET("ModuleSurvey/GetData/Questionnaire")
    fun getQuestionnaireSync(
        @Header("Authorization") token: String
    ): Flowable<Response<QuestionnaireDetail>>

    @GET("ModuleSurvey/GetData/ShopList/{brickcode}/{employeeCode}")
    fun getShops(
        @Header("Authorization") token: String,
        @Path("brickcode") brickCode: String,
        @Path("employeeCode") employeeCode: Long
    ): Flowable<Response<List<Shop>>>

    /**
     * The caller builds the feedback body String; a Call can run only once, so a retry needs
     * clone().
     */
    @Headers("Content-Type: application/json")
    @POST("ModuleSurvey/PostData/Feedback")
    fun postData(
        @Header("Authorization") token: String,
        @Body response: String
    ): Call<PostResponse>

    @Headers("Content-Type: application/json")
    @POST("ModuleSurvey/PostData/ShopsLocation")
    fun postShopsLocations(
        @Header("Authorization") token: String,
        @Body response: String
    ): Call<PostResponse>
}
