/*
 * Mutable record of an item's code, name, two string-typed values and an integer total quantity.
 */
package com.zenvetec.premierpulse.data.model.responses.executionanalysis

data class ExecutionCustomerCompanyItems(
    var itemCode: String,
    var itemName: String,
    var valExclST: String,
    var valInclST: String,
    var totalQuantity: Int
)
