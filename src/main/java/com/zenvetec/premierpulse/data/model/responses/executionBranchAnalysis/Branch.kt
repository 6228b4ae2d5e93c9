/*
 * Holds one branch's execution and booked values as strings, each with and without ST, along with
 * customer and invoice figures, a numeric code and a mutable selection flag.
 */
package com.zenvetec.premierpulse.data.model.responses.executionBranchAnalysis

data class Branch(
    var branchName: String,
    var branchCode: Int,
    var execValExclST: String,
    var bookedValExclST: String,
    var uniqueCustomers: String,
    var invoices :String ,
    var execValInclST: String,
    var bookedValInclST: String,
    var executionExclST: String,
    var executionInclST: String,
    var settingsType: String,
    var isSelected: Boolean
)
