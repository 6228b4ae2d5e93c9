/*
 * Holds one complaint's date, customer contact, coordinates and notes as mutable strings that
 * default to empty.
 */
package com.zenvetec.premierpulse.data.model.responses.complaints

import androidx.annotation.Keep

/**
 * Because every parameter has a default, Kotlin also generates a no-argument constructor.
 */
@Keep
data class CMSTeamAction(
    var complaintDate: String = "",
    var customerName: String = "",
    var customerAddress: String = "",
    var customerPhone: String = "",
    var customerLatitude: String = "",
    var customerLongitude: String = "",
    var comments: String = "",
    var complaintDetail: String = "",
)
