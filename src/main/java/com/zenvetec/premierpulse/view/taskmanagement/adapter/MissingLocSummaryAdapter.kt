/*
 * Displays a list of branch summaries, one row per branch, each showing the branch name and its
 * pending customer count, and passes row taps to the supplied IClickListener. The adapter owns
 * summaryList. refreshItems refills it with copies, getItemAt and getItems read it, and the
 * RecyclerView methods size and bind the rows from it.
 */
package com.zenvetec.premierpulse.view.taskmanagement.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.zenvetec.premierpulse.R
import com.zenvetec.premierpulse.data.model.responses.taskmanagement.MissingLocationSummary
import com.zenvetec.premierpulse.utilities.ScalingView
import com.zenvetec.premierpulse.view.listener.IClickListener

class MissingLocSummaryAdapter(
    private var summaryList: ArrayList<MissingLocationSummary>,
    private val context: AppCompatActivity?,
    private val clickListener: IClickListener
) : RecyclerView.Adapter<MissingLocSummaryAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(this.context).inflate(R.layout.item_missing_loc_summary, parent, false)
        ScalingView(context).scaleRootView(v)
        return ViewHolder(v)
    }

    override fun getItemCount(): Int {
        return summaryList.size
    }

    /**
     * Rows are filled only when an activity was given.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val obj: MissingLocationSummary = summaryList[position]
        if (context != null) {
            holder.updateView(obj, position, clickListener)
        }
    }

    fun getItemAt(pos: Int): MissingLocationSummary {
        return summaryList[pos]
    }

    /**
     * Clears the list and adds a new MissingLocationSummary for each element, built from its three
     * fields. A null list leaves the adapter empty. Nothing here notifies the RecyclerView, so the
     * caller must notify it for the rows to change.
     */
    fun refreshItems(list: List<MissingLocationSummary>?) {
        summaryList.clear()
        list?.forEach {
            summaryList.add(
                MissingLocationSummary(
                    it.branchName, it.branchCode, it.pendingCustomers
                ))
        }
    }

    /**
     * Returns the adapter's own list rather than a copy, so it reflects later refreshItems calls.
     */
    fun getItems(): List<MissingLocationSummary> = summaryList



    class ViewHolder(v: View) : RecyclerView.ViewHolder(v), View.OnClickListener {

        override fun onClick(view: View) {}

        fun updateView(
            obj: MissingLocationSummary, pos: Int, clickListener: IClickListener
        ) {
            itemView.findViewById<TextView>(R.id.branch_name).text = obj.branchName
            itemView.findViewById<TextView>(R.id.tv_pending_customer_count).text = obj.pendingCustomers.toString()
            // The listener receives the position from this bind and the row view, and getItemAt
            // turns that position back into its summary.
            itemView.setOnClickListener { clickListener.onItemClick(pos, itemView) }
        }
    }
}
