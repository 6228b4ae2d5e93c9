/*
 * Copies the spinner's chosen sort label into a shared Ref.ObjectRef, which its owner reads later.
 */
package com.zenvetec.premierpulse.view.execution_analysis

import android.view.View
import android.widget.AdapterView
import kotlin.jvm.internal.Ref

class ExecutionHierarchySortListener(
        private val selectedSortType: Ref.ObjectRef<String>
) : AdapterView.OnItemSelectedListener {

    override fun onItemSelected(
            parent: AdapterView<*>,
            view: View?,
            position: Int,
            id: Long
    ) {
        val sortType = parent.getItemAtPosition(position) as String
        // Picking the placeholder entry keeps the previous choice. Every item must be a String, or
        // the cast throws.
        if (sortType != "Select Sort By") {
            selectedSortType.element = sortType
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>) {}
}
