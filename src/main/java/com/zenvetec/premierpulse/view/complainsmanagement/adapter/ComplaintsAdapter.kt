/*
 * Lists per-employee complaint counts with pending and resolved totals, a reporting-manager line
 * and next-action arrows, and supports a multi-select mode for choosing rows. The adapter holds a
 * mutable list of ComplaintReport that refreshItems refills with copies. It binds each row through
 * the holder together with the CMSReportActivity, whose managersHashMap and isMultiSelect flag the
 * holder reads and writes. Selection lives in each report's isSelected field. Row taps, long
 * presses and the select-all and unselect-all methods change it and report to onCheckBoxClick,
 * passing a real count only for the bulk changes.
 */
package com.zenvetec.premierpulse.view.complainsmanagement.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zenvetec.premierpulse.App
import com.zenvetec.premierpulse.R
import com.zenvetec.premierpulse.data.model.responses.complaints.ComplaintReport
import com.zenvetec.premierpulse.utilities.ScalingView
import com.zenvetec.premierpulse.utils.AppUtils
import com.zenvetec.premierpulse.view.complainsmanagement.CMSReportActivity
import com.zenvetec.premierpulse.view.listener.CMSReportClickListener
import kotlinx.android.synthetic.main.item_cms_report.view.*

class ComplaintsAdapter(
    private var complaints: ArrayList<ComplaintReport>,
    private val activity: CMSReportActivity?,
    val listener: CMSReportClickListener,
) : RecyclerView.Adapter<ComplaintsAdapter.ComplaintsViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ComplaintsViewHolder {
        val view = LayoutInflater.from(activity).inflate(R.layout.item_cms_report, parent, false)
        // Scaling runs once per inflated row, not on each bind.
        ScalingView(activity!!).scaleRootView(view)
        return ComplaintsViewHolder(view)
    }

    override fun getItemCount(): Int {
        return complaints.size
    }

    override fun onBindViewHolder(holder: ComplaintsViewHolder, position: Int) {
        val complaint = complaints[position]
        // With a null activity the row is not bound and keeps its previous contents.
        activity?.let {
            holder.updateView(complaint, position, listener, it)
        }
    }

    fun getItemAt(pos: Int): ComplaintReport {
        return complaints[pos]
    }

    // The copies carry isSelected across, so selection state survives a refresh. Passing the list
    // from getItems would empty the adapter, because it is cleared before being read.
    fun refreshItems(list: List<ComplaintReport>) {
        complaints.clear()
        for (complaint in list) {
            val copy = ComplaintReport(
                complaint.employeeCode,
                complaint.employeeName,
                complaint.employeeDesignation,
                complaint.pendingComplaints,
                complaint.resolvedComplaints,
                complaint.pendingStatus,
                complaint.resolvedStatus,
                complaint.isSelected
            )
            complaints.add(copy)
        }
    }

    // Returns the live backing list, not a copy.
    fun getItems(): List<ComplaintReport> {
        return complaints
    }

    // Sets the global App.isAllSelected flag, marks every report and reports the total: with 5
    // rows the listener gets onCheckBoxClick(true, 5). notifyDataSetChanged then rebinds all rows
    // so every checkbox shows.
    fun selectAllAnalysisItems() {
        App.isAllSelected = true
        var cnt = 0
        for (report in complaints) {
            report.isSelected = true
            cnt++
        }
        listener.onCheckBoxClick(true, cnt)
        notifyDataSetChanged()
    }

    // Resets the global flag, clears every selection and reports a count of 0, then rebinds all
    // rows so the checkboxes hide.
    fun unSelectAllAnalysisItems() {
        App.isAllSelected = false
        for (report in complaints) {
            if (report.isSelected) {
                report.isSelected = false
            }
        }
        listener.onCheckBoxClick(false, 0)
        notifyDataSetChanged()
    }

    class ComplaintsViewHolder(private var view: View) : RecyclerView.ViewHolder(view),
        View.OnClickListener {

        fun updateView(
            report: ComplaintReport,
            pos: Int,
            listener: CMSReportClickListener,
            activity: CMSReportActivity
        ) {
            itemView.tv_employee_name.text =
                report.employeeName + " - " + report.employeeDesignation
            itemView.tv_pending_count.text = report.pendingComplaints.toString()
            itemView.tv_resolved_count.text = report.resolvedComplaints.toString()


            // Manager names come from the activity's map, keyed by the employee code as a string.
            // Without an entry the line is hidden, so a recycled row shows no stale text.
            if (activity.managersHashMap.containsKey(report.employeeCode.toString())) {
                val reportingManagers = activity.managersHashMap[report.employeeCode.toString()] as HashSet<String>
                var values = AppUtils.getCommaSeparatedString(reportingManagers)

                itemView.tv_reported_to.visibility = View.VISIBLE
                itemView.tv_reported_to.text = "Reported to: $values"
            } else {
                itemView.tv_reported_to.visibility = View.GONE
            }
            // The arrow shows when the status contains "Yes" in any letter case, so "YES" or "yes"
            // both show it. Any other value hides it.
            if (report.pendingStatus.contains("Yes", ignoreCase = true)) {
                itemView.imv_pending_next_action.visibility = View.VISIBLE
            } else {
                itemView.imv_pending_next_action.visibility = View.GONE
            }

            if (report.resolvedStatus.contains("Yes", ignoreCase = true)) {
                itemView.imv_resolved_next_action.visibility = View.VISIBLE
            } else {
                itemView.imv_resolved_next_action.visibility = View.GONE
            }
            // pos is captured at bind time, so the listener receives the position this row had
            // when it was last bound.
            itemView.imv_pending_next_action.setOnClickListener {
                listener.onNextButtonClick(pos, "Pending")
            }
            itemView.imv_resolved_next_action.setOnClickListener {
                listener.onNextButtonClick(pos, "Resolved")
            }
            // The checkbox is visible only for selected rows, so its visibility doubles as the
            // selection marker.
            if (!report.isSelected) {
                itemView.checkBox_analysis.visibility = View.GONE
            } else {
                itemView.checkBox_analysis.visibility = View.VISIBLE
            }
            itemView.checkBox_analysis.isChecked = report.isSelected
            // In multi-select mode a tap toggles the checkbox and isSelected, and reports -1
            // instead of a count. Outside that mode the tap is passed on as an item click with the
            // bound position.
            itemView.setOnClickListener {
                if (activity.isMultiSelect) {
                    if (itemView.checkBox_analysis.isChecked) {
                        itemView.checkBox_analysis.visibility = View.GONE
                        itemView.checkBox_analysis.isChecked = false
                        report.isSelected = false
                        listener.onCheckBoxClick(false, -1)
                    } else if (!itemView.checkBox_analysis.isChecked) {
                        itemView.checkBox_analysis.visibility = View.VISIBLE
                        itemView.checkBox_analysis.isChecked = true
                        report.isSelected = true
                        listener.onCheckBoxClick(true, -1)
                    }
                } else {
                    activity.isMultiSelect = false
                    listener.onItemClick(pos, itemView)
                }
            }
            // A long press enters multi-select mode and selects this row. Returning true consumes
            // the event, so no normal click follows.
            itemView.setOnLongClickListener {
                activity.isMultiSelect = true
                itemView.checkBox_analysis.visibility = View.VISIBLE
                itemView.checkBox_analysis.isChecked = true
                report.isSelected = true
                listener.onCheckBoxClick(true, -1)
                true
            }
        }

        override fun onClick(v: View?) {

        }
    }
}
