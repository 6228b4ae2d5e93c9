/*
 * Shows a RecyclerView list of execution analysis rows, where every row is one of six model types:
 * company, division, category, subcategory, brand or product. All six types are bound into the
 * same row layout, which shows a name, unique customers and three values taken either with or
 * without sales tax according to each row's settingsType. The activity loads rows with
 * refreshItems, switches the tax view with setSettingsType, and selects or clears all rows with
 * selectAllItems and unSelectAllItems, which also write the global App.isAllSelected. Selection
 * lives in two places: each model's isSelected flag, and the activity's isMultiSelect flag, which
 * every row's click handler reads at tap time. A long press turns multi-select on, later taps
 * toggle rows and report through IClickListener.onCheckBoxClick, and outside multi-select a tap
 * goes to onItemClick; taps on the two text labels go to LabelClickListener.
 */
package com.zenvetec.premierpulse.view.execution_analysis.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import com.zenvetec.premierpulse.App
import com.zenvetec.premierpulse.R
import com.zenvetec.premierpulse.data.model.responses.executionCompanyAnalysis.CompanyAnalysis
import com.zenvetec.premierpulse.data.model.responses.executionCompanyAnalysis.CompanyBrand
import com.zenvetec.premierpulse.data.model.responses.executionCompanyAnalysis.CompanyCategoryAnalysis
import com.zenvetec.premierpulse.data.model.responses.executionCompanyAnalysis.CompanyDivisionAnalysis
import com.zenvetec.premierpulse.data.model.responses.executionCompanyAnalysis.CompanyProduct
import com.zenvetec.premierpulse.data.model.responses.executionCompanyAnalysis.CompanySubCategory
import com.zenvetec.premierpulse.utilities.ScalingView
import com.zenvetec.premierpulse.view.execution_analysis.ExecutionCompanyAnalysisActivity
import com.zenvetec.premierpulse.view.listener.IClickListener
import com.zenvetec.premierpulse.view.listener.LabelClickListener

/**
 * The list passed in becomes the adapter's backing list. refreshItems and removeItemAt mutate it
 * in place, so the caller's reference sees every change.
 */
