/*
 * Groups survey answers as SendData items with customer, employee, contact, location and timing
 * fields.
 */
package com.zenvetec.premierpulse.data.model.resquest

import com.zenvetec.premierpulse.data.model.SendData

/**
 * Every property defaults to zero or empty, so an instance can be built empty and filled in later.
 */
data class PostSurvey(
    var customerCode: Long = 0,
    var employeeCode: Long = 0,
    var cnic: String = "",
    var phoneNumber: String = "",
    var latitude: Double = 0.0,
    var longitude: Double = 0.0,
    var startTime: String = "",
    var endTime: String = "",
    var surveyDate: String = "",
    var locationTagged: String = "",
    var questions: List<SendData> = mutableListOf()
)
