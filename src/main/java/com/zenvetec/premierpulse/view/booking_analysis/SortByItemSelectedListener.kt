/*
 * Spinner listener that writes the chosen sort label into a shared Ref holder and skips the
 * placeholder entry.
 */
package com.zenvetec.premierpulse.view.booking_analysis

import android.view.View
import android.widget.AdapterView
import kotlin.jvm.internal.Ref

/**
 * The creator keeps the same Ref and reads element from it.
 */
class SortByItemSelectedListener(private var selectedSortType: Ref.ObjectRef<String>) :
    AdapterView.OnItemSelectedListener {
    override fun onItemSelected(adapterView: AdapterView<*>, view: View?, position: Int, id: Long) {
        val item = adapterView.getItemAtPosition(position) as String
        // Picking the placeholder leaves the previous sort value unchanged.
        if (item != "Select Sort By") {
            selectedSortType.element = item
        }
    }

    override fun onNothingSelected(adapterView: AdapterView<*>) {}
}
