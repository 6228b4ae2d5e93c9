/*
 * Plain record of an item's code, name, integer total value and quantity.
 */
package com.zenvetec.premierpulse.data.model

data class Item(var item_code:String,var item_name:String,var total_value:Int,var total_quantity:Int)
