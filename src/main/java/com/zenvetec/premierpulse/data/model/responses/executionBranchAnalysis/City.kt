/*
 * Holds one city's figures, all kept as strings, plus a mutable selection flag.
 */
package com.zenvetec.premierpulse.data.model.responses.executionBranchAnalysis

/**
 * Generated equality and hashing include isSelected, so toggling it changes how two cities
 * compare.
 */
data class City(
    var city: String,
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
