/*
 * Hands the login request String to AuthenticationRepository unchanged and returns its Flowable of
 * Retrofit Response, leaving HTTP status and body checks to whoever subscribes.
 */
package com.zenvetec.premierpulse.viewmodel

import androidx.lifecycle.ViewModel
import com.zenvetec.premierpulse.data.model.responses.authentication.AuthenticateUserResponse
import com.zenvetec.premierpulse.repository.AuthenticationRepository
import io.reactivex.Flowable
import retrofit2.Response

class AuthenticationViewModel(
    private val authenticationRepository: AuthenticationRepository
) : ViewModel() {

    fun login(loginRequest: String): Flowable<Response<AuthenticateUserResponse>> {
        return authenticationRepository.login(loginRequest)
    }
}
