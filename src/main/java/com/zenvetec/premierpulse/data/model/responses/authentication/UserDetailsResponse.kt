/*
 * Wraps UserDetails with an integer status code and message, the same shape as LoginResponse.
 */
package com.zenvetec.premierpulse.data.model.responses.authentication

data class UserDetailsResponse(
    var status_code: Int,
    var status_message: String,
    var response: UserDetails
)
