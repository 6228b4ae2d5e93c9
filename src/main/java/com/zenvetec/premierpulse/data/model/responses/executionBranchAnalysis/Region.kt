/*
 * Holds one region's figures as strings, with the same fields as City apart from the region name.
 */
package com.zenvetec.premierpulse.data.model.responses.executionBranchAnalysis

/**
 * isSelected defaults to false here, so callers may leave it out, unlike City.
 */
data class Region(
    var region: String,
    var execValExclST: String,
    var bookedValExclST: String,
    var uniqueCustomers: String,
    var invoices: String,
    var execValInclST: String,
    var bookedValInclST: String,
    var executionExclST: String,
    var executionInclST: String,
    var settingsType: String,
    var isSelected: Boolean = false
)
