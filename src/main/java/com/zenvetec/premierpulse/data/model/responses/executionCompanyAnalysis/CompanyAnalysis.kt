/*
 * Holds one company's execution and booked figures as Strings, with a mutable isSelected flag that
 * defaults to false.
 */
package com.zenvetec.premierpulse.data.model.responses.executionCompanyAnalysis

/**
 * Data class equality includes isSelected, so toggling it makes two otherwise identical rows
 * compare unequal.
 */
data class CompanyAnalysis (
    var companyCode: String ,
       var companyName: String ,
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
