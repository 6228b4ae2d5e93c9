/*
 * Holds the same figures as Branch, but per channel and without a code or invoices. Every property
 * is a var, so isSelected can be toggled in place, which also changes equals and hashCode.
 */
package com.zenvetec.premierpulse.data.model.responses.executionBranchAnalysis

data class Channel(
    var Channel: String,
    var execValExclST: String,
    var bookedValExclST: String,
    var uniqueCustomers: String,
    var execValInclST: String,
    var bookedValInclST: String,
    var executionExclST: String,
    var executionInclST: String,
    var settingsType: String,
    var isSelected: Boolean
)
