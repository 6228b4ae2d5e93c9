/*
 * Mutable data holder for one company row: a string code, a name, two value strings and two
 * integer counts.
 */
package com.zenvetec.premierpulse.data.model.responses.executionanalysis

data class ExecutionCustomerCompany(
    var companyCode: String,
    var companyName: String,
    var valExclST: String,
    var valInclST: String,
    var totalCustomers: Int,
    var totalItems: Int,
)