class ExecutionCompanyAdapter(private var analysisList: MutableList<Any>, private val context: ExecutionCompanyAnalysisActivity?, val listener: IClickListener, private var labelClickListener: LabelClickListener) :
    RecyclerView.Adapter<ExecutionCompanyAdapter.ExecutionCompanyViewHolder>() {

    /**
     * Both fields hold the same activity under two types; the `!!` makes construction throw a
     * NullPointerException when the nullable context is null, so in practice it must be non-null.
     */
    private var myContext: AppCompatActivity = context!!
    private var activity: ExecutionCompanyAnalysisActivity = context!!

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ExecutionCompanyViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only so the layout's root params are resolved.
        val v = LayoutInflater.from(context)
            .inflate(R.layout.item_exe_company_analysis, parent, false)
        // Scaling runs once when a holder is created; recycled holders are rebound through
        // updateView without being scaled again.
        ScalingView(myContext).scaleRootView(v)
        return ExecutionCompanyViewHolder(v)
    }

    override fun getItemCount(): Int {
        return analysisList.size
    }

    override fun onBindViewHolder(holder: ExecutionCompanyViewHolder, position: Int) {
        // The adapter position is captured by the click lambdas set in updateView, so it stays
        // correct only while rows are rebound after any structural change.
        holder.updateView(analysisList[position], position, listener, labelClickListener, activity)
    }

    fun getItemAt(pos: Int): Any {
        // Returns the live element, so changes to it show on the next bind; an index outside 0
        // until size throws IndexOutOfBoundsException.
        return analysisList[pos]
    }

    /**
     * The first element decides which of the six types every element is cast to; an empty list
     * leaves the adapter empty. A mixed list fails with a ClassCastException inside the loop.
     */
    fun refreshItems(list: List<Any>, settingsType: String) {
        // The adapter is cleared before the type check, so an input whose first element is none of
        // the six types leaves the adapter empty and that input untouched.
        analysisList.clear()
        if (list.firstOrNull() is CompanyAnalysis) {
            for (item in (list as MutableList<CompanyAnalysis>)) {
                // Each row is rebuilt with the new settingsType. isSelected is not passed to the
                // constructor, so a copy takes whatever default the model class gives and not the
                // selection of the source item.
                val newItem = CompanyAnalysis(
                    item.companyCode,
                    item.companyName,
                    item.execValExclST,
                    item.bookedValExclST,
                    item.uniqueCustomers,
                    item.execValInclST,
                    item.bookedValInclST,
                    item.executionExclST,
                    item.executionInclST,
                    settingsType
                )
                analysisList.add(newItem)
            }
            // The caller's list is emptied after copying, and nothing here notifies the
            // RecyclerView, so the caller has to trigger the redraw itself.
            list.clear()
        } else if (list.firstOrNull() is CompanyDivisionAnalysis) {
            // Same copy as the company branch. The later branches differ only in the model type
            // and in which code and name fields they pass.
            for (item in (list as MutableList<CompanyDivisionAnalysis>)) {
                val newItem = CompanyDivisionAnalysis(
                    item.divisionCode,
                    item.divisionName,
                    item.execValExclST,
                    item.bookedValExclST,
                    item.uniqueCustomers,
                    item.execValInclST,
                    item.bookedValInclST,
                    item.executionExclST,
                    item.executionInclST,
                    settingsType
                )
                analysisList.add(newItem)
            }
            list.clear()
        } else if (list.firstOrNull() is CompanyCategoryAnalysis) {
            for (item in (list as MutableList<CompanyCategoryAnalysis>)) {
                val newItem = CompanyCategoryAnalysis(
                    item.categoryCode,
                    item.categoryName,
                    item.execValExclST,
                    item.bookedValExclST,
                    item.uniqueCustomers,
                    item.execValInclST,
                    item.bookedValInclST,
                    item.executionExclST,
                    item.executionInclST,
                    settingsType
                )
                analysisList.add(newItem)
            }
            list.clear()
        } else if (list.firstOrNull() is CompanySubCategory) {
            for (item in (list as MutableList<CompanySubCategory>)) {
                val newItem = CompanySubCategory(
                    item.subCategoryCode,
                    item.subCategoryName,
                    item.execValExclST,
                    item.bookedValExclST,
                    item.uniqueCustomers,
                    item.execValInclST,
                    item.bookedValInclST,
                    item.executionExclST,
                    item.executionInclST,
                    settingsType
                )
                analysisList.add(newItem)
            }
            list.clear()
        } else if (list.firstOrNull() is CompanyBrand) {
            for (item in (list as MutableList<CompanyBrand>)) {
                val newItem = CompanyBrand(
                    item.brandCode,
                    item.brandName,
                    item.execValExclST,
                    item.bookedValExclST,
                    item.uniqueCustomers,
                    item.execValInclST,
                    item.bookedValInclST,
                    item.executionExclST,
                    item.executionInclST,
                    settingsType
                )
                analysisList.add(newItem)
            }
            list.clear()
        } else if (list.firstOrNull() is CompanyProduct) {
            for (item in (list as MutableList<CompanyProduct>)) {
                val newItem = CompanyProduct(
                    item.productCode,
                    item.productName,
                    item.execValExclST,
                    item.bookedValExclST,
                    item.uniqueCustomers,
                    item.execValInclST,
                    item.bookedValInclST,
                    item.executionExclST,
                    item.executionInclST,
                    settingsType
                )
                analysisList.add(newItem)
            }
            list.clear()
        }
    }

    fun removeItemAt(pos: Int) {
        // An index outside the list throws before any notify. A full notifyDataSetChanged rebinds
        // every row, which refreshes the pos captured by each row's click handlers; after removing
        // index 2 of 5, the old row 3 is rebound as 2.
        analysisList.removeAt(pos)
        notifyDataSetChanged()
    }


    fun getItems() : List<Any>{
        // Returns the backing list itself, not a copy. Changes made through it are not announced
        // to the RecyclerView. Passing it back to refreshItems empties it at the first clear,
        // before the copy, so the adapter ends up empty.
        return analysisList
    }

    /**
     * Like refreshItems, this reads the first element to choose the cast; an empty adapter is only
     * redrawn. Unlike refreshItems, it mutates the existing objects in place and then redraws
     * every row.
     */
    fun setSettingsType(type: String){

        // settingsType is read only in updateView, so the new value shows once the rows are
        // rebound by the notify at the end.
        if(analysisList.firstOrNull() is CompanyAnalysis){
            for (item in (analysisList as MutableList<CompanyAnalysis>)) {
                item.settingsType = type

            }
        }else if(analysisList.firstOrNull() is CompanyDivisionAnalysis){
            for (item in (analysisList as MutableList<CompanyDivisionAnalysis>)) {
                item.settingsType = type

            }
        }else if(analysisList.firstOrNull() is CompanyCategoryAnalysis){
            for (item in (analysisList as MutableList<CompanyCategoryAnalysis>)) {
                item.settingsType = type
            }
        }else if(analysisList.firstOrNull() is CompanySubCategory){
            for (item in (analysisList as MutableList<CompanySubCategory>)) {
                item.settingsType = type
            }
        }else if(analysisList.firstOrNull() is CompanyBrand){
            for (item in (analysisList as MutableList<CompanyBrand>)) {
                item.settingsType = type
            }
        }else if(analysisList.firstOrNull() is CompanyProduct){
            for (item in (analysisList as MutableList<CompanyProduct>)) {
                item.settingsType = type
            }
        }
        // Runs even when the list is empty or matches no type, so the RecyclerView is always
        // redrawn.
        notifyDataSetChanged()
    }

    fun selectAllItems() {
        // pos counts every element, including any that match none of the six types, so it ends at
        // the list size; with 4 rows, the callback gets (true, 4).
        var pos = 0
        // Global flag, set before the loop; it is written here and in unSelectAllItems.
        App.isAllSelected = true
        for (item in analysisList) {

            // Company and product rows are marked selected here too, although row taps and long
            // presses never select them.
            if (item is CompanyAnalysis) {
                item.isSelected = true

            } else if (item is CompanyDivisionAnalysis) {
                item.isSelected = true
            } else if (item is CompanyCategoryAnalysis) {
                item.isSelected = true
            }
            else if (item is CompanySubCategory) {
                item.isSelected = true
            }else if (item is CompanyBrand) {
                item.isSelected = true
            }else if (item is CompanyProduct) {
                item.isSelected = true
            }
            pos+=1
        }

        // The second argument carries the total row count here, 0 from unSelectAllItems and -1
        // from single-row toggles in the holder.
        listener.onCheckBoxClick(true, pos)

        // Needed because checkbox visibility and background are only applied during binding.
        notifyDataSetChanged()
    }

    fun unSelectAllItems() {
        // Cleared before the loop, mirroring selectAllItems.
        App.isAllSelected = false
        for (item in analysisList) {

            if (item is CompanyAnalysis) {
                item.isSelected = false
            } else if (item is CompanyDivisionAnalysis) {
                item.isSelected = false
            } else if (item is CompanyCategoryAnalysis) {
                item.isSelected = false
            }else if (item is CompanySubCategory) {
                item.isSelected = false
            }else if (item is CompanyBrand) {
                item.isSelected = false
            }else if (item is CompanyProduct) {
                item.isSelected = false
            }
        }

        // Always reports 0 as the position argument, whatever the list size.
        listener.onCheckBoxClick(false, 0)
        notifyDataSetChanged()
    }


    class ExecutionCompanyViewHolder(v: View) : RecyclerView.ViewHolder(v), View.OnClickListener {
        /**
         * Root of the row layout; the holder is reused for many items as RecyclerView recycles it,
         * so every bind must rewrite all shown fields and listeners.
         */
        private var view: View = v

        override fun onClick(v: View?) {

        }

        fun updateView(obj: Any, pos: Int, listener: IClickListener, labelClickListener: LabelClickListener, activity: ExecutionCompanyAnalysisActivity) {

            // Each branch writes the name, customers, checkbox, background and all three values,
            // so a recycled row keeps nothing from its previous item. An object of none of the six
            // types leaves the old texts in place but still gets new listeners.
            if(obj is CompanyAnalysis){
                view.findViewById<TextView>(R.id.tv_name).setText(obj.companyName)
                view.findViewById<TextView>(R.id.tv_unique_customers_value).setText(obj.uniqueCustomers)

                // Company rows always bind unchecked, while checkbox visibility still follows
                // isSelected. In multi-select, a tap on such a row finds the box unchecked and is
                // excluded from the selecting branch, so nothing changes.
                view.findViewById<CheckBox>(R.id.checkBox_analysis).isChecked = false

                // Selected rows show the checkbox on a light grey background; unselected rows hide
                // it and turn white.
                if (obj.isSelected) {
                    view.findViewById<CheckBox>(R.id.checkBox_analysis).visibility = View.VISIBLE
                    view.findViewById<LinearLayout>(R.id.ll_item_view).setBackgroundColor(Color.parseColor("#f2f2f2"))
                } else {
                    view.findViewById<CheckBox>(R.id.checkBox_analysis).visibility = View.GONE
                    view.findViewById<LinearLayout>(R.id.ll_item_view).setBackgroundColor(Color.WHITE)
                }

                // The match is exact and case-sensitive; any other value shows the
                // exclusive-of-tax title and values.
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

            }else if(obj is CompanyDivisionAnalysis){

                // Same layout as the company branch, except that the checkbox state follows
                // isSelected; the category, subcategory, brand and product branches below repeat
                // this pattern with their own name field.
                view.findViewById<TextView>(R.id.tv_name).setText(obj.divisionName)
                view.findViewById<TextView>(R.id.tv_unique_customers_value).setText(obj.uniqueCustomers)

                view.findViewById<CheckBox>(R.id.checkBox_analysis).isChecked = obj.isSelected


                if (obj.isSelected) {
                    view.findViewById<CheckBox>(R.id.checkBox_analysis).visibility = View.VISIBLE
                    view.findViewById<LinearLayout>(R.id.ll_item_view).setBackgroundColor(Color.parseColor("#f2f2f2"))
                } else {
                    view.findViewById<CheckBox>(R.id.checkBox_analysis).visibility = View.GONE
                    view.findViewById<LinearLayout>(R.id.ll_item_view).setBackgroundColor(Color.WHITE)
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
            else if(obj is CompanyCategoryAnalysis){

                view.findViewById<TextView>(R.id.tv_name).setText(obj.categoryName)
                view.findViewById<TextView>(R.id.tv_unique_customers_value).setText(obj.uniqueCustomers)

                view.findViewById<CheckBox>(R.id.checkBox_analysis).isChecked = obj.isSelected


                if (obj.isSelected) {
                    view.findViewById<CheckBox>(R.id.checkBox_analysis).visibility = View.VISIBLE
                    view.findViewById<LinearLayout>(R.id.ll_item_view).setBackgroundColor(Color.parseColor("#f2f2f2"))
                } else {
                    view.findViewById<CheckBox>(R.id.checkBox_analysis).visibility = View.GONE
                    view.findViewById<LinearLayout>(R.id.ll_item_view).setBackgroundColor(Color.WHITE)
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
            else if(obj is CompanySubCategory){

                view.findViewById<TextView>(R.id.tv_name).setText(obj.subCategoryName)
                view.findViewById<TextView>(R.id.tv_unique_customers_value).setText(obj.uniqueCustomers)

                view.findViewById<CheckBox>(R.id.checkBox_analysis).isChecked = obj.isSelected


                if (obj.isSelected) {
                    view.findViewById<CheckBox>(R.id.checkBox_analysis).visibility = View.VISIBLE
                    view.findViewById<LinearLayout>(R.id.ll_item_view).setBackgroundColor(Color.parseColor("#f2f2f2"))
                } else {
                    view.findViewById<CheckBox>(R.id.checkBox_analysis).visibility = View.GONE
                    view.findViewById<LinearLayout>(R.id.ll_item_view).setBackgroundColor(Color.WHITE)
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
            }else if(obj is CompanyBrand){

                view.findViewById<TextView>(R.id.tv_name).setText(obj.brandName)
                view.findViewById<TextView>(R.id.tv_unique_customers_value).setText(obj.uniqueCustomers)

                // Brand rows bind like division rows, with the checked state copied from
                // isSelected.
                view.findViewById<CheckBox>(R.id.checkBox_analysis).isChecked = obj.isSelected
                if (obj.isSelected) {
                    view.findViewById<CheckBox>(R.id.checkBox_analysis).visibility = View.VISIBLE
                    view.findViewById<LinearLayout>(R.id.ll_item_view).setBackgroundColor(Color.parseColor("#f2f2f2"))
                } else {
                    view.findViewById<CheckBox>(R.id.checkBox_analysis).visibility = View.GONE
                    view.findViewById<LinearLayout>(R.id.ll_item_view).setBackgroundColor(Color.WHITE)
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

            }else if(obj is CompanyProduct){

                view.findViewById<TextView>(R.id.tv_name).setText(obj.productName)
                view.findViewById<TextView>(R.id.tv_unique_customers_value).setText(obj.uniqueCustomers)

                // Product rows take their checked state from isSelected, but the tap and
                // long-press handlers never set it to true.
                view.findViewById<CheckBox>(R.id.checkBox_analysis).isChecked = obj.isSelected
                if (obj.isSelected) {
                    view.findViewById<CheckBox>(R.id.checkBox_analysis).visibility = View.VISIBLE
                    view.findViewById<LinearLayout>(R.id.ll_item_view).setBackgroundColor(Color.parseColor("#f2f2f2"))
                } else {
                    view.findViewById<CheckBox>(R.id.checkBox_analysis).visibility = View.GONE
                    view.findViewById<LinearLayout>(R.id.ll_item_view).setBackgroundColor(Color.WHITE)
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

            // The listener is replaced on every bind, so the lambda captures the item and position
            // currently bound, not those of an earlier item recycled into this holder. It reads
            // activity.isMultiSelect at tap time, so a long press on any row changes what taps on
            // all rows do.
            this.view.setOnClickListener {

                if (activity.isMultiSelect) {

                    // The checkbox state, not the model flag, decides the direction of the toggle;
                    // the two agree after binding except on company rows.
                    if (view.findViewById<CheckBox>(R.id.checkBox_analysis).isChecked) {
                        view.findViewById<CheckBox>(R.id.checkBox_analysis).visibility = View.GONE
                        view.findViewById<CheckBox>(R.id.checkBox_analysis).isChecked = false
                        view.findViewById<LinearLayout>(R.id.ll_item_view).setBackgroundColor(
                            Color.WHITE
                        )
                        if(obj is CompanyAnalysis){
                            // The model flag is updated along with the views so the choice
                            // survives the next rebind and refreshItems-free redraws such as
                            // setSettingsType.
                            obj.isSelected = false
                        }else if(obj is CompanyDivisionAnalysis){
                            obj.isSelected = false
                        }else if(obj is CompanyCategoryAnalysis){
                            obj.isSelected = false
                        }else if(obj is CompanySubCategory){
                            obj.isSelected = false
                        }else if(obj is CompanyBrand){
                            obj.isSelected = false
                        }else if(obj is CompanyProduct){
                            obj.isSelected = false
                        }

                        // -1 marks a single-row toggle, as opposed to the counts sent by the
                        // select-all methods.
                        listener.onCheckBoxClick(false, -1)
                    } else if (!view.findViewById<CheckBox>(R.id.checkBox_analysis).isChecked && obj !is CompanyAnalysis && obj !is CompanyProduct) {
                        view.findViewById<CheckBox>(R.id.checkBox_analysis).visibility =
                            View.VISIBLE
                        view.findViewById<CheckBox>(R.id.checkBox_analysis).isChecked = true
                        view.findViewById<LinearLayout>(R.id.ll_item_view).setBackgroundColor(
                            Color.parseColor(
                                "#f2f2f2"
                            )
                        )
                        // Only the four types admitted by the condition above are listed here,
                        // which leaves company and product rows unselected.
                        if(obj is CompanyDivisionAnalysis){
                            obj.isSelected = true
                        }else if(obj is CompanyCategoryAnalysis){
                            obj.isSelected = true
                        }else if(obj is CompanySubCategory){
                            obj.isSelected = true
                        }else if(obj is CompanyBrand){
                            obj.isSelected = true
                        }

                        listener.onCheckBoxClick(true, -1)

                    }

                } else {
                    // The flag is already false in this branch, so the assignment leaves it
                    // unchanged. The row tap is forwarded with the bound position and the row's
                    // root view, since `view` here is the holder field and not the lambda's
                    // argument.
                    activity.isMultiSelect = false
                    listener.onItemClick(pos, view)
                }

            }

            this.view.setOnLongClickListener {

                // company and product rows cannot start multi-select
                if( obj is CompanyAnalysis || obj is CompanyProduct ){
                    // Returning false leaves the long press unconsumed, so the framework can still
                    // deliver an ordinary click when the finger is lifted.
                    return@setOnLongClickListener false

                }

                // Starting multi-select here changes what later taps on every row do, because all
                // click handlers read this shared activity flag. The row is counted only when it
                // was not selected already.
                val wasChecked = view.findViewById<CheckBox>(R.id.checkBox_analysis).isChecked
                activity.isMultiSelect = true
                view.findViewById<CheckBox>(R.id.checkBox_analysis).visibility = View.VISIBLE
                view.findViewById<CheckBox>(R.id.checkBox_analysis).isChecked = true
                view.findViewById<LinearLayout>(R.id.ll_item_view).setBackgroundColor(Color.parseColor("#f2f2f2"))
                if(obj is CompanyDivisionAnalysis){
                    obj.isSelected = true
                }else if(obj is CompanyCategoryAnalysis){
                    obj.isSelected = true
                }else if(obj is CompanySubCategory){
                    obj.isSelected = true
                }else if(obj is CompanyBrand){
                    obj.isSelected = true
                }
                if (!wasChecked) listener.onCheckBoxClick(true, -1)
                // Returning true consumes the long press so no click follows on release; without
                // it, the click handler would find multi-select on and the box checked, and would
                // unselect the row at once.
                true
            }


            // Label taps do not consult isMultiSelect; they report the bound position, the tapped
            // label view and a fixed action string.
            view.findViewById<TextView>(R.id.tv_get_branches).setOnClickListener {

                labelClickListener.onItemLabelClick(pos, it, "Get Branches")
            }

            view.findViewById<TextView>(R.id.tv_getChannels).setOnClickListener {
                // Both labels go to the same callback, and the fixed strings, "Get Branches" and
                // the singular "Get Channel", together with the tapped view, are what set them
                // apart.
                labelClickListener.onItemLabelClick(pos, it, "Get Channel")
            }

        }


    }
}
