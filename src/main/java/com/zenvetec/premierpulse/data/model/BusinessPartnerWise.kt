/*
 * Holds per-company customer and item counts as Ints, while total value and productivity are kept
 * as strings.
 */
package com.zenvetec.premierpulse.data.model

data class BusinessPartnerWise (
    var company_code: String,
    var company_name: String,
    var unique_customers: Int,
    var total_items: Int,
    var productive_items: Int,
    var total_value: String,
    var productivity: String,
)
