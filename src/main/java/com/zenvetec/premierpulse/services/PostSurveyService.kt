/*
 * Uploads offline survey work in two ordered stages from one background job. First, stored tagged
 * shop locations become PostTaggedShop records, which are posted under "shopLocations". The survey
 * stage runs only when that upload returns a positive count, or when there are no tagged locations
 * at all. In that stage one PostSurvey is built per stored shop, with that shop's answers
 * attached, and the list is posted under "survey". A successful survey upload deletes the matching
 * question and shop rows. A 401 from either stage sends an unauthorized result through the
 * intent's ServiceResultReceiver; toasts and that callback run via mHandler.
 */
package com.zenvetec.premierpulse.services

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.ResultReceiver
import android.util.Log
import android.widget.Toast

import androidx.core.app.JobIntentService

import com.zenvetec.premierpulse.App
import com.zenvetec.premierpulse.R
import com.zenvetec.premierpulse.data.api.SurveyAPI
import com.zenvetec.premierpulse.data.model.PostQuestion
import com.zenvetec.premierpulse.data.model.SendData
import com.zenvetec.premierpulse.data.model.resquest.PostSurvey
import com.zenvetec.premierpulse.data.model.resquest.PostTaggedShop
import com.zenvetec.premierpulse.utilities.constants.API_401_UNAUTHORIZED
import com.zenvetec.premierpulse.utilities.constants.SHOW_SERVICE_RESULT
import com.zenvetec.premierpulse.utilities.preferences.AppPreferences
import com.zenvetec.premierpulse.utils.AppUtils
import com.zenvetec.premierpulse.viewmodel.SurveyViewModel

import java.io.IOException

import org.json.JSONArray
import org.json.JSONObject

class PostSurveyService: JobIntentService() {

    private lateinit var mResultReceiver: ResultReceiver
    var surveyApi: SurveyAPI = App.injectSurveyApi()
    /**
     * Used here only for reads; deletes go straight through App.questionnaireDAO.
     */
    var surveyViewModel: SurveyViewModel = App.injectSurveyViewModel()
    /**
     * Bound to the looper of the thread that constructs the service, so toasts and receiver
     * callbacks posted from the worker thread run there instead.
     */
    var mHandler: Handler = Handler()

    override fun onCreate() {
        super.onCreate()
        Log.d(App.SERVICE_TAG,"Post Job Execution Started")
    }

    /**
     * Runs on JobIntentService's background thread, and the job counts as finished when this
     * returns, so both upload stages happen synchronously inside this call.
     */
    override fun onHandleWork(intent: Intent) {
        getTaggedLocationDataFromDB(intent)
    }

    /**
     * Copies only the fields the location upload needs; the stored employeeCode is sent as
     * modifiedBy.
     */
    private fun getTaggedLocationDataFromDB(intent: Intent){
        val postTaggedShopsList =  ArrayList<PostTaggedShop>()
        val shopLocationsList = surveyViewModel.getTaggedLocationShopsFromDB()
        Log.d(App.DB_TAG,"Shops Tagged Location: "+shopLocationsList.size)
        // With no tagged locations the location stage is skipped and survey data goes up at once;
        // otherwise the survey stage waits on the location upload's result.
        if(shopLocationsList.isNotEmpty()){
            for (i in shopLocationsList.indices){
                val shopLocation = shopLocationsList[i]
                val postTaggedShop = PostTaggedShop()
                postTaggedShop.customerCode = shopLocation.customerCode
                postTaggedShop.latitude = shopLocation.latitude
                postTaggedShop.longitude = shopLocation.longitude
                postTaggedShop.surveyDate = shopLocation.surveyDate
                postTaggedShop.modifiedBy = shopLocation.employeeCode
                postTaggedShopsList.add(postTaggedShop)
            }
            sendTaggedLocationShopsToServer(postTaggedShopsList, intent)
        }else{
            getPostSurveyDataFromDB(intent)
        }
    }

    private fun sendTaggedLocationShopsToServer(postTaggedShopsList:List<PostTaggedShop>, intent: Intent){
        val authToken = AppPreferences.getString("token","")!!
        val jsonObj = JSONObject()
        // The Gson output is parsed back into a JSONArray so it nests as an array under
        // "shopLocations" rather than as a quoted string.
        val json = AppUtils.getGson().toJson(postTaggedShopsList)
        val jsonArr = JSONArray(json)
        jsonObj.put("shopLocations", jsonArr)
        val response = try {
            surveyApi.postShopsLocations("bearer $authToken",jsonObj.toString()).execute()
        } catch (e: IOException) {
            Log.i(App.SERVICE_TAG,"Post Shops Location Error Message ======>>>>>> ${e.message}")
            return
        }
        if(response.isSuccessful){
            // Survey data goes up only after a positive count; a zero count, a 401, another error
            // or a network failure ends the run and leaves both tables untouched.
            if(response.body()!!.count > 0){
                getPostSurveyDataFromDB(intent)
            }else{
                val message = getString(R.string.msg_post_shops_locations_fail)
                showToast(message)
            }
        }else{
            // Only a 401 is reported back to the caller; other HTTP errors are just logged.
            if(response.code()==API_401_UNAUTHORIZED){
                redirectToLogin(intent)
            }else{
                var message = response.message()
                Log.i(App.SERVICE_TAG,"Post Shops Location Error Message ======>>>>>> $message")
            }
        }
    }

