/*
 * Carries a customer's approved location as numeric latitude and longitude, plus the mode and
 * approver.
 */
package com.zenvetec.premierpulse.data.model.resquest

data class PostApprovedLocation(
    var customerCode : Long = 0,
    var latitude : Double = 0.0,
    var longitude : Double = 0.0,
    var approvedMode : String = "",
    var approvedBy : Long = 0
)
