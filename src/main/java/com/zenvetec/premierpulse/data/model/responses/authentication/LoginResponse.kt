/*
 * Wraps one AuthenticateUserResponse together with an integer status code and a status message.
 */
package com.zenvetec.premierpulse.data.model.responses.authentication

data class LoginResponse(
    var status_code: Int,
    var status_message: String,
    var response: AuthenticateUserResponse
)
