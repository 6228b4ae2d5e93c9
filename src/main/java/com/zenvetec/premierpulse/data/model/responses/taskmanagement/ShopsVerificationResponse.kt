/*
 * Holds a status code and message with a list of verified shops.
 */
package com.zenvetec.premierpulse.data.model.responses.taskmanagement

data class ShopsVerificationResponse(
    var statusCode : Int,
    var statusMessage : String,
    var response : List<VerifiedShops>
)
