/*
 * Shows a list of AttendanceReport rows in a RecyclerView. The adapter works directly on the
 * caller's ArrayList. It inflates each row from item_attendance_report and scales it with
 * ScalingView. It binds each report through the holder's updateView, which fills in the text,
 * colours and status icon and attaches two click handlers that report the bound position.
 * refreshItems replaces the contents with copies of the given reports, and removeItemAt deletes
 * one row and redraws the whole list.
 */
package com.zenvetec.premierpulse.view.attendance.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.zenvetec.premierpulse.R
import com.zenvetec.premierpulse.data.model.responses.taskmanagement.AttendanceReport
import com.zenvetec.premierpulse.utilities.ScalingView
import com.zenvetec.premierpulse.utils.AppUtils
import com.zenvetec.premierpulse.view.listener.IClickListener
import com.zenvetec.premierpulse.view.listener.IMarkedAttendanceClickListener

/**
 * mList is the caller's list itself, so clearing, adding and removing here also changes the
 * caller's reference.
 */
class AttendanceReportAdapter(private var mList: ArrayList<AttendanceReport>,
                              private val context: AppCompatActivity?,
    val listener: IClickListener,
                              private val markedClickListener: IMarkedAttendanceClickListener) : RecyclerView.Adapter<AttendanceReportAdapter.AttendanceReportViewHolder>() {

    private  var myContext: AppCompatActivity? = null

    init {
        this.myContext = context!!
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AttendanceReportViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_attendance_report, parent, false)
        val scalingView = ScalingView(context)
        scalingView.scaleRootView(view)
        return AttendanceReportViewHolder(view)
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    override fun onBindViewHolder(holder: AttendanceReportViewHolder, position: Int) {
        val report = mList[position]
        // The position passed here is captured by the click handlers, so it stays fixed until the
        // row is bound again.
        holder.updateView(report, position, listener, markedClickListener)
    }

    fun getItemAt(pos: Int): AttendanceReport {
        return mList.get(pos)
    }

    /**
     * refreshItems only rewrites mList and never notifies the RecyclerView, so the caller must
     * notify the adapter for the new rows to appear.
     */
    fun refreshItems(list: List<AttendanceReport>) {
        mList.clear()
        for (item in list) {
            // Each report is rebuilt field by field, so mList never holds the caller's instances.
            val employee = AttendanceReport(
                employeeCode = item.employeeCode,
                employeeName = item.employeeName,
                employeeDesignation = item.employeeDesignation,
                attendanceStatus = item.attendanceStatus,
                totalAttendance = item.totalAttendance,
                averageTime = item.averageTime,
                attendanceDetails = item.attendanceDetails
            )

            mList.add(employee)
        }
    }
    fun removeItemAt(pos: Int) {
        mList.removeAt(pos)
        // A full data-set change rebinds every row, so the rows after the removed one get their
        // shifted positions in their click handlers.
        notifyDataSetChanged()
    }

    fun getItems(): List<AttendanceReport> {
        // Returns the live backing list, typed read-only, not a copy.
        return mList
    }

    class AttendanceReportViewHolder(v: View) : RecyclerView.ViewHolder(v), View.OnClickListener {

        private var view: View = v

        fun updateView(report: AttendanceReport, pos: Int, listener: IClickListener, markedListener: IMarkedAttendanceClickListener) {

            // Name and designation share one line, e.g. name A with designation Clerk shows "A -
            // (Clerk)".
            view. findViewById<TextView>(R.id.tv_employee_name).text = report.employeeName + " - (" + report.employeeDesignation + ")"
             view.findViewById<TextView>(R.id.tv_total_attendance).text = report.totalAttendance.toString()
             view.findViewById<TextView>(R.id.tv_average_time).text = report.averageTime

            // Average arrival after 10:00 AM is shown as late
            if (AppUtils.isTimeLater(report.averageTime, "10:00AM")) {
                // Both branches set a colour because recycled holders would otherwise keep the
                // previous row's colour.
                view.findViewById<TextView>(R.id.tv_average_time).setTextColor(Color.parseColor("#DD6B55"))
            } else {
                view.findViewById<TextView>(R.id.tv_average_time).setTextColor(Color.parseColor("#679149"))
            }

            // The comparison ignores case, so "marked" or "MARKED" shows Marked, and any other
            // value shows UnMarked.
            if(report.attendanceStatus.equals("Marked", true)){
                view.findViewById<TextView>(R.id.tv_attendance_status).text = "Marked"
                view.findViewById<TextView>(R.id.tv_attendance_status).setTextColor(Color.parseColor("#679149"))
                view.findViewById<ImageView>(R.id.imv_attendance_status).setImageResource(R.drawable.ic_marked)
            } else {
                view.findViewById<TextView>(R.id.tv_attendance_status).text = "UnMarked"
                view.findViewById<TextView>(R.id.tv_attendance_status).setTextColor(Color.parseColor("#DD6B55"))
                view.findViewById<ImageView>(R.id.imv_attendance_status).setImageResource(R.drawable.ic_un_marked)
            }

            // A tap on the status area goes to markedListener, and a tap elsewhere on the row goes
            // to listener. Both get the bound position and the row view.
            view.findViewById<LinearLayout>(R.id.ll_attendance_status).setOnClickListener {
                markedListener.onMarkedClick(pos, view)
            }

            view.setOnClickListener {
                listener.onItemClick(pos, view)
            }

        }

        override fun onClick(v: View?) {
        }
    }
}
