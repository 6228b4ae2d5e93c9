/*
 * Holds one zone's execution and booked figures as strings, plus a mutable isSelected flag that
 * takes part in data-class equality and copy.
 */
package com.zenvetec.premierpulse.data.model.responses.executionBranchAnalysis

data class Zone(
    var zone: String,
    var execValExclST: String,
    var bookedValExclST: String,
    var uniqueCustomers: String,
    var invoices: String,
    var execValInclST: String,
    var bookedValInclST: String,
    var executionExclST: String,
    var executionInclST: String,
    var settingsType: String,
    var isSelected: Boolean
)
