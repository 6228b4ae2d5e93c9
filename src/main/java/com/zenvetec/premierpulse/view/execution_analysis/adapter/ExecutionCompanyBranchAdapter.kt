/*
 * Shows each Branch in a mixed list as an item_channel_analysis card, with booked, executed and
 * execution figures taken either with or without sales tax according to that branch's
 * settingsType. refreshItems loads copies of the given branches that all carry one settings type,
 * and setSettingsType changes the type on the held branches and redraws. removeItemAt deletes one
 * row and redraws. Binding passes the item, its position and the shared listener to the holder,
 * which writes the texts and sets the row click. The backing list is handed out directly by
 * getItems and getItemAt.
 */
package com.zenvetec.premierpulse.view.execution_analysis.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import com.zenvetec.premierpulse.R
import com.zenvetec.premierpulse.data.model.responses.executionCompanyAnalysis.Branch
import com.zenvetec.premierpulse.utilities.ScalingView
import com.zenvetec.premierpulse.view.listener.IClickListener

class ExecutionCompanyBranchAdapter constructor(private var analysisList: MutableList<Any>, private val context: AppCompatActivity?, val listener: IClickListener) : RecyclerView.Adapter<ExecutionCompanyBranchAdapter.ExecutionCompanyBranchViewHolder>() {

    private var myContext = context!!

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ExecutionCompanyBranchViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_channel_analysis, parent, false)
        // The layout is scaled once when the holder is created, so rebinding a recycled row does
        // not scale it again.
        ScalingView(context).scaleRootView(view)
        return ExecutionCompanyBranchViewHolder(view)
    }

    override fun getItemCount(): Int {
        return analysisList.size
    }

    override fun onBindViewHolder(holder: ExecutionCompanyBranchViewHolder, position: Int) {
        holder.updateView(analysisList[position], position, listener)
    }

    class ExecutionCompanyBranchViewHolder(v: View) : RecyclerView.ViewHolder(v), View.OnClickListener {

        private var view: View = v

        override fun onClick(v: View?) {

        }

        /**
         * Items that are not Branch get no text update, but they still get a click listener for
         * their position.
         */
        fun updateView(obj: Any, pos: Int, listener: IClickListener) {


            when(obj){
                is Branch ->{
                    val branch = obj
                    view.findViewById<TextView>(R.id.tv_name).text = branch.branchName
                    view.findViewById<TextView>(R.id.tv_unique_customers_value).text = branch.uniqueCustomers

                    // The match is case-sensitive: "Inclusive" shows the inclusive values, and
                    // anything else, "INCLUSIVE" for example, shows the exclusive ones.
                    if (branch.settingsType == "Inclusive") {
                        view.findViewById<TextView>(R.id.tv_sales_tax_title).text = "Total Sales Tax - Inclusive"
                        view.findViewById<TextView>(R.id.tv_booked_value).text = branch.bookedValInclST
                        view.findViewById<TextView>(R.id.tv_exec_value).text = branch.execValInclST
                        view.findViewById<TextView>(R.id.tv_execution_value).text = branch.executionInclST
                    } else {
                        view.findViewById<TextView>(R.id.tv_sales_tax_title).text = "Total Sales Tax - Exclusive"
                        view.findViewById<TextView>(R.id.tv_booked_value).text = branch.bookedValExclST
                        view.findViewById<TextView>(R.id.tv_exec_value).text = branch.execValExclST
                        view.findViewById<TextView>(R.id.tv_execution_value).text = branch.executionExclST
                    }
                }

            }

            // The listener is set again on each bind so that a click reports the position of the
            // item now in this row, not the one bound earlier.
            view.setOnClickListener {
                listener.onItemClick(pos, it)
            }
        }
    }

    fun getItemAt(pos: Int): Any {
        return analysisList[pos]
    }

    // Adds a copy of each item carrying the given settings type; the source list is emptied afterwards
    fun refreshItems(list: List<Any>,settingsType:String) {

        // The items are cleared before the first element is read, so an empty input leaves this
        // adapter empty.
        analysisList.clear()
        // Only the first element decides the branch. A list that starts with something other than
        // Branch adds nothing.
        val item = list.firstOrNull()

        when (item ){
            is Branch -> {
                val list = list as MutableList<Branch>
                for (i in list){
                    // Each copy carries the figures of its source but the settingsType argument,
                    // so a stale type on the input does not reach the screen.
                    val branch = Branch(i.branchName, i.branchCode, i.execValExclST, i.bookedValExclST,
                        i.uniqueCustomers, i.execValInclST, i.bookedValInclST, i.executionExclST, i.executionInclST,
                        settingsType)
                    // No notify call follows, so the view keeps showing the old rows until
                    // something else redraws it.
                    analysisList.add(branch)
                }
                list.clear()
            }
        }


    }

    fun removeItemAt(pos: Int) {

        // A pos outside 0 until size throws before notifyDataSetChanged runs.
        analysisList.removeAt(pos)
        notifyDataSetChanged()
    }

    /**
     * The list returned is the adapter's own, so adding to or removing from it alters the rows
     * without a redraw.
     */
    fun getItems(): MutableList<Any> {
        return analysisList
    }

    fun setSettingsType(type: String) {
        // An empty list is only redrawn. Every item is assumed to share the first item's type.
        when (analysisList.firstOrNull()){
            is Branch -> {
                val list = analysisList as MutableList<Branch>
                for (i in list){
                    i.settingsType = type
                }
            }
        }
        notifyDataSetChanged()
    }
}
