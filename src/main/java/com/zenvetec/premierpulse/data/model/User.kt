/*
 * Pairs an employee's name with a numeric employee code.
 */
package com.zenvetec.premierpulse.data.model

data class User(
    var EmployeeName:String,
    var EmployeeCode:Long)
