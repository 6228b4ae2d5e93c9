/*
 * A RecyclerView adapter that shows one row per employee from a list of HierarchyAnalysis items.
 * Each row shows the employee's name, total value, customer counts, a productivity percentage,
 * attendance-time status and any managers they reported to. onBindViewHolder hands each item to
 * the holder's updateView, which reads managersHashMap and the isMultiSelect flag from the
 * TeamHierarchyActivity. Selection is stored in each item's isSelected field and reported through
 * IClickListener.onCheckBoxClick. Select-all also sets App.isAllSelected. The sort, remove and
 * select methods change the backing list in place and then call notifyDataSetChanged.
 */
package com.zenvetec.premierpulse.view.booking_analysis.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.zenvetec.premierpulse.App
import com.zenvetec.premierpulse.R
import com.zenvetec.premierpulse.data.model.HierarchyAnalysis
import com.zenvetec.premierpulse.utilities.ScalingView
import com.zenvetec.premierpulse.utils.AppUtils
import com.zenvetec.premierpulse.view.booking_analysis.TeamHierarchyActivity
import com.zenvetec.premierpulse.view.listener.IClickListener

import java.util.Collections

class TeamHierarchyAnalysisAdapter(
    private var hierarchyAnalysisList: ArrayList<HierarchyAnalysis>,
    private val context: TeamHierarchyActivity?, val listener: IClickListener,
) :
    RecyclerView.Adapter<TeamHierarchyAnalysisAdapter.TeamHierarchyAnalysisViewHolder>() {
    /**
     * The non-null assertion throws as soon as the adapter is built with a null context, so every
     * bind can rely on a non-null activity.
     */
    private var activity: TeamHierarchyActivity = context!!
        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int,
        ): TeamHierarchyAnalysisViewHolder {
            val view =
                LayoutInflater.from(context)
                    .inflate(R.layout.test, parent, false)
            // Scales the inflated row before the holder wraps it, so every row is scaled once when
            // it is created, not on each bind.
            ScalingView(
                context,
            ).scaleRootView(view)
            return TeamHierarchyAnalysisViewHolder(view)
        }

        /**
         * The onClick override is empty; taps and long presses on a row are handled by the lambdas
         * that updateView attaches on each bind.
         */
        class TeamHierarchyAnalysisViewHolder(private val view: View) :
            RecyclerView.ViewHolder(view), View.OnClickListener {
            override fun onClick(v: View) {
            }

            fun updateView(
                hierarchyAnalysis: HierarchyAnalysis,
                pos: Int,
                listener: IClickListener,
                activity: TeamHierarchyActivity,
            ) {
                // Both views are hidden at the start of every bind because holders are recycled.
                // Without this, a row with no managers could still show the previous row's
                // "Reported to" line, and a reused row could open already expanded.
                view.findViewById<TextView>(R.id.tv_reported_to).setVisibility(View.GONE)
                view.findViewById<LinearLayout>(R.id.ll_time_layout).setVisibility(View.GONE)
                // The code is turned into a string by concatenation, so managersHashMap must be
                // keyed by the string form of employee_code.
                if (activity.managersHashMap.containsKey("" + hierarchyAnalysis.employee_code)) {
                    val managers: HashSet<String> =
                        activity.managersHashMap.get("" + hierarchyAnalysis.employee_code)!!
                    val commaSeparatedNames: String? =
                        AppUtils.getCommaSeparatedString(managers)
                    view.findViewById<TextView>(R.id.tv_reported_to).setVisibility(View.VISIBLE)
                    view.findViewById<TextView>(R.id.tv_reported_to).setText("Reported to: $commaSeparatedNames")
                }
                view.findViewById<TextView>(R.id.tv_employee_name)
                    .setText(hierarchyAnalysis.employee_name)
                // An empty total_value is shown as "0" instead of a blank cell.
                if (hierarchyAnalysis.total_value.length > 0) {
                    view.findViewById<TextView>(R.id.tv_total_value)
                        .setText(hierarchyAnalysis.total_value)
                } else {
                    view.findViewById<TextView>(R.id.tv_total_value).setText("0")
                }
                view.findViewById<TextView>(R.id.tv_total_customers)
                    .setText("" + hierarchyAnalysis.total_customers)
                view.findViewById<TextView>(R.id.tv_unique_customers)
                    .setText("" + hierarchyAnalysis.unique_customers)

                val uniqueCustomers: Double =
                    hierarchyAnalysis.unique_customers.toDouble()
                val totalCustomer: Int = hierarchyAnalysis.total_customers
                // With zero total customers the ratio is not computed and "NA" is shown. Double
                // division by zero would otherwise print NaN or Infinity.
                if (totalCustomer==0){
                    view.findViewById<TextView>(R.id.tv_productivity)
                        .setText("NA")

                }else{
                    // Productivity is unique customers divided by total customers, times 100, to
                    // two decimals. For example, 3 unique out of 8 total gives 37.50%.
                    // String.format uses the default locale, so some devices show a comma as the
                    // decimal separator.
                    val productivity =
                        String.format("%.2f", ((uniqueCustomers / totalCustomer.toDouble()) * 100))
                    view.findViewById<TextView>(R.id.tv_productivity)
                        .setText(productivity + "%")
                }


                // Tapping the clock icon toggles the expanded time section. The listener is
                // attached again on every bind, replacing the one from the row's previous item.
                view.findViewById<ImageView>(R.id.imv_time).setOnClickListener {
                    if (view.findViewById<LinearLayout>(R.id.ll_time_layout)
                            .getVisibility() == View.VISIBLE
                    ) {
                        view.findViewById<LinearLayout>(R.id.ll_time_layout).setVisibility(View.GONE)
                    } else {
                        view.findViewById<LinearLayout>(R.id.ll_time_layout).setVisibility(View.VISIBLE)
                    }
                }
                // The checkbox is shown only for selected items, so in unselected rows it is
                // hidden, not shown unchecked.
                if (!hierarchyAnalysis.isSelected) {
                    view.findViewById<CheckBox>(R.id.checkBox_analysis).setVisibility(View.GONE)
                } else {
                    view.findViewById<CheckBox>(R.id.checkBox_analysis).setVisibility(View.VISIBLE)
                }
                view.findViewById<CheckBox>(R.id.checkBox_analysis)
                    .setChecked(hierarchyAnalysis.isSelected)
                // An empty maxAttendanceTime is treated the same as a late arrival: red clock,
                // wrong-time panel and "0:00" as the time.
                if (hierarchyAnalysis.maxAttendanceTime.length > 0) {
                    // AppUtils.isTimeLater compares the time against the fixed "09:15AM"
                    // threshold. A later time gets the red clock and the wrong-time panel;
                    // otherwise the green clock and the correct-time panel are shown.
                    if (AppUtils.isTimeLater(hierarchyAnalysis.maxAttendanceTime, "09:15AM")) {
                        view.findViewById<ImageView>(R.id.imv_time)
                            .setImageResource(R.drawable.imv_clock_red)
                        view.findViewById<LinearLayout>(R.id.ll_wrong_time_view).setVisibility(View.VISIBLE)
                        view.findViewById<LinearLayout>(R.id.ll_correct_time_view).setVisibility(View.GONE)
                        view.findViewById<TextView>(R.id.tv_incorrect_max_atd_time)
                            .setText(hierarchyAnalysis.maxAttendanceTime)
                        view.findViewById<TextView>(R.id.tv_incorrect_total_atd)
                            .setText("" + hierarchyAnalysis.totalAttendance)
                    } else {
                        view.findViewById<ImageView>(R.id.imv_time)
                            .setImageResource(R.drawable.imv_clock_green)
                        view.findViewById<LinearLayout>(R.id.ll_wrong_time_view).setVisibility(View.GONE)
                        view.findViewById<LinearLayout>(R.id.ll_correct_time_view).setVisibility(View.VISIBLE)
                        view.findViewById<TextView>(R.id.tv_max_atd_time)
                            .setText(hierarchyAnalysis.maxAttendanceTime)
                        view.findViewById<TextView>(R.id.tv_total_atd)
                            .setText("" + hierarchyAnalysis.totalAttendance)
                    }
                } else {
                    view.findViewById<ImageView>(R.id.imv_time)
                        .setImageResource(R.drawable.imv_clock_red)
                    view.findViewById<LinearLayout>(R.id.ll_wrong_time_view).setVisibility(View.VISIBLE)
                    view.findViewById<LinearLayout>(R.id.ll_correct_time_view).setVisibility(View.GONE)
                    view.findViewById<TextView>(R.id.tv_incorrect_max_atd_time).setText("0:00")
                    view.findViewById<TextView>(R.id.tv_incorrect_total_atd)
                        .setText("" + hierarchyAnalysis.totalAttendance)
                }
                // In multi-select mode a tap flips the checkbox and the item's isSelected together
                // and reports the new state with -1 as the second argument. Outside that mode the
                // tap goes to onItemClick with the position captured at bind time.
                view.setOnClickListener {
                    if (activity.isMultiSelect) {
                        if (view.findViewById<CheckBox>(R.id.checkBox_analysis).isChecked()) {
                            view.findViewById<CheckBox>(R.id.checkBox_analysis).setVisibility(View.GONE)
                            view.findViewById<CheckBox>(R.id.checkBox_analysis).setChecked(false)
                            hierarchyAnalysis.isSelected = false
                            listener.onCheckBoxClick(false, -1)
                        } else if (!view.findViewById<CheckBox>(R.id.checkBox_analysis).isChecked()) {
                            view.findViewById<CheckBox>(R.id.checkBox_analysis).setVisibility(View.VISIBLE)
                            view.findViewById<CheckBox>(R.id.checkBox_analysis).setChecked(true)
                            hierarchyAnalysis.isSelected = true
                            listener.onCheckBoxClick(true, -1)
                        }
                    } else {
                        activity.isMultiSelect = false
                        listener.onItemClick(pos, view)
                    }
                }
                // A long press switches the activity into multi-select mode and selects this row.
                // Returning true consumes the event, so the normal click handler does not also
                // run.
                view.setOnLongClickListener {
                    activity.isMultiSelect = true
                    view.findViewById<CheckBox>(R.id.checkBox_analysis).setVisibility(View.VISIBLE)
                    view.findViewById<CheckBox>(R.id.checkBox_analysis).setChecked(true)
                    hierarchyAnalysis.isSelected = true
                    listener.onCheckBoxClick(true, -1)
                    true
                }
            }
        }

        override fun getItemCount(): Int {
            return hierarchyAnalysisList.size
        }

        override fun onBindViewHolder(
            holder: TeamHierarchyAnalysisViewHolder,
            position: Int,
        ) {
            // Passes the bound position along so the tap handler can report which row was clicked.
            holder.updateView(hierarchyAnalysisList[position], position, listener, this.activity)
        }

        /**
         * Reads straight from the backing list, so an out-of-range pos throws
         * IndexOutOfBoundsException.
         */
        fun getItemAt(pos: Int): HierarchyAnalysis {
            return hierarchyAnalysisList.get(pos)
        }

        /**
         * Replaces the contents with copies of the given items, with isSelected forced to false.
         * The argument must not be the list returned by getItems, because clear runs first and
         * would leave nothing to copy. Unlike the sort and remove methods, this method does not
         * call notifyDataSetChanged.
         */
        fun refreshItems(s: List<HierarchyAnalysis>) {
            hierarchyAnalysisList.clear()
            for (analysis in s) {
                val hierarchyAnalysis =
                    HierarchyAnalysis(
                        analysis.employee_name,
                        analysis.designation,
                        analysis.employee_code,
                        analysis.maxAttendanceTime,
                        analysis.totalAttendance,
                        analysis.total_value,
                        analysis.unique_customers,
                        analysis.total_customers,
                        false,
                    )
                hierarchyAnalysisList.add(
                    hierarchyAnalysis,
                )
            }
        }

        /**
         * notifyDataSetChanged rebinds every row, so each tap handler gets a fresh position after
         * the removal.
         */
        fun removeItemAt(pos: Int) {
            hierarchyAnalysisList.removeAt(pos)
            notifyDataSetChanged()
        }

        /**
         * Returns the backing list itself, not a copy, so changes made through it change what the
         * adapter shows.
         */
        fun getItems(): List<HierarchyAnalysis> {
            return hierarchyAnalysisList
        }

        /**
         * The counter ends equal to the list size, so with 12 rows the listener receives (true,
         * 12). The matching unselect method always sends 0.
         */
        fun selectAllAnalysisItems() {
            App.isAllSelected = true
            var i = 0
            for (data in hierarchyAnalysisList) {
                data.isSelected = true
                i++
            }
            listener.onCheckBoxClick(true, i)
            notifyDataSetChanged()
        }

        fun unSelectAllAnalysisItems() {
            App.isAllSelected = false
            for (data in hierarchyAnalysisList) {
                data.isSelected = false
            }
            listener.onCheckBoxClick(false, 0)
            notifyDataSetChanged()
        }

        /**
         * Any sortType other than "ASCENDING" sorts in descending order. Names are compared
         * ignoring case, and a null employee_name throws through the non-null assertion.
         */
        fun sortName(sortType: String) {
            Collections.sort(
                hierarchyAnalysisList,
                object : Comparator<HierarchyAnalysis> {
                    override fun compare(
                        o1: HierarchyAnalysis?,
                        o2: HierarchyAnalysis?,
                    ): Int {
                        if (sortType == "ASCENDING") {
                            return o1!!.employee_name!!.compareTo(o2!!.employee_name!!, ignoreCase = true)
                        } else {
                            return o2!!.employee_name!!.compareTo(o1!!.employee_name!!, ignoreCase = true)
                        }
                    }
                },
            )
            notifyDataSetChanged()
        }

        /**
         * Descending order is produced by swapping the operands instead of negating the result.
         * Values are compared as numbers parsed from the total_value strings.
         */
        fun sortTotalValue(sortType: String) {
            Collections.sort(
                hierarchyAnalysisList,
                object : Comparator<HierarchyAnalysis> {
                    override fun compare(
                        p0: HierarchyAnalysis?,
                        p1: HierarchyAnalysis?,
                    ): Int {
                        if (sortType == "ASCENDING") {
                            val v1 = extractDouble(p0!!.total_value)
                            val v2 = extractDouble(p1!!.total_value)
                            return compareVal(v1, v2)
                        } else {
                            val v1 = extractDouble(p1!!.total_value)
                            val v2 = extractDouble(p0!!.total_value)
                            return compareVal(v1, v2)
                        }
                    }

                    // Drops every character except digits and dots, so "₹1,234.50" becomes 1234.5.
                    // A minus sign is dropped too, so "-5" becomes 5.0. Text with no digits, or
                    // with several dots such as "1.2.3", parses to 0.0.
                    fun extractDouble(l: String): Double {
                        val c =
                            l.replace(
                                "[^\\d.]".toRegex(),
                                "",
                            )
                        return c.toDoubleOrNull() ?: 0.0
                    }

                    // A three-way comparison of the two parsed values, returning -1, 1 or 0 for
                    // less, greater or equal.
                    fun compareVal(
                        v1: Double,
                        v2: Double,
                    ): Int {
                        if (v1 < v2) return -1
                        if (v1 > v2) return 1
                        return 0
                    }
                },
            )
            notifyDataSetChanged()
        }
    }
