/*
 * Bundles one AuthenticateUser, its Rights and a token string into one value.
 */
package com.zenvetec.premierpulse.data.model.responses.authentication

data class AuthenticateUserResponse(
    var authentication: AuthenticateUser,
    var rights: Rights,
    var token: String
)
