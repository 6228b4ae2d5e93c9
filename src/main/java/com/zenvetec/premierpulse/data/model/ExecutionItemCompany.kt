/*
 * Holds one company's totals, with both values and quantity as strings.
 */
package com.zenvetec.premierpulse.data.model

data class ExecutionItemCompany(
    var companyCode: String,
    var companyName: String,
    var valExclST: String,
    var valInclST: String,
    var totalQuantity: String

)
