package com.zenvetec.premierpulse.view.listener

import android.view.View

/**
 * A tap on a card's action label; labelType is the label's text, e.g. "Get Channel".
 */
interface LabelClickListener {
    fun onItemLabelClick(pos: Int, view: View, labelType: String)
}
