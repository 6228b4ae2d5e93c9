/*
 * Shows branches as checkable rows in a RecyclerView and narrows them by a case-insensitive name
 * prefix through Filterable. The adapter keeps a full list and a shown list, which start as one
 * object until a filter result replaces the shown list with a new one built from the full list.
 * Binding, counts and lookups all read the shown list, so positions sent to the
 * FilterClickListener are positions in that list. Each checkbox writes isSelected straight onto
 * its Branch.
 */
package com.zenvetec.premierpulse.view.execution_analysis.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import com.zenvetec.premierpulse.R
import com.zenvetec.premierpulse.data.model.responses.authentication.Branch
import com.zenvetec.premierpulse.utilities.ScalingView
import com.zenvetec.premierpulse.view.listener.FilterClickListener

import java.util.Collections

class FilterBranchAdapter(itemsList: ArrayList<Branch>, private val context: AppCompatActivity?, listener: FilterClickListener) :
    RecyclerView.Adapter<FilterBranchAdapter.FilterViewHolder>(), Filterable {
    val listener = listener
    /**
     * Full list; every filter pass starts from it, so a narrower query never loses branches for a
     * later, wider one.
     */
    private var itemsList = itemsList
    /**
     * List the rows show; until the first filter result it is the same object as itemsList, so
     * changes to one appear in the other.
     */
    private var itemsFilteredList = itemsList
    /**
     * Constructing the adapter with a null context throws here.
     */
    private var myContext = context!!

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FilterViewHolder {
        val v = LayoutInflater.from(context).inflate(R.layout.item_filter, parent, false)
        ScalingView(context).scaleRootView(v)

        return FilterViewHolder(v, this)
    }

    override fun onBindViewHolder(holder: FilterViewHolder, position: Int) {
        val branch: Branch =
            itemsFilteredList.get(position)
        // Position is the index in the shown list, and the holder passes it unchanged to the
        // listener.
        holder.updateView(branch, listener, position, itemsFilteredList)
    }


    fun unSelectAllItems() {
        // Every branch is cleared, also those a search hides.
        for (i in itemsList.indices) {
            itemsList[i].isSelected = false
        }
        // Sorts the shown list in place; while no filter has run it is itemsList itself, so the
        // full list is reordered too.
        sortCompanyNamesAlphabetically(itemsFilteredList)
        // The cleared state is reported once, with position 0, not once per branch.
        listener.onCheckBoxClick(false, 0)
        notifyDataSetChanged()
    }

    private fun sortCompanyNamesAlphabetically(list: ArrayList<Branch>) {
        Collections.sort(list, object :
            Comparator<Branch> {
            override fun compare(
                o1: Branch?,
                o2: Branch?
            ): Int {
                // Case-insensitive order, so "alpha" and "Beta" sort A then B; a null branch or
                // BranchName throws here.
                return o1!!.BranchName!!.compareTo(o2!!.BranchName!!, true)
            }
        })
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(charSequence: CharSequence): Filter.FilterResults {
                val charString = charSequence.toString()
                // An empty query restores the full list object itself, not a copy.
                // performFiltering runs off the main thread, so the shown list is only built here
                // and replaced in publishResults on the main thread.
                val resultList = if (charString.isEmpty()) {
                    itemsList
                } else {
                    val filteredList: MutableList<Branch> =
                        ArrayList()
                    for (row in itemsList) {

                        // Prefix match with both sides lowercased: query "ma" keeps "Main Road"
                        // and "MALL" but not "Old Main".
                        if (row.BranchName.toLowerCase()
                                .startsWith(charString.toLowerCase())
                        ) {
                            filteredList.add(row)
                        }
                    }
                    // The cast holds because filteredList was built as an ArrayList.
                    filteredList as ArrayList<Branch>
                }
                val filterResults = FilterResults()
                filterResults.values = resultList
                filterResults.count = resultList.size
                return filterResults
            }

            override fun publishResults(charSequence: CharSequence, filterResults: FilterResults) {
                // Only the shown list is replaced; itemsList stays whole, so clearing the query
                // brings every branch back.
                itemsFilteredList =
                    filterResults.values as ArrayList<Branch>
                notifyDataSetChanged()
            }
        }
    }


    fun getItems(): List<Branch> {
        // Returns the shown list, so an active search narrows what callers get.
        return itemsFilteredList
    }

    override fun getItemCount(): Int {
        return itemsFilteredList.size
    }

    fun getItemAt(pos: Int): Branch {
        return itemsFilteredList.get(pos)
    }

    class FilterViewHolder(v: View, filterAdapter: FilterBranchAdapter) : RecyclerView.ViewHolder(v),
        View.OnClickListener {

        private var view: View = v
        private var mAdapter: FilterBranchAdapter

        fun updateView(
            branchObj: Branch,
            listener: FilterClickListener,
            position: Int,
            list: ArrayList<Branch>
        ) {
            view.findViewById<TextView>(R.id.company_name).text = branchObj.BranchName
            view.findViewById<CheckBox>(R.id.checkBox).isChecked = branchObj.isSelected
            // A CheckBox toggles before its click listener runs, so isChecked here is the new
            // state, and writing it onto the Branch keeps the row right when it is bound again.
            view.findViewById<CheckBox>(R.id.checkBox).setOnClickListener {
                if (view.findViewById<CheckBox>(R.id.checkBox).isChecked) {
                    branchObj.isSelected = true
                    listener.onCheckBoxClick(true, position)
                } else if (!view.findViewById<CheckBox>(R.id.checkBox).isChecked) {
                    branchObj.isSelected = false
                    listener.onCheckBoxClick(false, position)
                }
            }

        }

        init {
            mAdapter = filterAdapter

        }

        override fun onClick(v: View) {

        }
    }


}
