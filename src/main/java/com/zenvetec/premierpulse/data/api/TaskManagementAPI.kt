/*
 * Retrofit endpoints for shop location tasks: posting verified locations, and fetching verified
 * shops, a missing-location summary and the missing locations of one brick. Every call takes the
 * Authorization token from the caller and wraps its result in Flowable<Response<...>>, which
 * leaves status checks to the caller.
 */
package com.zenvetec.premierpulse.data.api

import com.zenvetec.premierpulse.data.model.responses.PostResponse
import com.zenvetec.premierpulse.data.model.responses.taskmanagement.MissingLocation
import com.zenvetec.premierpulse.data.model.responses.taskmanagement.MissingLocationSummary
import com.zenvetec.premierpulse.data.model.responses.taskmanagement.VerifiedShops
import io.reactivex.Flowable
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path

interface TaskManagementAPI {
   /**
    * The body is a String that is already built, and the fixed header declares it as JSON, so the
    * caller must serialize the data before calling.
    */
   @POST("ModuleTaskManagement/ShopsLocation/Verified")
   @Headers("Content-Type: application/json")
   fun postVerifiedLocations(@Header("Authorization") token: String,
                @Body response: String): Flowable<Response<PostResponse>>

   @GET("ModuleTaskManagement/ShopsLocation/Verification/{employeeCode}")
   fun getVerifiedShops(@Header("Authorization") token: String,
                     @Path("employeeCode") employeeCode: Long): Flowable<Response<List<VerifiedShops>>>

   @GET("ModuleTaskManagement/ShopsLocation/MissingLocationsSummary/{employeeCode}")
   fun getMissingLocationSummary(@Header("Authorization") token: String,
                              @Path("employeeCode") employeeCode: Long): Flowable<Response<List<MissingLocationSummary>>>


    /**
     * brickCode is an Int, while employeeCode stays a Long as in the other calls.
     */
    @GET("ModuleTaskManagement/ShopsLocation/MissingLocations/{employeeCode}/{brickCode}")
    fun getMissingLocation(@Header("Authorization") token: String,
                                 @Path("employeeCode") employeeCode: Long, @Path("brickCode") brickCode:Int): Flowable<Response<List<MissingLocation>>>

}
