/*
 * Plain holder, not a Room entity, of a customer with its items and total_amount.
 */
package com.zenvetec.premierpulse.data.model

data class Customer(
    var customer_code: Long,
    var customer_name: String,
    var total_amount: Int,
    var items: List<Item>,
)
