/*
 * Shows one level of a sales hierarchy (companies, divisions, categories, brands or items) as
 * RecyclerView rows, each with a name and code label, a sales value and a total quantity. The
 * adapter keeps the list it was given and changes that same list in place: sortName and
 * sortSalesTax reorder it with a comparator picked by selectedItemType, and removeItemAt deletes
 * from it. Each of these calls ends with notifyDataSetChanged so every visible row is rebound.
 * When a row is bound, the view holder picks the fields by runtime type, shows only the tax column
 * that matches App.SALES_TAX_TYPE, and sends clicks to the listener with the row's position.
 */
package com.zenvetec.premierpulse.view.execution_analysis.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.zenvetec.premierpulse.App
import com.zenvetec.premierpulse.R
import com.zenvetec.premierpulse.data.model.Brand
import com.zenvetec.premierpulse.data.model.Division
import com.zenvetec.premierpulse.data.model.ExecutionCategory
import com.zenvetec.premierpulse.data.model.ExecutionItem
import com.zenvetec.premierpulse.data.model.ExecutionItemCompany
import com.zenvetec.premierpulse.utilities.ScalingView
import com.zenvetec.premierpulse.view.listener.IClickListener
import kotlinx.android.synthetic.main.item_customer_company_items.view.*
import java.util.Collections

/**
 * Expects every element of analysisList to be one of the five model types, and all elements to
 * share one type whenever a sort is run for that type.
 */
