/*
 * Mutable data holder for one item row with snake_case property names, an integer quantity and two
 * value strings.
 */
package com.zenvetec.premierpulse.data.model.responses.executionanalysis

data class ExecutionCompanyCustomerItems(
    var item_code: String,
    var item_name: String,
    var total_quantity: Int,
    var valExclST: String,
    var valInclST: String,
)
