/*
 * Lists companies with a checkbox each, lets a search narrow the shown rows by name prefix, and
 * keeps selected companies grouped at the top. itemsList holds every company and itemsFilteredList
 * holds the shown ones. Both start as the same list object, and an empty search makes them the
 * same object again, so sorting or reordering one then reorders the other. Checkbox taps set
 * isSelected on the shared company objects and report to the FilterClickListener. moveItemAtTop
 * then pulls the selected companies to the front, and unSelectAllItems clears every selection.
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
import com.zenvetec.premierpulse.data.model.GenericCompany
import com.zenvetec.premierpulse.utilities.ScalingView
import com.zenvetec.premierpulse.view.listener.FilterClickListener

import java.util.Collections

class FilterAdapter(private var itemsList: ArrayList<GenericCompany>, private val context: AppCompatActivity?, val listener: FilterClickListener) : RecyclerView.Adapter<FilterAdapter.FilterViewHolder>(), Filterable {

    private var myContext = context!!
    private var itemsFilteredList : ArrayList<GenericCompany> = arrayListOf()

    init {
        itemsFilteredList = itemsList
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FilterViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_filter, parent, false)
        ScalingView(context).scaleRootView(view)
        return FilterViewHolder(view, this)
    }

    override fun onBindViewHolder(holder: FilterViewHolder, position: Int) {
        var itemInfo = itemsFilteredList[position]
        // The position indexes the shown list, not itemsList, so during a search it can differ
        // from the company's place in the full list.
        holder.updateView(itemInfo,listener,position,itemsFilteredList)
    }

    fun unSelectAllItems(){

        // Every company is cleared, also those a search hides.
        for (item in itemsList){
            item.isSelected = false
        }
        // Only the shown list is sorted. While a search is active, itemsList keeps its order. The
        // listener gets an unchecked event with position 0, not a specific row.
        sortCompanyNamesAlphabetically(itemsFilteredList)
        listener.onCheckBoxClick(false,0)
        notifyDataSetChanged()
    }

    private fun sortCompanyNamesAlphabetically(itemsList: ArrayList<GenericCompany>) {
        // The comparison ignores case, so "apex" sorts before "Beta". A null company name throws.
        Collections.sort(itemsList
        ) { o1, o2 -> o1!!.companyName!!.compareTo(o2!!.companyName!!, ignoreCase = true) }
    }

    override fun getFilter(): Filter {

        return object :Filter(){
            override fun performFiltering(charSequence: CharSequence): Filter.FilterResults {

                var charString = charSequence.toString()
                // Runs on a worker thread, so the shown list is only built here and replaced in
                // publishResults.
                val resultList = if(charString.isEmpty()){
                    itemsList
                } else {
                    var filteredList = arrayListOf<GenericCompany>()
                    for (itemInfo in itemsList){
                        // This is a prefix match that ignores case: the query "ab" keeps "Abbott"
                        // but not "Cabal". It always searches all of itemsList, so rows hidden by
                        // an earlier query can come back.
                        if(itemInfo.companyName.lowercase().startsWith(charString.lowercase())){
                            filteredList.add(itemInfo)
                        }
                    }
                    filteredList
                }

                val results = Filter.FilterResults()
                results.values = resultList
                results.count = resultList.size
                return results
            }

            override fun publishResults(charSequence: CharSequence, filterResults: Filter.FilterResults) {
                // This swaps the shown list on the main thread. For an empty query the list
                // received is itemsList itself.
                itemsFilteredList = filterResults.values as ArrayList<GenericCompany>
                notifyDataSetChanged()
            }
        }
    }

    class FilterViewHolder (v: View, filterAdapter : FilterAdapter) : RecyclerView.ViewHolder(v), View.OnClickListener {

        private var view: View = v
        private var mAdapter : FilterAdapter = filterAdapter

        override fun onClick(v: View?) {

        }

        fun updateView(genericCompany: GenericCompany, listener: FilterClickListener,position: Int,list: ArrayList<GenericCompany>) {


            view.findViewById<TextView>(R.id.company_name).text = genericCompany.companyName

            view.findViewById<CheckBox>(R.id.checkBox).isChecked = genericCompany.isSelected



            // The handler reads the checkbox after the tap has toggled it, so checked means the
            // user has just selected the company. The position sent is the one captured at bind
            // time.
            view.findViewById<CheckBox>(R.id.checkBox).setOnClickListener {

                if (view.findViewById<CheckBox>(R.id.checkBox).isChecked) {
                    genericCompany.isSelected = true
                    listener.onCheckBoxClick(true,position)
                } else if (!view.findViewById<CheckBox>(R.id.checkBox).isChecked) {
                    genericCompany.isSelected = false
                    listener.onCheckBoxClick(false,position)
                }

            }


        }
    }

    /**
     * This returns the shown list itself, not a copy.
     */
    fun getItems(): List<GenericCompany> {
        return itemsFilteredList
    }


    override fun getItemCount(): Int {
        return itemsFilteredList.size
    }

    fun getItemAt(pos: Int): GenericCompany {
        return itemsFilteredList[pos]
    }

    // Moves all selected items to the top, sorted by name
    fun moveItemAtTop(pos: Int, obj: GenericCompany) {

        val tmpCheckedList = arrayListOf<GenericCompany>()

        // The explicit iterator lets items be removed during the pass. Removing inside a for-each
        // loop would throw ConcurrentModificationException.
        val iterator = itemsList.iterator()

        while (iterator.hasNext()){

            val item = iterator.next()

            if (item.isSelected){
                tmpCheckedList.add(item)
                iterator.remove()
            }

        }

        sortCompanyNamesAlphabetically(tmpCheckedList)
        enableDivider(tmpCheckedList)

        // Selected items go back in at index 0 in name order, and unselected ones keep their
        // relative order after them. For example, [A unselected, C selected, B selected] becomes
        // [B, C, A]. The shown list reflects this only while it is the same object as itemsList.
        itemsList.addAll(0,tmpCheckedList)
        notifyDataSetChanged()
    }

    // Shows the divider only below the last selected item
    private fun enableDivider(tmpCheckedList: ArrayList<GenericCompany>) {
        // With three selected companies, indices 0 and 1 get no divider and index 2 gets one. An
        // empty selection changes nothing, and unselected companies keep whatever isDivider value
        // they had.
        val last = tmpCheckedList.size-1
        if (last >=0){
            for (item in tmpCheckedList){
                item.isDivider = false
            }
            tmpCheckedList[last].isDivider = true
        }

    }
}
