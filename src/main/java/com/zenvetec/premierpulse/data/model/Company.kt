/*
 * Plain holder, not a Room entity, of a business partner with its items and total_amount.
 */
package com.zenvetec.premierpulse.data.model

data class Company(
    var business_partner_code: String,
    var business_partner_name: String,
    var total_amount: Int,
    var items: List<Item>,
)
