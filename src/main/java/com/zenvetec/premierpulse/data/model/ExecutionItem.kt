/*
 * Holds one item's totals under company, division, category and brand codes; every amount stays a
 * string.
 */
package com.zenvetec.premierpulse.data.model

data class ExecutionItem(
    var companyCode: String,
    var divisionCode: String,
    var categoryCode: String,
    var brandCode: String,
    var itemCode: String,
    var itemName: String,
    var valExclST: String,
    var valInclST: String,
    var totalQuantity: String
)
