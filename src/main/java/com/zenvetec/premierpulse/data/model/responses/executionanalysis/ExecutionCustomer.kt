/*
 * Mutable data holder for one customer: contact text, two value strings and three integer counts,
 * all nine compared by data-class equality.
 */
package com.zenvetec.premierpulse.data.model.responses.executionanalysis

data class ExecutionCustomer(
    var customerCode: Long,
    var customerName: String,
    var customerAddress: String,
    var customerPhoneNumber: String,
    var valExclST: String,
    var valInclST: String,
    var companies: Int,
    var items: Int,
    var invoices: Int,
)
