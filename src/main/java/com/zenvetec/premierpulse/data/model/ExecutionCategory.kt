/*
 * Holds one category's totals per company and division; values and quantity stay strings.
 */
package com.zenvetec.premierpulse.data.model

data class ExecutionCategory(
    var companyCode: String,
    var divisionCode: String,
    var categoryCode: String,
    var categoryName: String,
    var valExclST: String,
    var valInclST: String,
    var totalQuantity: String
)
