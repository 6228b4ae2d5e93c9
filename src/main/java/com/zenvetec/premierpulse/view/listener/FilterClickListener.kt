package com.zenvetec.premierpulse.view.listener

/**
 * A filter entry was ticked or unticked; position is its index in the adapter.
 */
interface FilterClickListener {
    fun onCheckBoxClick(isChecked: Boolean, position: Int)
}
