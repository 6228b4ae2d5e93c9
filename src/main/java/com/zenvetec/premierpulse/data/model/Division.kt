/*
 * Holds one division's totals under a company code; values and quantity are kept as strings.
 */
package com.zenvetec.premierpulse.data.model

data class Division(
    var companyCode: String,
    var divisionCode: String,
    var divisionName: String,
    var valExclST: String,
    var valInclST: String,
    var totalQuantity: String
)
