/*
 * Shows one row per employee SurveyReport in a RecyclerView, with the employee's name, the tagged
 * and visited shop counts, a survey icon and a start/end time panel that can be collapsed.
 * onCreateViewHolder inflates and scales each row once. onBindViewHolder then passes the row's
 * report and position to the holder's updateView, which fills the views and wires the clicks. Row
 * taps go to listener and survey icon taps go to viewClickListener. surveyReportList is the only
 * data, and the other methods read or change it in place.
 */
package com.zenvetec.premierpulse.view.survey_reporting.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import com.zenvetec.premierpulse.R
import com.zenvetec.premierpulse.data.model.SurveyReport
import com.zenvetec.premierpulse.utilities.ScalingView
import com.zenvetec.premierpulse.view.listener.IClickListener
import com.zenvetec.premierpulse.view.listener.ItemViewClickListener

class SurveyAnalysisAdapter(
    var surveyReportList: ArrayList<SurveyReport>,
    val context: AppCompatActivity?,
    val listener: IClickListener,
    val viewClickListener: ItemViewClickListener,
) : RecyclerView.Adapter<SurveyAnalysisAdapter.SurveyAnalysisReportViewHolder>() {


    class SurveyAnalysisReportViewHolder(v: View) : RecyclerView.ViewHolder(v),
        View.OnClickListener {
        private var view: View = v

        override fun onClick(v: View?) {

        }

        /**
         * Runs on every bind and first hides the time panel, so a recycled row never keeps another
         * report's expanded state.
         */
        fun updateView(
            surveyReport: SurveyReport,
            pos: Int,
            listener: IClickListener,
            viewClickListener: ItemViewClickListener,
        ) {
            view.findViewById<LinearLayout>(R.id.ll_survey_report_time_view).visibility = View.GONE
            view.findViewById<TextView>(R.id.tv_username).text = surveyReport.employeeName
            view.findViewById<TextView>(R.id.tv_tagged).text =
                "Tagged: " + surveyReport.shopsTagged
            view.findViewById<TextView>(R.id.tv_shops_visited).text =
                "Shops Visited: " + surveyReport.shopsVisited
            // A null surveyAvailable throws here. The match ignores case: "YES" gives the
            // available icon with the view enabled, while anything else, such as "No", disables
            // it, and a disabled view delivers no touch clicks to onItemViewClick.
            if (surveyReport.surveyAvailable!!.equals("Yes", ignoreCase = true)) {
                view.findViewById<ImageView>(R.id.imv_is_survey_available)
                    .setImageResource(R.drawable.ic_survey_available)
                view.findViewById<ImageView>(R.id.imv_is_survey_available).isEnabled = true
            } else {
                view.findViewById<ImageView>(R.id.imv_is_survey_available)
                    .setImageResource(R.drawable.ic_no_survey_available)
                view.findViewById<ImageView>(R.id.imv_is_survey_available).isEnabled = false
            }

            // pos is captured at bind time, so it stays correct only if the row is rebound after
            // each list change.
            view.findViewById<ImageView>(R.id.imv_is_survey_available).setOnClickListener {
                viewClickListener.onItemViewClick(pos, view)
            }

            view.findViewById<TextView>(R.id.tv_start_time).text = surveyReport.startTime
            view.findViewById<TextView>(R.id.tv_end_time).text = surveyReport.endTime

            view.findViewById<ImageView>(R.id.imv_time).setOnClickListener {
                if (view.findViewById<LinearLayout>(R.id.ll_survey_report_time_view).visibility == View.VISIBLE) {
                    view.findViewById<LinearLayout>(R.id.ll_survey_report_time_view).visibility =
                        View.GONE
                } else {
                    view.findViewById<LinearLayout>(R.id.ll_survey_report_time_view).visibility =
                        View.VISIBLE
                }
            }

            view.setOnClickListener {
                listener.onItemClick(pos, view)
            }
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SurveyAnalysisReportViewHolder {
        val view: View = LayoutInflater.from(context)
            .inflate(R.layout.item_survey_report, parent, false)

        // Scaling happens once per inflated row, not on each bind.
        ScalingView(context).scaleRootView(view)
        return SurveyAnalysisReportViewHolder(view)
    }

    override fun getItemCount(): Int {
        return surveyReportList.size
    }

    override fun onBindViewHolder(holder: SurveyAnalysisReportViewHolder, position: Int) {
        holder.updateView(surveyReportList[position], position, listener, viewClickListener)
    }


    fun getItemAt(pos: Int): SurveyReport {
        return surveyReportList[pos]
    }

    /**
     * Each item is rebuilt as a new SurveyReport, so the list holds its own instances. The list is
     * cleared first, so passing the list from getItems leaves it empty, and the caller must notify
     * the adapter.
     */
    fun refreshItems(reportList: List<SurveyReport>) {
        surveyReportList.clear()
        for (report in reportList) {
            val reportCopy = SurveyReport(
                report.employeeCode,
                report.employeeName,
                report.startTime,
                report.endTime,
                report.shopsTagged,
                report.shopsVisited,
                report.surveyAvailable,
            )
            surveyReportList.add(reportCopy)
        }
    }

    /**
     * Rebinds every row, so removing index 2 of 5 rebinds the old index 3 as position 2 in its
     * listeners.
     */
    fun removeItemAt(pos: Int) {
        surveyReportList.removeAt(pos)
        notifyDataSetChanged()
    }

    /**
     * Returns the live backing list, not a copy.
     */
    fun getItems(): List<SurveyReport> {
        return surveyReportList
    }


}
