/*
 * Shows ExecutionCustomerCompany rows: each is inflated from item_customer_company, scaled, and
 * filled by the holder with a name-and-code label, totals and one sales-tax panel chosen by
 * App.SALES_TAX_TYPE. The adapter keeps the list it was given and mutates it through refreshItems,
 * removeItemAt and the sorts, and getItems returns that same list object. Only removeItemAt and
 * the sorts notify the RecyclerView, so a caller of refreshItems must request the redraw.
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
import com.zenvetec.premierpulse.data.model.responses.executionanalysis.ExecutionCustomerCompany
import com.zenvetec.premierpulse.utilities.ScalingView
import com.zenvetec.premierpulse.view.listener.IClickListener

import java.util.Collections

class CustomerCompanyAnalysisAdapter(
    private var analysisList: ArrayList<ExecutionCustomerCompany>,
    private val context: AppCompatActivity?,
    val listener: IClickListener
) :
    RecyclerView.Adapter<CustomerCompanyAnalysisAdapter.CustomerCompanyAnalysisViewHolder>() {

    /**
     * A null activity makes construction throw right here.
     */
    private var myContext: AppCompatActivity = context!!

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomerCompanyAnalysisViewHolder {
        val v: View =
            LayoutInflater.from(context).inflate(R.layout.item_customer_company, parent, false)
        ScalingView(context).scaleRootView(v)
        return CustomerCompanyAnalysisViewHolder(v)
    }

    override fun getItemCount(): Int {
        return analysisList.size
    }

    override fun onBindViewHolder(holder: CustomerCompanyAnalysisViewHolder, position: Int) {
        val customerCompanyObj = analysisList[position]
        holder.updateView(customerCompanyObj, position, listener)
    }

    fun getItemAt(pos: Int): ExecutionCustomerCompany {
        return analysisList[pos]
    }

    /**
     * This rebuilds each company from its six fields and does not notify. If the adapter's own
     * list is passed in, clear() empties it first, so no rows remain.
     */
    fun refreshItems(list: List<ExecutionCustomerCompany>) {
        analysisList.clear()

        list.forEach {
            val obj = ExecutionCustomerCompany(
                it.companyCode,
                it.companyName,
                it.valExclST,
                it.valInclST,
                it.totalCustomers,
                it.totalItems

            )
            analysisList.add(obj)
        }

    }

    /**
     * An index outside 0 until size throws. The full rebind also updates the positions captured by
     * the click lambdas.
     */
    fun removeItemAt(pos: Int) {
        analysisList.removeAt(pos)
        notifyDataSetChanged()
    }

    fun getItems(): List<ExecutionCustomerCompany> {
        return analysisList
    }

    /**
     * Any sortType other than exactly "ASCENDING" gives descending order. The comparison ignores
     * case, and a null companyName throws.
     */
    fun sortName(sortType: String) {
        Collections.sort(
            analysisList,
            object : Comparator<ExecutionCustomerCompany> {
                override fun compare(o1: ExecutionCustomerCompany?, o2: ExecutionCustomerCompany?): Int {
                    return if (sortType == "ASCENDING") o1!!.companyName!!.compareTo(
                        o2!!.companyName!!,
                        true
                    ) else o2!!.companyName!!.compareTo(o1!!.companyName!!, true)
                }
            })
        notifyDataSetChanged()
    }

    /**
     * Only the sign, digits and decimal point are compared: "2,000.75" becomes 2000.75 and "-5"
     * stays -5. A value with no digits sorts as 0, and a non-"Inclusive" type sorts on valExclST.
     */
    fun sortSalesTax(sortType: String, salesTaxType: String) {
        Collections.sort(
            analysisList,
            object : Comparator<ExecutionCustomerCompany> {
                // Descending order is produced by swapping o1 and o2 in each call.
                override fun compare(o1: ExecutionCustomerCompany?, o2: ExecutionCustomerCompany?): Int {
                    return if (sortType == "ASCENDING") {
                        if (salesTaxType == "Inclusive")
                            compareVal(extractDouble(o1!!.valInclST), extractDouble(o2!!.valInclST))
                        else
                            compareVal(extractDouble(o1!!.valExclST), extractDouble(o2!!.valExclST))
                    } else {
                        if (salesTaxType == "Inclusive")
                            compareVal(extractDouble(o2!!.valInclST), extractDouble(o1!!.valInclST))
                        else
                            compareVal(extractDouble(o2!!.valExclST), extractDouble(o1!!.valExclST))
                    }
                }

                fun extractDouble(l: String): Double {
                    // Misplaced signs or extra points survive the filter, so "1.2.3" fails to
                    // parse and is treated as 0.0.
                    val d = l.replace("[^\\d.-]".toRegex(), "")
                    return d.toDoubleOrNull() ?: 0.0
                }

                // This returns 0 on a tie, so the stable sort keeps tied companies in their prior
                // order.
                fun compareVal(v1: Double, v2: Double): Int {
                    if (v1 < v2) return -1
                    if (v1 > v2) return 1
                    return 0
                }
            })
        notifyDataSetChanged()
    }

    class CustomerCompanyAnalysisViewHolder(private var v: View) : RecyclerView.ViewHolder(v),
        View.OnClickListener {
        override fun onClick(v: View?) {

        }

        fun updateView(customerCompanyObj: ExecutionCustomerCompany, pos: Int, listener: IClickListener) {
            // For name "Alpha" and code 12 the label is "Alpha - (12) " with a trailing space. A
            // null name prints as "null".
            v.findViewById<TextView>(R.id.tv_company_name).setText(customerCompanyObj.companyName
                    + " - (" + customerCompanyObj.companyCode + ") ")
            v.findViewById<TextView>(R.id.tv_exc_st_value).setText(customerCompanyObj.valExclST)
            v.findViewById<TextView>(R.id.tv_inc_st_value).setText(customerCompanyObj.valInclST)
            v.findViewById<TextView>(R.id.tv_total_items).setText(customerCompanyObj.totalItems.toString())
            v.findViewById<TextView>(R.id.tv_total_customers).setText(customerCompanyObj.totalCustomers.toString())

            // Only one of the two value panels is visible, based on the global setting at the time
            // of binding.
            if (App.SALES_TAX_TYPE == "Inclusive") {
                v.findViewById<LinearLayout>(R.id.ll_inc_sales_tax).visibility = View.VISIBLE
                v.findViewById<LinearLayout>(R.id.ll_exc_sales_tax).visibility = View.GONE
            } else {
                v.findViewById<LinearLayout>(R.id.ll_inc_sales_tax).visibility = View.GONE
                v.findViewById<LinearLayout>(R.id.ll_exc_sales_tax).visibility = View.VISIBLE
            }

            // pos is fixed when the row is bound, so the list must be rebound after any change for
            // taps to report correct indexes.
            v.setOnClickListener {
                listener.onItemClick(pos, it)
            }

        }

    }
}
