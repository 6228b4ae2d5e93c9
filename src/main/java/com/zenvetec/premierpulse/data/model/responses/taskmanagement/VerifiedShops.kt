/*
 * Describes one surveyed shop; every field has a default, so any of them may be omitted.
 */
package com.zenvetec.premierpulse.data.model.responses.taskmanagement

data class VerifiedShops(
    var branchCode : Int = 0,
    var branchName : String = "",
    var surveyDate : String = "",
    var customerCode : Long = 0,
    var customerName : String = "",
    var customerAddress : String = "",
    var employeeCode : Int = 0 ,
    var employeeName : String = "",
    var actualCoordinates : String = "",
    var updatedCoordinates : String = ""
)
