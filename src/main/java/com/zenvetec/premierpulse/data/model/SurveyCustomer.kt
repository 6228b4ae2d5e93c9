/*
 * Pairs a customer's nullable contact details with their list of survey dates and yes/no counts.
 */
package com.zenvetec.premierpulse.data.model

data class SurveyCustomer(
    var customerName: String?,
    var customerCode: Long,
    var customerAddress: String?,
    var customerLocation: String?,
    var customerCnic: String?,
    var customerPhoneNumber: String?,
    var surveyDates: List<SurveyDate>
)
