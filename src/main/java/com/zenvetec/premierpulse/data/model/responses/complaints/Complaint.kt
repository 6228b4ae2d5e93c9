/*
 * Carries the same customer and complaint fields as CMSTeamAction, plus the employee's name and a
 * numeric complaint number.
 */
package com.zenvetec.premierpulse.data.model.responses.complaints

import androidx.annotation.Keep

/**
 * Any value not supplied stays an empty string, and complaintNumber starts at zero.
 */
@Keep
data class Complaint(
    var employeeName: String = "",
    var complaintDate: String = "",
    var customerName: String = "",
    var customerAddress: String = "",
    var customerPhone: String = "",
    var customerLatitude: String = "",
    var customerLongitude: String = "",
    var comments: String = "",
    var complaintDetail: String = "",
    var complaintNumber : Int = 0,
)
