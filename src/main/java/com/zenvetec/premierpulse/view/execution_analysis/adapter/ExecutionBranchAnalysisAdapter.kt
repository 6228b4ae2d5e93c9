/*
 * Binds a list of Region, Zone, City or Branch rows to items built from one layout, showing each
 * row's name, unique customers and booked, executed and execution values in either the inclusive
 * or the exclusive sales-tax form. Each row's isSelected flag, the checkbox and the activity's
 * isMultiSelect flag together hold the selection state. The view holder's click and long-click
 * handlers change that state and report each change through IClickListener.onCheckBoxClick, while
 * plain clicks go to onItemClick and two labels go to LabelClickListener. refreshItems,
 * setSettingsType, selectAllItems and unSelectAllItems work on the whole list, and the first three
 * pick their branch from the type of the first element, so the list is expected to hold one row
 * type at a time.
 */
package com.zenvetec.premierpulse.view.execution_analysis.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.zenvetec.premierpulse.App
import com.zenvetec.premierpulse.R
import com.zenvetec.premierpulse.data.model.responses.executionBranchAnalysis.Branch
import com.zenvetec.premierpulse.data.model.responses.executionBranchAnalysis.City
import com.zenvetec.premierpulse.data.model.responses.executionBranchAnalysis.Region
import com.zenvetec.premierpulse.data.model.responses.executionBranchAnalysis.Zone
import com.zenvetec.premierpulse.utilities.ScalingView
import com.zenvetec.premierpulse.view.execution_analysis.ExecutionBranchAnalysisActivity
import com.zenvetec.premierpulse.view.listener.IClickListener
import com.zenvetec.premierpulse.view.listener.LabelClickListener

/**
 * The adapter keeps the passed list itself rather than a copy, so getItems and the caller's own
 * reference both reach the same rows the adapter draws from.
 */
