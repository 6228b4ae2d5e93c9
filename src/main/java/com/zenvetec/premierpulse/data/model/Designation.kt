/*
 * Groups a list of users under one designation string.
 */
package com.zenvetec.premierpulse.data.model

data class Designation (
    var Designation: String,
    var Users: List<User>
)
