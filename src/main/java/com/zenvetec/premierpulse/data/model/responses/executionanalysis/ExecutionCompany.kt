/*
 * Holds one company's execution totals, with counts as Int and the two value amounts as text.
 */
package com.zenvetec.premierpulse.data.model.responses.executionanalysis

data class ExecutionCompany(
    var companyCode: String,
    var companyName: String,
    var uniqueCustomers: Int,
    var productiveItems: Int,
    var valExclST: String,
    var valInclST: String
)
