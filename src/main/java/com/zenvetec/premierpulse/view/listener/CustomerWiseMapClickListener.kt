package com.zenvetec.premierpulse.view.listener

/**
 * Customer-wise rows add a "go to map" link.
 */
interface CustomerWiseMapClickListener : IClickListener {
    fun onMapClick(pos: Int)
}
