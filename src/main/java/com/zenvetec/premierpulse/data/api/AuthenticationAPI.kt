/*
 * Declares the Retrofit endpoints for signing in and for fetching user details, each taking a
 * request body already formed as a String.
 */
package com.zenvetec.premierpulse.data.api

import com.zenvetec.premierpulse.data.model.responses.authentication.AuthenticateUserResponse
import com.zenvetec.premierpulse.data.model.responses.authentication.UserDetails
import io.reactivex.Flowable
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path

interface AuthenticationAPI {

    /**
     * Unlike the other calls here, this one sends no Authorization header, and the result arrives
     * as a Flowable of the raw Response.
     */
    @Headers("Content-Type: application/json")
    @POST("User/Authenticate")
    fun authenticate(
        @Body request: String): Flowable<Response<AuthenticateUserResponse>>


    /**
     * The user code fills the {userCode} segment of the path.
     */
    @Headers("Content-Type: application/json")
    @POST("User/Details/{userCode}")
    fun getUserDetails(
        @Header("Authorization") token: String,
        @Path("userCode") userCode: String,
        @Body request: String
    ): Call<UserDetails>

    /**
     * Posts to a different path from getUserDetails and carries no user code, and it returns a
     * Flowable instead of a Call.
     */
    @Headers("Content-Type: application/json")
    @POST("User/DetailsV1")
    fun getUserDetailsSync(
        @Header("Authorization") token: String,
        @Body request: String
    ): Flowable<Response<UserDetails>>
}
