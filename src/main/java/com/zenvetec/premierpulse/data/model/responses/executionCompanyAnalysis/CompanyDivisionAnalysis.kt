/*
 * Holds one division's execution and booked figures, with and without ST, as strings, plus a
 * mutable selection flag.
 */
package com.zenvetec.premierpulse.data.model.responses.executionCompanyAnalysis

/**
 * isSelected defaults to false and, as a constructor property, takes part in equals, hashCode and
 * copy.
 */
data class CompanyDivisionAnalysis(
    var divisionCode: String,
    var divisionName: String,
    var execValExclST: String,
    var bookedValExclST: String,
    var uniqueCustomers: String,
    var execValInclST: String,
    var bookedValInclST: String,
    var executionExclST: String,
    var executionInclST: String,
    var settingsType: String,
    var isSelected: Boolean = false
)
