/*
 * Holds one branch's figures as strings under an Int branchCode; unlike Zone, it has no invoices
 * count or selection flag.
 */
package com.zenvetec.premierpulse.data.model.responses.executionCompanyAnalysis

data class Branch(
    var branchName: String,
    var branchCode: Int,
    var execValExclST: String,
    var bookedValExclST: String,
    var uniqueCustomers: String,
    var execValInclST: String,
    var bookedValInclST: String,
    var executionExclST: String,
    var executionInclST: String,
    var settingsType: String
)
