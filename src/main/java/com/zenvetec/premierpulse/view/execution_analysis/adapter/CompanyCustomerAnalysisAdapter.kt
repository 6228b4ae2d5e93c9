/*
 * Shows one row per company customer in a RecyclerView, with name, company and item counts and one
 * sales-tax value. The adapter owns a mutable list: refreshItems fills it, removeItemAt and the
 * sort methods shrink or reorder it, and onBindViewHolder reads it by position. Each bound row
 * reports taps to the IClickListener with the position it was bound at.
 */
package com.zenvetec.premierpulse.view.execution_analysis.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import com.zenvetec.premierpulse.App
import com.zenvetec.premierpulse.R
import com.zenvetec.premierpulse.data.model.responses.executionanalysis.ExecutionCompanyCustomer
import com.zenvetec.premierpulse.utilities.ScalingView
import com.zenvetec.premierpulse.view.listener.IClickListener

import java.util.Collections

/**
 * The given ArrayList is used as the backing list, so the caller's list is the one cleared, sorted
 * and shrunk here.
 */
class CompanyCustomerAnalysisAdapter(
    private var analysisList: ArrayList<ExecutionCompanyCustomer>,
    private val context: AppCompatActivity?,
    val listener: IClickListener
) : RecyclerView.Adapter<CompanyCustomerAnalysisAdapter.CompanyCustomerAnalysisViewHolder>() {

    /**
     * A null context fails here with NullPointerException as soon as the adapter is built.
     */
    private var myContext: AppCompatActivity = context!!

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CompanyCustomerAnalysisAdapter.CompanyCustomerAnalysisViewHolder {
        val mView = LayoutInflater.from(context)
                .inflate(R.layout.item_company_customer, parent, false)
        // Scaling runs once per created row, not on each bind.
        ScalingView(context).scaleRootView(mView)
        return CompanyCustomerAnalysisViewHolder(mView)
    }

    override fun getItemCount(): Int {
        return analysisList.size
    }

    override fun onBindViewHolder(holder: CompanyCustomerAnalysisAdapter.CompanyCustomerAnalysisViewHolder, position: Int) {
        holder.updateView(analysisList[position], position ,listener)
    }

    fun getItemAt(pos: Int): ExecutionCompanyCustomer {
        return analysisList[pos]
    }

    /**
     * Adds a new ExecutionCompanyCustomer built from the fields of each input element. This method
     * does not ask the RecyclerView to redraw.
     */
    fun refreshItems(list: List<ExecutionCompanyCustomer>) {
        analysisList.clear()
        for (obj in list) {
            val copyObj = ExecutionCompanyCustomer(obj.customerCode, obj.customerName, obj.valExclST, obj.valInclST, obj.totalCompanies, obj.totalItems)
            analysisList.add(copyObj)
        }
    }
    /**
     * pos must lie in 0 until size, or removeAt throws; the full redraw rebinds every remaining
     * row's click position.
     */
    fun removeItemAt(pos: Int) {
        analysisList.removeAt(pos)
        notifyDataSetChanged()
    }

    /**
     * Returns the backing list itself, so it reflects later sorts and removals.
     */
    fun getItems(): List<ExecutionCompanyCustomer> {
        return analysisList
    }

    class CompanyCustomerAnalysisViewHolder(v: View) : RecyclerView.ViewHolder(v), View.OnClickListener {
        private var view: View = v

        override fun onClick(p0: View?) {
        }

        fun updateView(companyCustomerObj: ExecutionCompanyCustomer, pos: Int, listener: IClickListener) {
            view.findViewById<TextView>(R.id.tv_customer_name).text = companyCustomerObj.customerName
            view.findViewById<TextView>(R.id.tv_total_companies).text = companyCustomerObj.totalCompanies.toString()
            view.findViewById<TextView>(R.id.tv_total_items).text = companyCustomerObj.totalItems.toString()
            view.findViewById<TextView>(R.id.tv_exc_st_value).text = companyCustomerObj.valExclST
            view.findViewById<TextView>(R.id.tv_inc_st_value).text = companyCustomerObj.valInclST

            // Only the exact string "Inclusive" shows the inclusive row; any other value shows the
            // exclusive one, so exactly one is visible.
            if (App.SALES_TAX_TYPE == "Inclusive") {
                view.findViewById<LinearLayout>(R.id.ll_inc_sales_tax).visibility = View.VISIBLE
                view.findViewById<LinearLayout>(R.id.ll_exc_sales_tax).visibility = View.GONE
            } else {
                view.findViewById<LinearLayout>(R.id.ll_inc_sales_tax).visibility = View.GONE
                view.findViewById<LinearLayout>(R.id.ll_exc_sales_tax).visibility = View.VISIBLE
            }
            // pos is fixed when the row is bound, and the sort and remove methods make it current
            // again by redrawing every row.
            view.setOnClickListener { listener.onItemClick(pos, it) }
        }
    }

    fun sortName(sortType: String) {
        Collections.sort(analysisList, object : Comparator<ExecutionCompanyCustomer> {
            override fun compare(o1: ExecutionCompanyCustomer?, o2: ExecutionCompanyCustomer?): Int {
                // Names are compared ignoring case, and any sortType other than "ASCENDING" sorts
                // descending. Both names must be non-null, since !! throws otherwise. For "bob"
                // and "Alice", ascending puts Alice first.
                return if (sortType == "ASCENDING")
                    o1!!.customerName!!.compareTo(o2!!.customerName!!, true)
                else
                    o2!!.customerName!!.compareTo(o1!!.customerName!!, true)
            }
        })
        notifyDataSetChanged()
    }

    /**
     * salesTaxType picks the sort column independently of the App.SALES_TAX_TYPE used for display.
     * Only "Inclusive" picks the inclusive column.
     */
    fun sortSalesTax(sortType: String, salesTaxType: String) {
        Collections.sort(analysisList, object : Comparator<ExecutionCompanyCustomer> {
            override fun compare(o1: ExecutionCompanyCustomer?, o2: ExecutionCompanyCustomer?): Int {
                // Descending order swaps o1 and o2. Ascending over "1,250.50", "-300" and "n/a"
                // gives -300, then n/a as 0, then 1250.5; Collections.sort is stable, so equal
                // values keep their prior order.
                return if (sortType == "ASCENDING") {
                    if (salesTaxType == "Inclusive") {
                        compareVal(extractDouble(o1!!.valInclST), extractDouble(o2!!.valInclST))
                    } else {
                        compareVal(extractDouble(o1!!.valExclST), extractDouble(o2!!.valExclST))
                    }
                } else {
                    if (salesTaxType == "Inclusive") {
                        compareVal(extractDouble(o2!!.valInclST), extractDouble(o1!!.valInclST))
                    } else {
                        compareVal(extractDouble(o2!!.valExclST), extractDouble(o1!!.valExclST))
                    }
                }
            }

            // Keeps only the sign, digits and decimal point of the value text; no digits yields 0
            fun extractDouble(l: String) : Double {
                // "1,250.50" becomes 1250.5 and "-300" stays -300, so negative values sort below
                // the others.
                val rawString = l.replace("""[^\d.-]""".toRegex(), "")
                // Text left that is no number, such as none or a sign alone, sorts as 0.
                return rawString.toDoubleOrNull() ?: 0.0
            }

            fun compareVal(v1: Double, v2: Double): Int {
                // Explicit three-way result instead of subtraction.
                return if (v1 < v2) -1 else if (v1 > v2) 1 else 0
            }
        })
        notifyDataSetChanged()
    }
}
