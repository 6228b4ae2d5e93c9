/*
 * Mirrors CompanyAnalysis field for field, keyed by brand code and name instead of company code
 * and name.
 */
package com.zenvetec.premierpulse.data.model.responses.executionCompanyAnalysis

/**
 * Only isSelected has a default, so every String field must be passed when constructing; all
 * fields stay reassignable afterwards.
 */
data class CompanyBrand(
    var brandCode: String ,
       var brandName: String ,
       var execValExclST: String ,
       var bookedValExclST: String ,
       var uniqueCustomers: String ,
       var execValInclST: String ,
       var bookedValInclST: String,
       var executionExclST: String,
       var executionInclST: String,
        var settingsType: String,
    var isSelected: Boolean =false
)
