/*
 * Shows each CompanyAnalysis in a mixed list as an item_channel_analysis card, with tax-inclusive
 * or tax-exclusive figures chosen per item from its settingsType. refreshItems fills the adapter
 * with copies that all carry one settings type. setSettingsType later rewrites that type on the
 * held items and redraws, and removeItemAt drops a row and redraws. onBindViewHolder gives each
 * item, its position and the shared listener to the holder, which fills the texts and sets the
 * click. getItems and getItemAt return the backing list itself, so changes made through them
 * change what the adapter draws.
 */
package com.zenvetec.premierpulse.view.execution_analysis.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import com.zenvetec.premierpulse.R
import com.zenvetec.premierpulse.data.model.responses.executionCompanyAnalysis.CompanyAnalysis
import com.zenvetec.premierpulse.utilities.ScalingView
import com.zenvetec.premierpulse.view.listener.IClickListener

class ExecutionBranchCompanyAdapter constructor(private var analysisList: MutableList<Any>, private val context: AppCompatActivity?, val listener: IClickListener) : RecyclerView.Adapter<ExecutionBranchCompanyAdapter.ViewHolder>() {

    private var myContext = context!!

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_channel_analysis, parent, false)
        // Scaling runs once for each created view, not on each bind, so recycled rows keep the
        // scale they got here.
        ScalingView(context).scaleRootView(view)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return analysisList.size
    }

    class ViewHolder(v: View) : RecyclerView.ViewHolder(v), View.OnClickListener {

        private var view: View = v

        override fun onClick(v: View?) {

        }

        /**
         * The click listener is replaced on every bind so the reported position matches the row's
         * current item. removeItemAt depends on the full redraw it triggers to rebind these
         * positions.
         */
        fun updateView(obj: Any,pos: Int, listener: IClickListener) {

            if (obj is CompanyAnalysis) {
                val companyAnalysis = obj
                view.findViewById<TextView>(R.id.tv_name).text = companyAnalysis.companyName
                view.findViewById<TextView>(R.id.tv_unique_customers_value).text = companyAnalysis.uniqueCustomers

                // Only the exact string "Inclusive" selects the inclusive figures. Any other
                // value, such as "inclusive" in lower case, takes the exclusive branch.
                if (companyAnalysis.settingsType == "Inclusive") {
                    view.findViewById<TextView>(R.id.tv_sales_tax_title).text = "Total Sales Tax - Inclusive"
                    view.findViewById<TextView>(R.id.tv_booked_value).text = companyAnalysis.bookedValInclST
                    view.findViewById<TextView>(R.id.tv_exec_value).text = companyAnalysis.execValInclST
                    view.findViewById<TextView>(R.id.tv_execution_value).text = companyAnalysis.executionInclST
                } else {
                    view.findViewById<TextView>(R.id.tv_sales_tax_title).text = "Total Sales Tax - Exclusive"
                    view.findViewById<TextView>(R.id.tv_booked_value).text = companyAnalysis.bookedValExclST
                    view.findViewById<TextView>(R.id.tv_exec_value).text = companyAnalysis.execValExclST
                    view.findViewById<TextView>(R.id.tv_execution_value).text = companyAnalysis.executionExclST
                }

            }

            view.setOnClickListener {
                listener.onItemClick(pos, it)
            }
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.updateView(analysisList[position], position, listener)
    }

    fun getItemAt(pos: Int): Any {

        return analysisList[pos]
    }

    // Adds a copy of each item carrying the given settings type; the source list is emptied afterwards
    fun refreshItems(list: List<Any>,settingsType:String) {
        // The current items are dropped before the input is read, so an empty input leaves the
        // adapter with no items.
        analysisList.clear()

        // Nothing is notified here, so the new rows appear only after a later call such as
        // setSettingsType or removeItemAt redraws the list.
        when (list.firstOrNull()){
            is CompanyAnalysis -> {
                val list = list as MutableList<CompanyAnalysis>
                for (i in list){
                    // The copy keeps every figure from the source item but takes settingsType from
                    // the argument, so all refreshed rows follow the one passed type.
                    val analysis = CompanyAnalysis(i.companyCode, i.companyName, i.execValExclST, i.bookedValExclST,
                        i.uniqueCustomers, i.execValInclST, i.bookedValInclST, i.executionExclST, i.executionInclST,
                        settingsType)
                    analysisList.add(analysis)
                }
                list.clear()
            }
        }
    }

    fun removeItemAt(pos: Int) {

        // An out-of-range pos throws IndexOutOfBoundsException from removeAt before any redraw.
        analysisList.removeAt(pos)
        notifyDataSetChanged()
    }

    /**
     * This returns the live list, not a copy, so edits made through it show only after some notify
     * call.
     */
    fun getItems(): MutableList<Any> {
        return analysisList
    }

    fun setSettingsType(type: String) {
        // An empty list is only redrawn. It only checks the first element before treating the whole
        // list as CompanyAnalysis.
        when (analysisList.firstOrNull()){
            is CompanyAnalysis -> {
                val list = analysisList as MutableList<CompanyAnalysis>
                for (i in list){
                    i.settingsType = type
                }
            }
        }
        notifyDataSetChanged()
    }
}
