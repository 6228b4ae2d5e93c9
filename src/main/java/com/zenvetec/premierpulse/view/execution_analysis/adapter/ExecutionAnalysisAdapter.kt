/*
 * Binds a list of per-employee execution figures to RecyclerView rows and keeps selection, display
 * mode and sort order on that list. The adapter owns the mutable ArrayList. refreshItems,
 * removeItemAt, setSettingsType, the select-all pair and the sort methods all change it in place,
 * and all of them except refreshItems then call notifyDataSetChanged so that onBindViewHolder
 * re-runs updateView for the visible rows. Each row reads the hosting ExecutionHierarchyActivity's
 * managersHashMap and isMultiSelect, and writes isMultiSelect back on long press, so selection
 * mode is shared between the activity and the rows. Selection changes go out through
 * IClickListener.onCheckBoxClick, and plain clicks outside multi-select go to onItemClick with the
 * bound position.
 */
package com.zenvetec.premierpulse.view.execution_analysis.adapter

import android.graphics.Color
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.zenvetec.premierpulse.App
import com.zenvetec.premierpulse.R
import com.zenvetec.premierpulse.data.model.responses.executionanalysis.ExecutionAnalysis
import com.zenvetec.premierpulse.utilities.ScalingView
import com.zenvetec.premierpulse.utils.AppUtils
import com.zenvetec.premierpulse.view.execution_analysis.ExecutionHierarchyActivity
import com.zenvetec.premierpulse.view.listener.IClickListener
import kotlinx.android.synthetic.main.item_execution_analysis.view.*

import java.util.Collections
import java.util.Comparator

/**
 * The context must be non-null, because the init block unwraps it with !! and construction fails
 * with a NullPointerException otherwise.
 */