class ItemHierarchyAdapter(
    private var analysisList: MutableList<Any>,
    private val context: AppCompatActivity?,
    private val listener: IClickListener
) :
    RecyclerView.Adapter<ItemHierarchyAdapter.ItemHierarchyViewHolder>() {
    private var myContext: AppCompatActivity

    init {
        // A null context fails here with a NullPointerException, so although the parameter is
        // nullable, a caller must always pass an activity.
        myContext = context!!
    }

    fun getListener():IClickListener {
        return listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHierarchyViewHolder {
        // Inflating against the parent with attachToRoot false lets the row take the parent's
        // layout params while RecyclerView does the attaching itself.
        val v = LayoutInflater.from(context).inflate(R.layout.item_customer_company_items, parent, false)
        // Each newly created row view goes through ScalingView once, before it is wrapped in a
        // holder; recycled rows are not scaled again.
        ScalingView(context).scaleRootView(v)
        return ItemHierarchyViewHolder(v)
    }

    override fun getItemCount(): Int {
        return analysisList.size
    }

    override fun onBindViewHolder(holder: ItemHierarchyViewHolder, position: Int) {
        // The position given to the holder is the one at bind time, and the click listener uses it
        // later.
        holder.updateView(analysisList[position], position, listener)
    }

    /**
     * Returns the element at the same index the click listener reports; an index outside the list
     * throws IndexOutOfBoundsException.
     */
    fun getItemAt(pos: Int): Any {
        return analysisList[pos]
    }

    /**
     * Removes from the shared list, then rebinds every row so the positions held by the click
     * listeners match the shortened list.
     */
    fun removeItemAt(pos: Int) {
        analysisList.removeAt(pos)
        notifyDataSetChanged()
    }

    /**
     * Returns the live list rather than a copy, so changes the caller makes show only after the
     * adapter is notified.
     */
    fun getItems(): MutableList<Any> {
        return analysisList
    }

    /**
     * Any sortType other than "ASCENDING" sorts descending, and the comparison ignores case, so
     * ascending puts "apple" before "Banana". Names must not be null because of the !! checks, and
     * an unknown selectedItemType leaves the order as it was.
     */
    fun sortName(sortType: String, selectedItemType: String) {
        when (selectedItemType) {
            "ITEM" -> {
                // The cast to Comparator<Any> is unchecked, so an element of another type causes a
                // ClassCastException only when the comparator touches it during the sort.
                Collections.sort(analysisList, Comparator<ExecutionItem> { o1, o2 ->
                    if (sortType == "ASCENDING") {
                        o1.itemName!!.compareTo(o2.itemName!!, ignoreCase = true)
                    } else {
                        // Swapping the operands reverses the order without a separate reverse
                        // pass.
                        return@Comparator o2.itemName!!.compareTo(o1.itemName!!, ignoreCase = true)
                    }
                } as Comparator<Any>)
            }
            "BRAND" -> {
                Collections.sort(analysisList, Comparator<Brand> { o1, o2 ->
                    if (sortType == "ASCENDING") {
                        o1.brandName!!.compareTo(o2.brandName!!, ignoreCase = true)
                    } else {
                        return@Comparator o2.brandName!!.compareTo(o1.brandName!!, ignoreCase = true)
                    }
                } as Comparator<Any>)
            }
            "CATEGORY" -> {
                Collections.sort(analysisList, Comparator<ExecutionCategory> { o1, o2 ->
                    if (sortType == "ASCENDING") {
                        o1.categoryName!!.compareTo(o2.categoryName!!, ignoreCase = true)
                    } else {
                        return@Comparator o2.categoryName!!.compareTo(o1.categoryName!!, ignoreCase = true)
                    }
                } as Comparator<Any>)
            }
            "DIVISION" -> {
                Collections.sort(analysisList, Comparator<Division> { o1, o2 ->
                    if (sortType == "ASCENDING") {
                        o1.divisionName!!.compareTo(o2.divisionName!!, ignoreCase = true)
                    } else {
                        return@Comparator o2.divisionName!!.compareTo(o1.divisionName!!, ignoreCase = true)
                    }
                } as Comparator<Any>)
            }
            "COMPANY" -> {
                Collections.sort(analysisList, Comparator<ExecutionItemCompany> { o1, o2 ->
                    if (sortType == "ASCENDING") {
                        o1.companyName!!.compareTo(o2.companyName!!, ignoreCase = true)
                    } else {
                        return@Comparator o2.companyName!!.compareTo(o1.companyName!!, ignoreCase = true)
                    }
                } as Comparator<Any>)
            }
        }
        // Runs even when no branch matched, which still rebinds every row.
        notifyDataSetChanged()
    }

    /**
     * If salesTaxType is "Inclusive" the rows are ordered by valInclST, otherwise by valExclST.
     * Collections.sort is stable, so rows with equal values keep their previous order. For
     * example, running this after sortName keeps tied rows in name order.
     */
    fun sortSalesTax(sortType: String, salesTaxType: String, selectedItemType: String) {
        when (selectedItemType) {
            "ITEM" -> {
                Collections.sort(analysisList, Comparator<ExecutionItem> { o1, o2 ->
                    if (sortType == "ASCENDING") {
                        if (salesTaxType == "Inclusive") {
                            // The values are strings, so each one is reduced to its sign, digits
                            // and decimal point before comparing numerically. For example,
                            // "12,500" becomes 12500, so it sorts above "9,000", and "-5" sorts
                            // below "5".
                            extractDouble(o1.valInclST) compareVal extractDouble(o2.valInclST)
                        } else {
                            extractDouble(o1.valExclST) compareVal extractDouble(o2.valExclST)
                        }
                    } else {
                        return@Comparator if (salesTaxType == "Inclusive") {
                            // For descending order the operands are swapped, so 12500 comes before
                            // 9000.
                            extractDouble(o2.valInclST) compareVal extractDouble(o1.valInclST)
                        } else {
                            extractDouble(o2.valExclST) compareVal extractDouble(o1.valExclST)
                        }
                    }
                } as Comparator<Any>)
            }
            "BRAND" -> {
                // Same comparison as the ITEM branch, on Brand values.
                Collections.sort(analysisList, Comparator<Brand> { o1, o2 ->
                    if (sortType == "ASCENDING") {
                        if (salesTaxType == "Inclusive") {
                            extractDouble(o1.valInclST) compareVal extractDouble(o2.valInclST)
                        } else {
                            extractDouble(o1.valExclST) compareVal extractDouble(o2.valExclST)
                        }
                    } else {
                        return@Comparator if (salesTaxType == "Inclusive") {
                            extractDouble(o2.valInclST) compareVal extractDouble(o1.valInclST)
                        } else {
                            extractDouble(o2.valExclST) compareVal extractDouble(o1.valExclST)
                        }
                    }
                } as Comparator<Any>)
            }
            "CATEGORY" -> {
                // Same comparison as the ITEM branch, on ExecutionCategory values.
                Collections.sort(analysisList, Comparator<ExecutionCategory> { o1, o2 ->
                    if (sortType == "ASCENDING") {
                        if (salesTaxType == "Inclusive") {
                            extractDouble(o1.valInclST) compareVal extractDouble(o2.valInclST)
                        } else {
                            extractDouble(o1.valExclST) compareVal extractDouble(o2.valExclST)
                        }
                    } else {
                        return@Comparator if (salesTaxType == "Inclusive") {
                            extractDouble(o2.valInclST) compareVal extractDouble(o1.valInclST)
                        } else {
                            extractDouble(o2.valExclST) compareVal extractDouble(o1.valExclST)
                        }
                    }
                } as Comparator<Any>)
            }
            "DIVISION" -> {
                // Same comparison as the ITEM branch, on Division values.
                Collections.sort(analysisList, Comparator<Division> { o1, o2 ->
                    if (sortType == "ASCENDING") {
                        if (salesTaxType == "Inclusive") {
                            extractDouble(o1.valInclST) compareVal extractDouble(o2.valInclST)
                        } else {
                            extractDouble(o1.valExclST) compareVal extractDouble(o2.valExclST)
                        }
                    } else {
                        return@Comparator if (salesTaxType == "Inclusive") {
                            extractDouble(o2.valInclST) compareVal extractDouble(o1.valInclST)
                        } else {
                            extractDouble(o2.valExclST) compareVal extractDouble(o1.valExclST)
                        }
                    }
                } as Comparator<Any>)
            }
            "COMPANY" -> {
                // Same comparison as the ITEM branch, on ExecutionItemCompany values.
                Collections.sort(analysisList, Comparator<ExecutionItemCompany> { o1, o2 ->
                    if (sortType == "ASCENDING") {
                        if (salesTaxType == "Inclusive") {
                            extractDouble(o1.valInclST) compareVal extractDouble(o2.valInclST)
                        } else {
                            extractDouble(o1.valExclST) compareVal extractDouble(o2.valExclST)
                        }
                    } else {
                        return@Comparator if (salesTaxType == "Inclusive") {
                            extractDouble(o2.valInclST) compareVal extractDouble(o1.valInclST)
                        } else {
                            extractDouble(o2.valExclST) compareVal extractDouble(o1.valExclST)
                        }
                    }
                } as Comparator<Any>)
            }
        }
        // Rebinds all rows after the in-place reorder, even when selectedItemType matched no
        // branch.
        notifyDataSetChanged()
    }

    /**
     * Three-way comparison of the extracted values, returning -1, 0 or 1 so the sorters can use it
     * as a comparator result.
     */
    private infix fun Double.compareVal(other: Double): Int {
        return when {
            // Both sides come from extractDouble, which never returns NaN, so this is a consistent
            // total order for the sort.
            this < other -> -1
            this > other -> 1
            else -> 0
        }
    }

    // Keeps only the sign, digits and decimal point of the value; a result that is no number counts as 0
    private fun extractDouble(str: String): Double {
        val s = str.replace(Regex("[^\\d.-]"), "")
        return s.toDoubleOrNull() ?: 0.0
    }

    /**
     * Holds one inflated row and fills it from whichever model object is bound.
     */
    class ItemHierarchyViewHolder(v: View) : RecyclerView.ViewHolder(v), View.OnClickListener {
        private var view: View = v

        /**
         * The type checks run in this order, and each branch fills the same four text views from
         * the matching fields.
         */
        fun updateView(obj: Any, pos: Int, listener: IClickListener) {
            if (obj is ExecutionItemCompany) {
                // Builds a label such as "Acme - (C01) "; a null name or code appears as the text
                // "null" through string concatenation.
                view.tv_item_name.text = obj.companyName + " - (" + obj.companyCode + ") "
                view.tv_exc_st_value.text = obj.valExclST
                view.tv_inc_st_value.text = obj.valInclST
                view.tv_total_quantity_value.text = obj.totalQuantity
            } else if (obj is Division) {
                view.tv_item_name.text = obj.divisionName + " - (" + obj.divisionCode + ") "
                view.tv_exc_st_value.text = obj.valExclST
                view.tv_inc_st_value.text = obj.valInclST
                view.tv_total_quantity_value.text = obj.totalQuantity
            } else if (obj is ExecutionCategory) {
                view.tv_item_name.text = obj.categoryName + " - (" + obj.categoryCode + ") "
                view.tv_exc_st_value.text = obj.valExclST
                view.tv_inc_st_value.text = obj.valInclST
                view.tv_total_quantity_value.text = obj.totalQuantity
            } else if (obj is Brand) {
                view.tv_item_name.text = obj.brandName + " - (" + obj.brandCode + ") "
                view.tv_exc_st_value.text = obj.valExclST
                view.tv_inc_st_value.text = obj.valInclST
                view.tv_total_quantity_value.text = obj.totalQuantity
            } else if (obj is ExecutionItem) {
                view.tv_item_name.text = obj.itemName + " - (" + obj.itemCode + ") "
                view.tv_exc_st_value.text = obj.valExclST
                view.tv_inc_st_value.text = obj.valInclST
                view.tv_total_quantity_value.text = obj.totalQuantity
            }

            // Reads the global setting at bind time, so a change to App.SALES_TAX_TYPE shows on
            // visible rows only after they are rebound. Exactly one of the two tax rows is
            // visible.
            if (App.SALES_TAX_TYPE == "Inclusive") {
                view.ll_inc_sales_tax.visibility = View.VISIBLE
                view.ll_exc_sales_tax.visibility = View.GONE
            } else {
                view.ll_inc_sales_tax.visibility = View.GONE
                view.ll_exc_sales_tax.visibility = View.VISIBLE
            }

            // A new click listener is set on every bind and replaces the old one, so a recycled
            // view always reports its latest position.
            view.setOnClickListener { listener.onItemClick(pos, it) }
        }

        override fun onClick(v: View) {}

    }
}
