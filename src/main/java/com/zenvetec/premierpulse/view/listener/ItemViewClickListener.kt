package com.zenvetec.premierpulse.view.listener

import android.view.View

/**
 * A tap on a view inside a row, kept apart from the row's own click.
 */
interface ItemViewClickListener {
    fun onItemViewClick(pos: Int, view: View)
}