    /**
     * If there are no shop rows, nothing is posted and no toast is shown.
     */
    private fun getPostSurveyDataFromDB(intent: Intent){
        val postSurveysList =  ArrayList<PostSurvey>()
        val shopsInfoList = surveyViewModel.getShopsInfoFromDB()
        Log.d(App.DB_TAG,"Shops Info List: "+shopsInfoList.size)
        if(shopsInfoList.isNotEmpty()){
            for (i in shopsInfoList.indices){
                val shopInfo = shopsInfoList[i]
                // Answers are looked up per shop by its customer code as a string, so n shops cost
                // n separate queries; a shop with no saved answers is still sent, with an empty
                // question list.
                val postQuestionsList = surveyViewModel.getPostQuestionsData(shopInfo.customerCode.toString())
                Log.d(App.DB_TAG,"Post Ques List: "+postQuestionsList.size)
                val questionsListWithOutCustomerCode = removeCustomerCodeFromPostList(postQuestionsList)
                val surveyData = PostSurvey()
                surveyData.customerCode = shopInfo.customerCode
                surveyData.employeeCode = shopInfo.employeeCode
                surveyData.cnic = shopInfo.cnic
                surveyData.phoneNumber = shopInfo.phoneNumber
                surveyData.latitude = shopInfo.currentLat
                surveyData.longitude = shopInfo.currentLng
                surveyData.startTime = shopInfo.startTime
                surveyData.endTime = shopInfo.endTime
                surveyData.surveyDate = shopInfo.surveyDate
                surveyData.locationTagged = shopInfo.locationTagged
                surveyData.questions = questionsListWithOutCustomerCode
                postSurveysList.add(surveyData)
            }
            sendPostSurveyDataToServer(postSurveysList, intent)
        }
    }

    // Maps stored questions to the upload form, splitting the comma-separated company codes
    private fun removeCustomerCodeFromPostList(postQuestionsList:List<PostQuestion>):List<SendData>{
        // Each code is trimmed, so "A, B" becomes ["A", "B"]; an empty companies string still
        // gives one empty entry, because split always returns at least one element.
        val newSendDataList = ArrayList<SendData>()
        postQuestionsList.forEach {
            val list = it.companies.split(",")
            val modifiedList = ArrayList<String>(list.size)
            list.forEach { companyCode->
                modifiedList.add(companyCode.trim())
            }
            // Only question ID, answer, parent question ID and the trimmed company list go into
            // each SendData; the shop's customer code is sent once, on the enclosing PostSurvey.
            val sendData = SendData(it.questionId, it.answer, it.parentQuestionId, modifiedList)
            newSendDataList.add(sendData)
        }
        return  newSendDataList
    }

    private fun sendPostSurveyDataToServer(postSurveyList:List<PostSurvey>, intent: Intent){
        val authToken = AppPreferences.getString("token","")!!
        val jsonObj = JSONObject()
        val json = AppUtils.getGson().toJson(postSurveyList)
        val jsonArr = JSONArray(json)
        // As in the location stage, the array is reparsed so it nests as JSON under "survey" and
        // is not a quoted string.
        jsonObj.put("survey", jsonArr)
        val response = try {
            surveyApi.postData("bearer $authToken",jsonObj.toString()).execute()
        } catch (e: IOException) {
            Log.i(App.SERVICE_TAG,"Post Survey Data Error Message ======>>>>>> ${e.message}")
            return
        }
        if(response.isSuccessful){
            if(response.body()!!.count > 0){
                val message = getString(R.string.msg_post_survey_data_success)
                showToast(message)
                // The sent shops' question rows are cleared before their shop rows, and only after
                // the server reports a positive count, so a failed upload is retried with the same
                // data and a survey saved meanwhile stays.
                val customerCodes = postSurveyList.map { it.customerCode }
                App.questionnaireDAO.deletePostQuestions(customerCodes)
                App.questionnaireDAO.deleteShopsInfo(customerCodes)
            }else{
                val message = getString(R.string.msg_post_survey_data_fail)
                showToast(message)
            }
        }else{
            // A 401 goes back through the receiver; any other HTTP error is only logged, and the
            // shop and question rows stay for the next run.
            if(response.code()==API_401_UNAUTHORIZED){
                redirectToLogin(intent)
            }else{
                var message = response.message()
                Log.i(App.SERVICE_TAG,"Post Survey Data Error Message ======>>>>>> $message")
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.d(App.SERVICE_TAG,"Post Job Execution Finished")
    }

    companion object{
        private const val JOB_ID = 1292
        fun enqueueWork(context: Context, serviceResultReceiver: ServiceResultReceiver) {
            val intent = Intent(context, PostSurveyService::class.java)
            intent.putExtra("receiver", serviceResultReceiver)
            intent.action = "action.DOWNLOAD_DATA"
            // Every enqueue of this class uses the same job ID, as JobIntentService requires for a
            // single service class.
            enqueueWork(context, PostSurveyService::class.java, JOB_ID, intent)
        }
    }
    fun showToast(message:String){
        mHandler.post {
            Toast.makeText(this,message,Toast.LENGTH_SHORT).show()
        }
    }

    private fun redirectToLogin(intent: Intent){
      mHandler.post(Runnable {
          val errorMessage = "Authorize token is invalid"
          Toast.makeText(this,errorMessage,Toast.LENGTH_SHORT).show()
          // The receiver is read only for the action set in enqueueWork; an intent with another
          // action gets the toast but no result.
          when(intent.action){
              "action.DOWNLOAD_DATA" -> {
                  mResultReceiver = intent.getParcelableExtra("receiver")!!
                  val bundle = Bundle()
                  // The key is the signal itself; it goes out with SHOW_SERVICE_RESULT as the
                  // result code.
                  bundle.putString("401_UnAuthorized","401_UnAuthorized")
                  mResultReceiver.send(SHOW_SERVICE_RESULT,bundle)
              }
          }

      })
    }
}
