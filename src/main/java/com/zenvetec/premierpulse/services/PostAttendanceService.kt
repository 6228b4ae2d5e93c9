/*
 * Uploads locally stored attendance rows to the server in one background job, and removes them
 * once the server accepts them. enqueueWork puts a ServiceResultReceiver in the intent and queues
 * the job. onHandleWork then reads every stored row and, if there are any, serializes them under
 * an "attendance" key and posts them with the saved token. A positive count shows a success toast,
 * a 401 sends an unauthorized result back through the receiver, and other errors are only logged.
 * Toasts and the receiver callback are posted to mHandler, not run on the worker thread.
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
import com.zenvetec.premierpulse.data.api.AttendanceAPI
import com.zenvetec.premierpulse.data.model.Attendance
import com.zenvetec.premierpulse.utilities.constants.API_401_UNAUTHORIZED
import com.zenvetec.premierpulse.utilities.constants.SHOW_SERVICE_RESULT
import com.zenvetec.premierpulse.utilities.preferences.AppPreferences
import com.zenvetec.premierpulse.utils.AppUtils

import java.io.IOException

import org.json.JSONArray
import org.json.JSONObject

class PostAttendanceService:JobIntentService() {

    /**
     * Assigned only inside redirectToLogin's posted runnable, from the intent's "receiver" extra;
     * nothing reads it before then.
     */
    private lateinit var mResultReceiver: ResultReceiver
    var attendanceAPI: AttendanceAPI = App.injectAttendanceAPI()
    /**
     * Created with the service, so it is bound to the looper of the thread that constructs it;
     * posting to it moves toast and receiver work off the JobIntentService worker thread.
     */
    var mHandler: Handler = Handler()

    override fun onCreate() {
        super.onCreate()
        Log.d(App.SERVICE_TAG,"Post Attendance Job Execution Started")
    }

    /**
     * JobIntentService calls this on a background thread and treats the work as done when it
     * returns, so everything below runs synchronously.
     */
    override fun onHandleWork(intent: Intent) {
        getAttendanceFromDB(intent)
    }

    private fun getAttendanceFromDB(intent: Intent){
        var attendanceDataList = App.attendanceDAO.getAttendanceData()
        Log.d(App.DB_TAG,"Attendance List: "+attendanceDataList.size)
        // An empty table ends the job with no network call and no toast.
        if(attendanceDataList.isNotEmpty()){
            sendDataToServer(attendanceDataList, intent)
        }
    }

    private fun sendDataToServer(attendanceList:List<Attendance>, intent: Intent){
        val authToken = AppPreferences.getString("token","")!!
        val jsonObj = JSONObject()
        // Gson writes the list as a JSON array string, which is parsed back into a JSONArray so it
        // nests as an array under "attendance" rather than as a quoted string.
        val json = AppUtils.getGson().toJson(attendanceList)
        val jsonArr = JSONArray(json)
        jsonObj.put("attendance", jsonArr)
        // Runs synchronously on the JobIntentService worker thread, so the network call blocks
        // here instead of using a callback; a network failure keeps the rows for the next run.
        val response = try {
            attendanceAPI.postAttendanceData("bearer $authToken",jsonObj.toString()).execute()
        } catch (e: IOException) {
            Log.i(App.SERVICE_TAG,"Post Attendance Error Message ======>>>>>> ${e.message}")
            return
        }
        if(response.isSuccessful){
            // The rows sent are deleted only when the server reports a positive count; a zero
            // count keeps them for the next run, and rows stored meanwhile stay.
            if(response.body()!!.count > 0){
                App.attendanceDAO.deleteAttendanceData(attendanceList)
                val message = getString(R.string.msg_marked_attendance_success)
                showToast(message)
            }else{
                val message = getString(R.string.msg_marked_attendance_fail)
                showToast(message)
            }
        }else{
            // Only a 401 is passed back to the caller; any other HTTP error is logged, and the
            // rows stay for the next run.
            if(response.code()==API_401_UNAUTHORIZED){
                redirectToLogin(intent)
            }else{
                var message = response.message()
                Log.i(App.SERVICE_TAG,"Post Attendance Error Message ======>>>>>> $message")
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.d(App.SERVICE_TAG,"Post Attendance Job Execution Finished")
    }

    companion object{
        private const val JOB_ID = 1295
        fun enqueueWork(context: Context, serviceResultReceiver: ServiceResultReceiver) {
            val intent = Intent(context, PostAttendanceService::class.java)
            intent.putExtra("receiver", serviceResultReceiver)
            intent.action = "action.DOWNLOAD_DATA"
            // Every enqueue of this class uses the same job ID, as JobIntentService requires for a
            // single service class.
            enqueueWork(context, PostAttendanceService::class.java, JOB_ID, intent)
        }
    }

    fun showToast(message:String){
        mHandler.post {
            Toast.makeText(this,message,Toast.LENGTH_SHORT).show()
        }
    }

    private fun redirectToLogin(intent: Intent){
        mHandler.post(Runnable {
            val errorMessage = "Post Attendance: Authorize token is invalid"
            Toast.makeText(this,errorMessage,Toast.LENGTH_SHORT).show()
            // The receiver is read only for the action that enqueueWork sets; an intent with any
            // other action gets the toast but no result.
            when(intent.action){
                "action.DOWNLOAD_DATA" -> {
                    mResultReceiver = intent.getParcelableExtra("receiver")!!
                    val bundle = Bundle()
                    bundle.putString("401_UnAuthorized","401_UnAuthorized")
                    mResultReceiver.send(SHOW_SERVICE_RESULT,bundle)
                }
            }
        })
    }

}
