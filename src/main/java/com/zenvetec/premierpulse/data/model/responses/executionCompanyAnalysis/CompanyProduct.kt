/*
 * Holds one product's execution and booking figures as strings, with a mutable isSelected flag
 * that starts false and, being a constructor property, counts in the generated equals and
 * hashCode.
 */
package com.zenvetec.premierpulse.data.model.responses.executionCompanyAnalysis

data class CompanyProduct(
    var productCode: String,
    var productName: String,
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
