package com.zenvetec.premierpulse.view.listener

import android.view.View

/**
 * Row callbacks of the list adapters. count is the new number of ticked rows, or -1 when a single
 * row changed and the listener keeps the running total itself.
 */
interface IClickListener {
    fun onItemClick(pos: Int, view: View)
    fun onCheckBoxClick(isChecked: Boolean, count: Int)
}
