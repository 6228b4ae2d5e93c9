/*
 * Groups an employee's integer code with name and designation strings, all mutable.
 */
package com.zenvetec.premierpulse.data.model.responses.authentication

data class AuthenticateUser(
    var EmployeeCode: Int,
    var EmployeeName: String,
    var Designation: String
)
