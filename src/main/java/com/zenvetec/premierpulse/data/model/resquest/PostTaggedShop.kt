/*
 * Pairs a customer code with coordinates, a survey date and modifiedBy, all defaulting to zero or
 * empty.
 */
package com.zenvetec.premierpulse.data.model.resquest

data class PostTaggedShop(
    var customerCode: Long = 0,
    var latitude: Double = 0.0,
    var longitude: Double = 0.0,
    var surveyDate: String = "",
    var modifiedBy: Long = 0
)