class ExecutionBranchAnalysisAdapter(
    private var analysisList: MutableList<Any>,
    private val context: ExecutionBranchAnalysisActivity?,
    val listener: IClickListener,
    private var labelClickListener: LabelClickListener
) : RecyclerView.Adapter<ExecutionBranchAnalysisAdapter.ExecutionBranchViewHolder>() {
    /**
     * The non-null assertion makes construction fail at once if no activity is given.
     */
    private var activity: ExecutionBranchAnalysisActivity = context!!

    /**
     * All of the holder's behaviour comes from updateView, which rebinds the content and every
     * listener on each bind; the onClick override is never the handler in use, because updateView
     * replaces it with its own lambdas.
     */
    class ExecutionBranchViewHolder(v: View) : RecyclerView.ViewHolder(v),
        View.OnClickListener {
        /**
         * Root of the inflated item layout; every child lookup in updateView goes through it.
         */
        private var view: View = v
        override fun onClick(v: View) {
        }

        /**
         * Runs on every bind, including for recycled holders, so it must set every visual property
         * that differs between rows. The click lambdas it installs capture obj and pos from this
         * bind, so they stay correct only until the next rebind.
         */
        fun updateView(
            obj: Any,
            pos: Int,
            listener: IClickListener,
            labelClickListener: LabelClickListener,
            activity: ExecutionBranchAnalysisActivity
        ) {

            if (obj is Region) {
                view.findViewById<TextView>(R.id.tv_name).text = obj.region
                view.findViewById<TextView>(R.id.tv_unique_customers_value).text =
                    obj.uniqueCustomers
                view.findViewById<CheckBox>(R.id.checkBox).isChecked = obj.isSelected
                // Both branches set the checkbox visibility and the background, so a recycled view
                // never keeps another row's selected look. An unselected row hides its checkbox on
                // white, and a selected row shows it checked on the #f2f2f2 background.
                if (!obj.isSelected) {
                    view.findViewById<CheckBox>(R.id.checkBox).visibility = View.GONE
                    view.findViewById<LinearLayout>(R.id.ll_item_view)
                        .setBackgroundColor(Color.WHITE)

                } else {
                    view.findViewById<CheckBox>(R.id.checkBox).visibility = View.VISIBLE
                    view.findViewById<LinearLayout>(R.id.ll_item_view)
                        .setBackgroundColor(Color.parseColor("#f2f2f2"))
                }

                // Only the exact string "Inclusive" picks the inclusive fields. Any other value,
                // including a different case or an unset type, falls to the exclusive title and
                // fields.
                if (obj.settingsType == "Inclusive") {
                    view.findViewById<TextView>(R.id.tv_sales_tax_title).text =
                        "Total Sales Tax - Inclusive"
                    view.findViewById<TextView>(R.id.tv_booked_value).text =
                        obj.bookedValInclST

                    view.findViewById<TextView>(R.id.tv_exec_value).text =
                        obj.execValInclST

                    view.findViewById<TextView>(R.id.tv_execution_value).text =
                        obj.executionInclST
                } else {
                    view.findViewById<TextView>(R.id.tv_sales_tax_title).text =
                        "Total Sales Tax - Exclusive"
                    view.findViewById<TextView>(R.id.tv_booked_value).text =
                        obj.bookedValExclST

                    view.findViewById<TextView>(R.id.tv_exec_value).text =
                        obj.execValExclST

                    view.findViewById<TextView>(R.id.tv_execution_value).text =
                        obj.executionExclST
                }


            } else if (obj is Zone) {
                // Same steps as the Region branch, with the name taken from zone.
                view.findViewById<TextView>(R.id.tv_name).text = obj.zone
                view.findViewById<TextView>(R.id.tv_unique_customers_value).text =
                    obj.uniqueCustomers
                view.findViewById<CheckBox>(R.id.checkBox).isChecked = obj.isSelected
                if (!obj.isSelected) {

                    view.findViewById<CheckBox>(R.id.checkBox).visibility = View.GONE
                    view.findViewById<LinearLayout>(R.id.ll_item_view)
                        .setBackgroundColor(Color.WHITE)
                } else {
                    view.findViewById<CheckBox>(R.id.checkBox).visibility = View.VISIBLE
                    view.findViewById<LinearLayout>(R.id.ll_item_view)
                        .setBackgroundColor(Color.parseColor("#f2f2f2"))
                }

                if (obj.settingsType == "Inclusive") {
                    view.findViewById<TextView>(R.id.tv_sales_tax_title).text =
                        "Total Sales Tax - Inclusive"
                    view.findViewById<TextView>(R.id.tv_booked_value).text =
                        obj.bookedValInclST

                    view.findViewById<TextView>(R.id.tv_exec_value).text =
                        obj.execValInclST

                    view.findViewById<TextView>(R.id.tv_execution_value).text =
                        obj.executionInclST
                } else {
                    view.findViewById<TextView>(R.id.tv_sales_tax_title).text =
                        "Total Sales Tax - Exclusive"
                    view.findViewById<TextView>(R.id.tv_booked_value).text =
                        obj.bookedValExclST

                    view.findViewById<TextView>(R.id.tv_exec_value).text =
                        obj.execValExclST

                    view.findViewById<TextView>(R.id.tv_execution_value).text =
                        obj.executionExclST
                }

            } else if (obj is City) {
                // Same steps as the Region branch, with the name taken from city.
                view.findViewById<TextView>(R.id.tv_name).text = obj.city
                view.findViewById<TextView>(R.id.tv_unique_customers_value).text =
                    obj.uniqueCustomers
                view.findViewById<CheckBox>(R.id.checkBox).isChecked = obj.isSelected
                if (!obj.isSelected) {
                    view.findViewById<CheckBox>(R.id.checkBox).visibility = View.GONE
                    view.findViewById<LinearLayout>(R.id.ll_item_view)
                        .setBackgroundColor(Color.WHITE)
                } else {
                    view.findViewById<CheckBox>(R.id.checkBox).visibility = View.VISIBLE
                    view.findViewById<LinearLayout>(R.id.ll_item_view)
                        .setBackgroundColor(Color.parseColor("#f2f2f2"))
                }

                if (obj.settingsType == "Inclusive") {
                    view.findViewById<TextView>(R.id.tv_sales_tax_title).text =
                        "Total Sales Tax - Inclusive"
                    view.findViewById<TextView>(R.id.tv_booked_value).text =
                        obj.bookedValInclST

                    view.findViewById<TextView>(R.id.tv_exec_value).text =
                        obj.execValInclST

                    view.findViewById<TextView>(R.id.tv_execution_value).text =
                        obj.executionInclST
                } else {
                    view.findViewById<TextView>(R.id.tv_sales_tax_title).text =
                        "Total Sales Tax - Exclusive"
                    view.findViewById<TextView>(R.id.tv_booked_value).text =
                        obj.bookedValExclST

                    view.findViewById<TextView>(R.id.tv_exec_value).text =
                        obj.execValExclST

                    view.findViewById<TextView>(R.id.tv_execution_value).text =
                        obj.executionExclST
                }

            } else if (obj is Branch) {
                // Same steps as the Region branch, with the name taken from branchName.
                view.findViewById<TextView>(R.id.tv_name).text = obj.branchName
                view.findViewById<TextView>(R.id.tv_unique_customers_value).text =
                    obj.uniqueCustomers
                view.findViewById<CheckBox>(R.id.checkBox).isChecked = obj.isSelected
                if (!obj.isSelected) {
                    view.findViewById<CheckBox>(R.id.checkBox).visibility = View.GONE
                    view.findViewById<LinearLayout>(R.id.ll_item_view)
                        .setBackgroundColor(Color.WHITE)
                } else {
                    view.findViewById<CheckBox>(R.id.checkBox).visibility = View.VISIBLE
                    view.findViewById<LinearLayout>(R.id.ll_item_view)
                        .setBackgroundColor(Color.parseColor("#f2f2f2"))
                }

                if (obj.settingsType == "Inclusive") {
                    view.findViewById<TextView>(R.id.tv_sales_tax_title).text =
                        "Total Sales Tax - Inclusive"
                    view.findViewById<TextView>(R.id.tv_booked_value).text =
                        obj.bookedValInclST

                    view.findViewById<TextView>(R.id.tv_exec_value).text =
                        obj.execValInclST

                    view.findViewById<TextView>(R.id.tv_execution_value).text =
                        obj.executionInclST
                } else {
                    view.findViewById<TextView>(R.id.tv_sales_tax_title).text =
                        "Total Sales Tax - Exclusive"
                    view.findViewById<TextView>(R.id.tv_booked_value).text =
                        obj.bookedValExclST

                    view.findViewById<TextView>(R.id.tv_exec_value).text =
                        obj.execValExclST

                    view.findViewById<TextView>(R.id.tv_execution_value).text =
                        obj.executionExclST
                }

            }

            view.setOnClickListener {

                //in multi-select mode a click toggles the item's selection (a branch can only be unselected)
                //otherwise the click is passed on to the listener
                if (activity.isMultiSelect) {
                    // The checkbox state is read here instead of obj.isSelected. The two agree
                    // because the bind copies isSelected into the checkbox, and every handler
                    // below updates both together.
                    if (view.findViewById<CheckBox>(R.id.checkBox).isChecked) {
                        view.findViewById<CheckBox>(R.id.checkBox).visibility = View.GONE
                        view.findViewById<CheckBox>(R.id.checkBox).isChecked = false
                        view.findViewById<LinearLayout>(R.id.ll_item_view)
                            .setBackgroundColor(Color.WHITE)
                        when (obj) {
                            is Region -> {
                                obj.isSelected = false
                            }

                            is Zone -> {
                                obj.isSelected = false
                            }

                            is City -> {
                                obj.isSelected = false
                            }

                            is Branch -> {
                                obj.isSelected = false
                            }
                        }
                        // Single toggles pass -1 as the count. selectAllItems passes the list size
                        // and unSelectAllItems passes 0, so the listener can tell a single toggle
                        // from a bulk change.
                        listener.onCheckBoxClick(false, -1)

                    } else if (!view.findViewById<CheckBox>(R.id.checkBox).isChecked) {
                        // A Branch row can't be selected by click, and a long press on one is
                        // ignored below, so a branch becomes selected only through selectAllItems.
                        // For example, after select-all, a click unchecks the branch, but a second
                        // click does nothing.
                        if (obj !is Branch) {
                            view.findViewById<CheckBox>(R.id.checkBox).visibility = View.VISIBLE
                            view.findViewById<CheckBox>(R.id.checkBox).isChecked = true
                            view.findViewById<LinearLayout>(R.id.ll_item_view)
                                .setBackgroundColor(Color.parseColor("#f2f2f2"))
                            when (obj) {
                                is Region -> {
                                    obj.isSelected = true
                                }

                                is Zone -> {
                                    obj.isSelected = true
                                }

                                is City -> {
                                    obj.isSelected = true
                                }
                            }
                            listener.onCheckBoxClick(true, -1)
                        }
                    }

                } else {
                    activity.isMultiSelect = false
                    // pos is the position from the last bind, which stays valid because
                    // removeItemAt rebinds every row.
                    listener.onItemClick(pos, view)
                }
            }

            view.setOnLongClickListener {
                if (obj is Branch) {
                    // Returning false leaves the long press unconsumed, so a Branch row never
                    // enters multi-select this way.
                    return@setOnLongClickListener false
                } else {
                    // A long press on any other item turns on multi-select and selects that item
                    // in one step, so later clicks toggle instead of opening it. The listener
                    // counts it only when it was not selected already.
                    val wasChecked = view.findViewById<CheckBox>(R.id.checkBox).isChecked
                    activity.isMultiSelect = true
                    view.findViewById<CheckBox>(R.id.checkBox).visibility = View.VISIBLE
                    view.findViewById<CheckBox>(R.id.checkBox).isChecked = true
                    view.findViewById<LinearLayout>(R.id.ll_item_view)
                        .setBackgroundColor(Color.parseColor("#f2f2f2"))
                    when (obj) {
                        is Region -> {
                            obj.isSelected = true
                        }

                        is Zone -> {
                            obj.isSelected = true
                        }

                        is City -> {
                            obj.isSelected = true
                        }
                    }
                    if (!wasChecked) listener.onCheckBoxClick(true, -1)
                }
                // Consuming the long press stops Android from also delivering a click for the same
                // touch, which would otherwise toggle the row straight back off in multi-select
                // mode.
                true
            }

            // The two label taps work whether or not multi-select is on. They pass the bound
            // position, the tapped view and a fixed action string that the label listener tells
            // apart.
            view.findViewById<TextView>(R.id.tv_get_companies).setOnClickListener {
                labelClickListener.onItemLabelClick(pos, it, "Get Company")
            }
            view.findViewById<TextView>(R.id.tv_get_channels).setOnClickListener {
                labelClickListener.onItemLabelClick(pos, it, "Get Channel")
            }
        }
    }


    /**
     * Every row uses the same layout whatever its type, since updateView fills in the
     * type-specific fields. Each new view goes through ScalingView's scaleRootView before it's
     * wrapped in a holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ExecutionBranchViewHolder {
        var view =
            LayoutInflater.from(context).inflate(R.layout.item_exe_branch_analysis, parent, false)
        ScalingView(context).scaleRootView(view)
        return ExecutionBranchViewHolder(view)
    }

    override fun onBindViewHolder(holder: ExecutionBranchViewHolder, position: Int) {
        // The non-null activity is passed here, not the nullable context, because the handlers
        // read and write its isMultiSelect flag.
        holder.updateView(
            analysisList[position],
            position,
            listener,
            labelClickListener,
            activity
        )

    }

    override fun getItemCount(): Int {
        return analysisList.size
    }

    fun getItemAt(pos: Int): Any {
        // Throws IndexOutOfBoundsException for a position outside 0 until getItemCount().
        return analysisList[pos]
    }

    /**
     * Replaces the contents with new copies of the given rows. Each copy gets the given
     * settingsType and isSelected false, so selections from the previous load are dropped. This
     * method calls no notify method itself. The passed list is emptied once it has been copied, so
     * it must be mutable and the caller can't reuse its contents.
     */
    fun refreshItems(list: List<Any>, settingsType: String) {
        analysisList.clear()
        // An empty list makes firstOrNull return null, so no branch matches and the adapter is
        // left empty, with the input list untouched.
        when (list.firstOrNull()) {
            is Region -> {
                (list as MutableList<Region>).apply {
                    for (i in this) {
                        // A new object is built instead of reusing i, because the source list is
                        // cleared right after the loop and the copy must not share selection state
                        // with the caller's objects.
                        val region = Region(
                            region = i.region,
                            execValExclST = i.execValExclST,
                            bookedValExclST = i.bookedValExclST,
                            uniqueCustomers = i.uniqueCustomers,
                            invoices = i.invoices,
                            execValInclST = i.execValInclST,
                            bookedValInclST = i.bookedValInclST,
                            executionExclST = i.executionExclST,
                            executionInclST = i.executionInclST,
                            settingsType = settingsType,
                            isSelected = false
                        )
                        analysisList.add(region)
                    }
                }.clear()
            }

            is Zone -> {
                (list as MutableList<Zone>).apply {
                    for (i in this) {
                        val zone = Zone(
                            zone = i.zone,
                            execValExclST = i.execValExclST,
                            bookedValExclST = i.bookedValExclST,
                            uniqueCustomers = i.uniqueCustomers,
                            invoices = i.invoices,
                            execValInclST = i.execValInclST,
                            bookedValInclST = i.bookedValInclST,
                            executionExclST = i.executionExclST,
                            executionInclST = i.executionInclST,
                            settingsType = settingsType,
                            isSelected = false
                        )
                        analysisList.add(zone)
                    }
                }.clear()
            }

            is City -> {
                (list as MutableList<City>).apply {
                    for (i in this) {
                        val city = City(
                            city = i.city,
                            execValExclST = i.execValExclST,
                            bookedValExclST = i.bookedValExclST,
                            uniqueCustomers = i.uniqueCustomers,
                            invoices = i.invoices,
                            execValInclST = i.execValInclST,
                            bookedValInclST = i.bookedValInclST,
                            executionExclST = i.executionExclST,
                            executionInclST = i.executionInclST,
                            settingsType = settingsType,
                            isSelected = false
                        )
                        analysisList.add(city)
                    }
                }.clear()
            }

            is Branch -> {
                (list as MutableList<Branch>).apply {
                    for (i in this) {
                        // Branch is the only type whose copy also carries a code, branchCode,
                        // alongside the name.
                        val branch = Branch(
                            branchName = i.branchName,
                            branchCode = i.branchCode,
                            execValExclST = i.execValExclST,
                            bookedValExclST = i.bookedValExclST,
                            uniqueCustomers = i.uniqueCustomers,
                            invoices = i.invoices,
                            execValInclST = i.execValInclST,
                            bookedValInclST = i.bookedValInclST,
                            executionExclST = i.executionExclST,
                            executionInclST = i.executionInclST,
                            settingsType = settingsType,
                            isSelected = false

                        )
                        analysisList.add(branch)

                    }
                }.clear()
            }
        }

    }

    fun removeItemAt(pos: Int) {
        // A full notifyDataSetChanged is used, so every visible holder rebinds and picks up its
        // shifted position. Without it, a click on a row below pos would report its old index.
        analysisList.removeAt(pos)
        notifyDataSetChanged()
    }

    fun getItems(): MutableList<Any> {
        // Returns the live backing list, not a copy. Changes made through it reach the adapter's
        // data but don't notify the RecyclerView.
        return analysisList
    }

    /**
     * Changes the tax mode of every row in place, keeping each row's selection. It then rebinds
     * all rows so the titles and values switch between inclusive and exclusive. On an empty list
     * nothing is changed, but the notify still runs.
     */
    fun setSettingsType(type: String) {
        when (analysisList.firstOrNull()) {
            is Region -> {
                analysisList.apply {
                    // The type check covers only the first element; the cast lets the loop assign
                    // settingsType to each row as that type.
                    for (i in this as MutableList<Region>) {
                        i.settingsType = type
                    }
                }
            }

            is Zone -> {
                analysisList.apply {
                    for (i in this as MutableList<Zone>) {
                        i.settingsType = type
                    }
                }
            }

            is City -> {
                analysisList.apply {
                    for (i in this as MutableList<City>) {
                        i.settingsType = type
                    }
                }
            }

            is Branch -> {
                analysisList.apply {
                    for (i in this as MutableList<Branch>) {
                        i.settingsType = type
                    }
                }
            }
        }
        notifyDataSetChanged()
    }

    fun selectAllItems() {
        var count = 0
        // The App-wide isAllSelected flag is set before the rows change, so it already reads true
        // when the listener is called below.
        App.isAllSelected = true
        analysisList.apply {
            for (i in this) {
                when (i) {
                    is Region -> {
                        i.isSelected = true
                    }

                    is Zone -> {
                        i.isSelected = true
                    }

                    is City -> {
                        i.isSelected = true
                    }

                    is Branch -> {
                        i.isSelected = true
                    }
                }
                // The count goes up for every element, including one that matches no branch of the
                // when, so it always equals the list size. For example, five zones end in
                // onCheckBoxClick(true, 5).
                count++
            }
        }
        // The listener is told before the rebind, with the bulk count in place of the -1 used for
        // single toggles.
        listener.onCheckBoxClick(true, count)
        notifyDataSetChanged()
    }

    /**
     * Clears every row's selection and the App-wide isAllSelected flag. It doesn't turn off the
     * activity's isMultiSelect, so later clicks still toggle rows until something else resets that
     * flag.
     */
    fun unSelectAllItems() {
        App.isAllSelected = false
        analysisList.apply {
            for (i in this) {
                when (i) {
                    is Region -> {
                        i.isSelected = false
                    }

                    is Zone -> {
                        i.isSelected = false
                    }

                    is City -> {
                        i.isSelected = false
                    }

                    is Branch -> {
                        i.isSelected = false
                    }
                }
            }
        }
        // A count of 0 tells the listener that nothing is selected any more, whatever the list
        // size.
        listener.onCheckBoxClick(false, 0)
        // The rebind runs each row's unselected branch in updateView, which hides every checkbox
        // and resets each background to white.
        notifyDataSetChanged()

    }
}
