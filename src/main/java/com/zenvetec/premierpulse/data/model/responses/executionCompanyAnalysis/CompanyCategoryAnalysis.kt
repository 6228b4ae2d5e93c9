/*
 * Holds one category's execution and booked figures, with and without ST, as strings, plus a
 * mutable selection flag.
 */
package com.zenvetec.premierpulse.data.model.responses.executionCompanyAnalysis

/**
 * isSelected sits in the constructor, so toggling it changes equals and hashCode.
 */
data class CompanyCategoryAnalysis(
    var categoryCode: String,
    var categoryName: String,
    var execValExclST: String,
    var bookedValExclST: String,
    var uniqueCustomers: String,
    var execValInclST: String,
    var bookedValInclST: String,
    var executionExclST: String,
    var executionInclST: String,
    var settingsType: String,
    var isSelected : Boolean = false
)
