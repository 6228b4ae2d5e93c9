/*
 * Passes a login request string straight to AuthenticationAPI.authenticate and returns its
 * Flowable response. Unlike the other repositories here, it adds no bearer token.
 */
package com.zenvetec.premierpulse.repository

import com.zenvetec.premierpulse.data.api.AuthenticationAPI
import com.zenvetec.premierpulse.data.model.responses.authentication.AuthenticateUserResponse
import io.reactivex.Flowable
import retrofit2.Response

class AuthenticationRepository(private val authenticationAPI: AuthenticationAPI) {
    fun login(loginRequest: String): Flowable<Response<AuthenticateUserResponse>> =
        authenticationAPI.authenticate(loginRequest)

}
