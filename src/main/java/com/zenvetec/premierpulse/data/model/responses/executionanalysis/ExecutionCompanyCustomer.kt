/*
 * Mutable data holder for one customer row: a numeric code, a name, two value strings and two
 * integer counts.
 */
package com.zenvetec.premierpulse.data.model.responses.executionanalysis

data class ExecutionCompanyCustomer(
    var customerCode: Long,
    var customerName: String,
    var valExclST: String,
    var valInclST: String,
    var totalCompanies: Int,
    var totalItems: Int,
)
