/*
 * Holds one sub-category's execution and booking figures as strings; every property is mutable,
 * and isSelected defaults to false unless a caller passes or later sets it.
 */
package com.zenvetec.premierpulse.data.model.responses.executionCompanyAnalysis

data class CompanySubCategory(
    var subCategoryCode: String,
    var subCategoryName: String,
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
