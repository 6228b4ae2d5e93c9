/*
 * Holds one brand's value and quantity totals under its company, division and category codes, all
 * kept as strings.
 */
package com.zenvetec.premierpulse.data.model

data class Brand (
    var companyCode: String,
    var divisionCode: String,
    var categoryCode: String,
    var brandCode: String,
    var brandName: String,
    var valExclST: String,
    var valInclST: String,
    var totalQuantity: String,
)