class ExecutionAnalysisAdapter (private var analysisList: ArrayList<ExecutionAnalysis>, private val context: ExecutionHierarchyActivity?,  val listener: IClickListener) :
    RecyclerView.Adapter<ExecutionAnalysisAdapter.ExecutionAnalysisViewHolder>() {

    /**
     * Non-null copy of the constructor's context, handed to every holder on bind so rows can read
     * and set the activity's multi-select state and manager map.
     */
    private var activity: ExecutionHierarchyActivity

    init {
        activity = context!!
    }

    /**
     * Holds no row state of its own. Everything shown is rebuilt from the ExecutionAnalysis passed
     * to updateView, so a recycled holder never shows the previous row's data.
     */
    class ExecutionAnalysisViewHolder(private val view: View) : RecyclerView.ViewHolder(view), View.OnClickListener{

        fun updateView(executionAnalysis: ExecutionAnalysis, pos: Int, listener: IClickListener, activity: ExecutionHierarchyActivity) {
            view.tv_employee_name.text = executionAnalysis.employeeName + " - (" + executionAnalysis.employeeDesignation + ")"
            view.tv_unique_customers_value.text = executionAnalysis.uniqueCustomers
            // The reported-to line is shown for rows with managers and hidden for the others, so a
            // recycled holder does not keep the previous row's managers.
            view.tv_reported_to.visibility = View.GONE
            if (activity.managersHashMap.containsKey(executionAnalysis.employeeCode.toString())) {
                val managers: HashSet<String> = activity.managersHashMap.get(executionAnalysis.employeeCode.toString())!!
                // The manager codes in the set are joined by AppUtils.getCommaSeparatedString into
                // a single line of text.
                val reportedList = AppUtils.getCommaSeparatedString(managers)
                view.tv_reported_to.visibility = View.VISIBLE
                view.tv_reported_to.text = "Reported to: " + reportedList
            }
            if (executionAnalysis.settingsType == "Inclusive") {
                view.tv_sales_tax_title.text = "Total Sales Tax - Inclusive"
                view.tv_booked_value.text = executionAnalysis.bookedValInclST
                view.tv_exec_value.text = executionAnalysis.execValInclST
                view.tv_execution_value.text = executionAnalysis.executionInclST
                // Execution below 90% is highlighted in red
                val percentage = executionAnalysis.executionInclST.split("%")
                // Only the text before the first "%" is parsed, so it must be a plain number.
                // "85.5%" splits into ["85.5", ""], and 85.5 < 90 gives the red background. "90%"
                // gives 90.0, which is not below 90, so the normal background is used.
                if(percentage[0].toFloat() < 90f){
                    view.rl_execution_bg.setBackgroundResource(R.drawable.bg_execution_red);
                }else{
                    view.rl_execution_bg.setBackgroundResource(R.drawable.bg_execution);
                }
                // The target and achievement block is shown only in inclusive mode. The else
                // branch hides it again, which matters when a holder is reused between modes.
                view.ll_inclusive_target_values.visibility = View.VISIBLE
                view.tv_target_value.text = executionAnalysis.targetValue
                view.tv_achievement_value.text = executionAnalysis.achievement
            } else {
                // Any settingsType other than "Inclusive" lands here, including an empty or
                // unexpected value.
                view.ll_inclusive_target_values.visibility = View.GONE
                view.tv_sales_tax_title.text = "Total Sales Tax - Exclusive"
                view.tv_booked_value.text = executionAnalysis.bookedValExclST
                view.tv_exec_value.text = executionAnalysis.execValExclST
                view.tv_execution_value.text = executionAnalysis.executionExclST
                val percentage = executionAnalysis.executionExclST.split("%")
                if(percentage[0].toFloat() < 90f){
                    view.rl_execution_bg.setBackgroundResource(R.drawable.bg_execution_red);
                }else{
                    view.rl_execution_bg.setBackgroundResource(R.drawable.bg_execution);
                }
            }

            // The checkbox and grey background are restored from the model's isSelected flag on
            // each bind, because the click handlers below only change the view they were attached
            // to.
            if(executionAnalysis.isSelected)
            {
                view.checkBox_analysis.visibility = View.VISIBLE
                view.ll_item_view.setBackgroundColor(Color.parseColor("#f2f2f2"))
            }
            else
            {
                view.checkBox_analysis.visibility = View.GONE
                view.ll_item_view.setBackgroundColor(Color.WHITE)
            }
            view.checkBox_analysis.isChecked = executionAnalysis.isSelected

            // The listener is replaced on each bind and captures this row's model and the position
            // at bind time. Methods that reorder or remove items rebind through
            // notifyDataSetChanged, which refreshes that captured position.
            view.setOnClickListener {

                // In multi-select mode a tap toggles this row. The listener receives -1 as the
                // count, while select-all passes the list size and unselect-all passes 0.
                if(activity.isMultiSelect) {
                    if (view.checkBox_analysis.isChecked) {
                        view.checkBox_analysis.visibility = View.GONE
                        view.checkBox_analysis.isChecked = false
                        view.ll_item_view.setBackgroundColor(Color.WHITE)
                        executionAnalysis.isSelected = false
                        listener.onCheckBoxClick(false, -1)
                    }
                    else if(!view.checkBox_analysis.isChecked) {
                        view.checkBox_analysis.visibility = View.VISIBLE
                        view.checkBox_analysis.isChecked = true
                        view.ll_item_view.setBackgroundColor(Color.parseColor("#f2f2f2"))
                        executionAnalysis.isSelected = true
                        listener.onCheckBoxClick(true, -1)
                    }
                }
                else{
                    activity.isMultiSelect = false
                    listener.onItemClick(pos, view)
                }
            }

            // A long press always enters multi-select mode and marks this row selected, counted
            // only when it was not selected already. Returning true consumes the event so the
            // normal click does not fire as well.
            view.setOnLongClickListener {
                val wasChecked = view.checkBox_analysis.isChecked
                activity.isMultiSelect = true
                view.checkBox_analysis.visibility = View.VISIBLE
                view.checkBox_analysis.isChecked = true
                view.ll_item_view.setBackgroundColor(Color.parseColor("#f2f2f2"))
                executionAnalysis.isSelected = true
                if (!wasChecked) listener.onCheckBoxClick(true, -1)

                return@setOnLongClickListener true
            }

        }

        override fun onClick(p0: View?) {

        }

    }

    /**
     * Scaling is applied once per inflated view, not on every bind. Holders are reused, so their
     * layout stays scaled.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ExecutionAnalysisViewHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.item_execution_analysis, parent, false)

        ScalingView(context).scaleRootView(view)

        return ExecutionAnalysisViewHolder(
            view
        )
    }

    override fun getItemCount(): Int {
        return analysisList.size
    }

    /**
     * The adapter's listener and activity are passed on every bind, so the holder needs no fields
     * of its own for them.
     */
    override fun onBindViewHolder(holder: ExecutionAnalysisViewHolder, position: Int) {
        holder.updateView(analysisList[position], position, listener, activity)
    }

    /**
     * Reads straight from the backing list, so an out-of-range position throws
     * IndexOutOfBoundsException.
     */
    fun getItemAt(pos : Int):ExecutionAnalysis
    {
        return analysisList.get(pos)
    }

    /**
     * Every incoming item is copied into a new model with settingsType set to the chosen
     * App.SALES_TAX_TYPE and selection cleared. The list passed in is not kept.
     */
    fun refreshItems(list: List<ExecutionAnalysis>) {
        // The backing list is cleared in place before copying. The argument must therefore not be
        // the list returned by getItems(), or it would already be empty when the loop reads it. No
        // notify is issued here, so the caller has to refresh the view afterwards.
        analysisList.clear()
        for (analysis in list) {
            val model =
                ExecutionAnalysis(
                   analysis.employeeCode,
                    analysis.employeeName,
                   analysis.employeeDesignation,
                    analysis.bookedValExclST,
                    analysis.execValExclST,
                    analysis.executionExclST, analysis.bookedValInclST,
                    analysis.execValInclST, analysis.executionInclST,
                    analysis.uniqueCustomers, analysis.targetValue, analysis.achievement,
                    settingsType = App.SALES_TAX_TYPE, isSelected = false
                )
            analysisList.add(model)
        }
    }

    /**
     * A full notifyDataSetChanged is used instead of an item-removed notice. That rebinds every
     * visible row, so the positions captured in the click listeners shift down to match the
     * shortened list.
     */
    fun removeItemAt(pos : Int)
    {
        analysisList.removeAt(pos)
        notifyDataSetChanged()
    }

    /**
     * Returns the backing list itself rather than a copy, so it reflects later sorts, removals and
     * refreshes.
     */
    fun getItems():List<ExecutionAnalysis>
    {
        return analysisList
    }

    /**
     * Changes which of each model's Incl/Excl fields updateView shows. Only the exact value
     * "Inclusive" selects the inclusive columns and the target block.
     */
    fun setSettingsType(type: String) {
        for (item in analysisList) {
            item.settingsType = type
        }
        notifyDataSetChanged()
    }

    /**
     * Sets the app-wide App.isAllSelected flag and reports the item count. With 12 rows the
     * listener gets onCheckBoxClick(true, 12). An empty list reports 0.
     */
    fun selectAllAnalysisItems() {
        App.isAllSelected = true
        var count = 0
        for (item in analysisList) {
            item.isSelected = true
            count++
        }
        listener.onCheckBoxClick(true, count)
        notifyDataSetChanged()
    }

    /**
     * Clears the flag and every item, then reports a count of 0 so the listener can reset its
     * tally.
     */
    fun unSelectAllAnalysisItems() {
        App.isAllSelected = false
        for (item in analysisList) {
            item.isSelected = false
        }
        listener.onCheckBoxClick(false, 0)
        notifyDataSetChanged()
    }

    /**
     * Compares names ignoring case, so "alice" and "Alice" tie. Any sortType other than
     * "ASCENDING" sorts descending. Collections.sort is stable, so tied rows keep their current
     * order. An item with a null employeeName throws on the !!.
     */
    fun sortName(sortType: String) {
        Collections.sort(analysisList, object : Comparator<ExecutionAnalysis> {
            override fun compare(o1: ExecutionAnalysis?, o2: ExecutionAnalysis?): Int {
                if (sortType == "ASCENDING")
                    return o1!!.employeeName!!.compareTo(o2!!.employeeName!!, true)
                else
                    return o2!!.employeeName!!.compareTo(o1!!.employeeName!!, true)
            }
        })
        notifyDataSetChanged()
    }

    /**
     * salesTaxType picks which booked field is compared, independently of each item's own
     * settingsType. The values are text, so each one is reduced to a number first.
     */
    fun sortBookedValue(sortType: String, salesTaxType: String) {
        Collections.sort(analysisList, object : Comparator<ExecutionAnalysis> {
            override fun compare(o1: ExecutionAnalysis?, o2: ExecutionAnalysis?): Int {

                // Every character other than the sign, digits and the decimal point is stripped
                // before parsing, so "Rs 1,234.50" becomes 1234.5 and "-300" stays -300. A string
                // with no digits at all sorts as 0.
                fun extractDouble(l: String): Double {
                    val nonDigits = Regex("[^\\d.-]")
                    val cleanString = l.replace(nonDigits, "")
                    // Runs on every comparison, so sorting n items logs roughly n log n lines.
                    Log.i("print", cleanString)
                    return cleanString.toDoubleOrNull() ?: 0.0;
                }

                // Returns -1, 0 or 1. Equal values keep their relative order under the stable
                // sort.
                fun compareVal(v1: Double, v2: Double): Int {
                    return if (v1 < v2) -1
                    else if (v1 > v2) 1
                    else 0
                }
                if (sortType  == "ASCENDING") {
                    return if (salesTaxType == "Inclusive")
                        compareVal(extractDouble(o1!!.bookedValInclST), extractDouble(o2!!.bookedValInclST))
                    else
                         compareVal(extractDouble(o1!!.bookedValExclST), extractDouble(o2!!.bookedValExclST))

                } else {
                    return if (salesTaxType == "Inclusive")
                         compareVal(extractDouble(o2!!.bookedValInclST), extractDouble(o1!!.bookedValInclST))
                    else
                         compareVal(extractDouble(o2!!.bookedValExclST), extractDouble(o1!!.bookedValExclST))
                }
            }
        })
        notifyDataSetChanged()
    }

    /**
     * Same parsing and ordering as sortBookedValue, applied to the executed-value fields. The
     * per-comparison logging is left out here.
     */
    fun sortExecutedValue(sortType: String, salesTaxType: String) {
        Collections.sort(analysisList, object : Comparator<ExecutionAnalysis> {
            override fun compare(o1: ExecutionAnalysis?, o2: ExecutionAnalysis?): Int {
                fun extractDouble(l: String): Double {
                    val nonDigits = Regex("[^\\d.-]")
                    val cleanString = l.replace(nonDigits, "")
                    return cleanString.toDoubleOrNull() ?: 0.0;
                }

                fun compareVal(v1: Double, v2: Double): Int {
                    return if (v1 < v2) -1
                    else if (v1 > v2) 1
                    else 0
                }
                if (sortType  == "ASCENDING")
                    return if (salesTaxType == "Inclusive")
                         compareVal(extractDouble(o1!!.execValInclST), extractDouble(o2!!.execValInclST))
                    else
                         compareVal(extractDouble(o1!!.execValExclST), extractDouble(o2!!.execValExclST))
                else
                    return if (salesTaxType == "Inclusive")
                         compareVal(extractDouble(o2!!.execValInclST), extractDouble(o1!!.execValInclST))
                    else
                        compareVal(extractDouble(o2!!.execValExclST), extractDouble(o1!!.execValExclST))
            }
        })
        notifyDataSetChanged()
    }

    /**
     * Sorts by the single achievement field, whatever the sales-tax mode. Values that do not parse
     * sort as 0.
     */
    fun sortAchievement(sortType: String) {
        Collections.sort(analysisList, object : Comparator<ExecutionAnalysis> {
            override fun compare(o1: ExecutionAnalysis?, o2: ExecutionAnalysis?): Int {

                // Only the sign, digits and the decimal point are kept, so "85.5%" parses as 85.5,
                // "90%" as 90.0 and "-2.5%" as -2.5.
                fun extractDouble(l: String): Double {
                val nonDigits = Regex("[^\\d.-]")
                val cleanString = l.replace(nonDigits, "")
                return cleanString.toDoubleOrNull() ?: 0.0;
            }

                fun compareVal(v1: Double, v2: Double): Int {
                    return if (v1 < v2) -1
                    else if (v1 > v2) 1
                    else 0
                }
                if (sortType  == "ASCENDING")
                    return compareVal(extractDouble(o1!!.achievement), extractDouble(o2!!.achievement))
                else
                    return compareVal(extractDouble(o2!!.achievement), extractDouble(o1!!.achievement))
            }
        })
        notifyDataSetChanged()
    }

    /**
     * salesTaxType chooses between executionInclST and executionExclST, following the same
     * ASCENDING-or-else rule as the other sorts.
     */
    fun sortExecutionValue(sortType: String, salesTaxType: String) {
        Collections.sort(analysisList, object : Comparator<ExecutionAnalysis> {
            override fun compare(o1: ExecutionAnalysis?, o2: ExecutionAnalysis?): Int {

                fun extractDouble(l: String): Double {
                val nonDigits = Regex("[^\\d.-]")
                val cleanString = l.replace(nonDigits, "")
                return cleanString.toDoubleOrNull() ?: 0.0
            }

                fun compareVal(v1: Double, v2: Double): Int {
                    return if (v1 < v2) -1
                    else if (v1 > v2) 1
                    else 0
                }
                // The percentage text goes through the same stripping as the other sorts, so
                // "9.5%" (9.5) ranks below "50%" (50).
                if (sortType  == "ASCENDING")
                    return if (salesTaxType == "Inclusive")
                        compareVal(extractDouble(o1!!.executionInclST), extractDouble(o2!!.executionInclST))
                    else
                        compareVal(extractDouble(o1!!.executionExclST), extractDouble(o2!!.executionExclST))
                else
                    return if (salesTaxType == "Inclusive")
                        compareVal(extractDouble(o2!!.executionInclST), extractDouble(o1!!.executionInclST))
                    else
                        compareVal(extractDouble(o2!!.executionExclST), extractDouble(o1!!.executionExclST))

            }
        })
        notifyDataSetChanged()
    }

    /**
     * Unlike the decimal sorts, this removes every non-digit, including the minus sign and decimal
     * point.
     */
    fun sortUniqueCustomers(sortType: String) {
        Collections.sort(analysisList, object : Comparator<ExecutionAnalysis> {
            override fun compare(o1: ExecutionAnalysis?, o2: ExecutionAnalysis?): Int {

                // "1,250" becomes 1250, "-3" becomes 3 and "2.5" becomes 25. Text with no digits
                // sorts as 0, and a digit run beyond the Int range makes toInt throw
                // NumberFormatException.
                fun extractInt(l: String): Int {
                val nonDigits = Regex("\\D")
                val cleanString = l.replace(nonDigits, "")
                return if (cleanString.isEmpty()) 0 else cleanString.toInt();
            }

                fun compareVal(v1: Int, v2: Int): Int {
                    return if (v1 < v2) -1
                    else if (v1 > v2) 1
                    else 0
                }
                // Ascending compares o1 against o2. Any other sortType swaps the arguments to sort
                // descending.
                if (sortType  == "ASCENDING")
                    return compareVal(extractInt(o1!!.uniqueCustomers), extractInt(o2!!.uniqueCustomers))
                else
                    return compareVal(extractInt(o2!!.uniqueCustomers), extractInt(o1!!.uniqueCustomers))
            }
        })
        notifyDataSetChanged()
    }

}
