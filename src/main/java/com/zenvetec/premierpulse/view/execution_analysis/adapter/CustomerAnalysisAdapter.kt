/*
 * Shows ExecutionCustomer rows in a RecyclerView. onCreateViewHolder inflates and scales each row,
 * and onBindViewHolder hands the customer and its position to the holder's updateView, which fills
 * the texts and wires the taps. The adapter owns analysisList: refreshItems refills it,
 * removeItemAt shrinks it and the two sort methods reorder it in place, while getItems returns
 * that same list object. Removal and sorting call notifyDataSetChanged themselves, but
 * refreshItems does not, so its caller must trigger the redraw.
 */
package com.zenvetec.premierpulse.view.execution_analysis.adapter

import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import com.zenvetec.premierpulse.App
import com.zenvetec.premierpulse.R
import com.zenvetec.premierpulse.data.model.responses.executionanalysis.ExecutionCustomer
import com.zenvetec.premierpulse.utilities.ScalingView
import com.zenvetec.premierpulse.view.listener.IClickListener

import java.util.Collections

class CustomerAnalysisAdapter(
    private var analysisList: ArrayList<ExecutionCustomer>,
    private val context: AppCompatActivity?,
    val listener: IClickListener
) :
    RecyclerView.Adapter<CustomerAnalysisAdapter.CustomerAnalysisViewHolder>() {

    /**
     * Construction throws a NullPointerException here if no activity is passed.
     */
    private var myContext: AppCompatActivity = context!!

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomerAnalysisViewHolder {
        val v: View =
            LayoutInflater.from(context).inflate(R.layout.item_customer_analysis, parent, false)
        ScalingView(context).scaleRootView(v)
        return CustomerAnalysisViewHolder(v)
    }

    override fun getItemCount(): Int {
        return analysisList.size
    }

    override fun onBindViewHolder(holder: CustomerAnalysisViewHolder, position: Int) {
        val customerObj = analysisList[position]
        // The position is handed to the holder so a row tap can report which index was tapped at
        // bind time.
        holder.updateView(customerObj, position, listener)
    }

    fun getItemAt(pos: Int): ExecutionCustomer {
        return analysisList[pos]
    }

    /**
     * Each input is rebuilt as a new ExecutionCustomer from its fields. Passing this adapter's own
     * list, as returned by getItems, would empty it at clear() before the loop runs and leave no
     * rows.
     */
    fun refreshItems(list: List<ExecutionCustomer>) {
        analysisList.clear()

        list.forEach {
            val obj = ExecutionCustomer(
                it.customerCode,
                it.customerName,
                it.customerAddress,
                it.customerPhoneNumber,
                it.valExclST,
                it.valInclST,
                it.companies,
                it.items,
                it.invoices
            )
            analysisList.add(obj)
        }

    }

    /**
     * pos must be in 0 until the list size, or removeAt throws. The full rebind that follows also
     * refreshes the positions captured by the row click lambdas.
     */
    fun removeItemAt(pos: Int) {
        analysisList.removeAt(pos)
        notifyDataSetChanged()
    }

    fun getItems(): List<ExecutionCustomer> {
        return analysisList
    }

    /**
     * Only the exact string "ASCENDING" sorts A to Z, and any other value sorts Z to A. Case is
     * ignored, so "apple" and "Apple" compare equal, and the stable sort keeps their current
     * order. A null element or name throws.
     */
    fun sortName(sortType: String) {
        Collections.sort(
            analysisList,
            object : Comparator<ExecutionCustomer> {
                override fun compare(o1: ExecutionCustomer?, o2: ExecutionCustomer?): Int {
                    return if (sortType == "ASCENDING") o1!!.customerName!!.compareTo(
                        o2!!.customerName!!,
                        true
                    ) else o2!!.customerName!!.compareTo(o1!!.customerName!!, true)
                }
            })
        notifyDataSetChanged()
    }

    /**
     * Values are sorted as numbers made of their sign, digits and decimal point only. "1,250.50"
     * becomes 1250.5 and "-300" stays -300. A value with no digits counts as 0.
     */
    fun sortSalesTax(sortType: String, salesTaxType: String) {
        Collections.sort(
            analysisList,
            object : Comparator<ExecutionCustomer> {
                // Descending order swaps the operands rather than negating the result. Any
                // salesTaxType other than "Inclusive" sorts on valExclST.
                override fun compare(o1: ExecutionCustomer?, o2: ExecutionCustomer?): Int {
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
                    val d = l.replace("[^\\d.-]".toRegex(), "")
                    return d.toDoubleOrNull() ?: 0.0
                }

                fun compareVal(v1: Double, v2: Double): Int {
                    // Equal amounts return 0, so the stable sort leaves them in their current
                    // order.
                    if (v1 < v2) return -1
                    if (v1 > v2) return 1
                    return 0
                }
            })
        notifyDataSetChanged()
    }

    /**
     * Taps are handled by the lambdas that updateView installs, not by this onClick.
     */
    class CustomerAnalysisViewHolder(private var v: View) : RecyclerView.ViewHolder(v),
        View.OnClickListener {
        override fun onClick(v: View?) {

        }

        fun updateView(customer: ExecutionCustomer, pos: Int, listener: IClickListener) {
            // The address panel is collapsed on every bind, so a recycled row does not keep
            // another customer's expanded address.
            v.findViewById<LinearLayout>(R.id.ll_address).visibility = View.GONE
            v.findViewById<TextView>(R.id.tv_customer_code).setText(customer.customerCode.toString())
            v.findViewById<TextView>(R.id.tv_customer_name).setText(customer.customerName)
            v.findViewById<TextView>(R.id.tv_exc_value).setText(customer.valExclST)
            v.findViewById<TextView>(R.id.tv_inc_value).setText(customer.valInclST)
            v.findViewById<TextView>(R.id.tv_invoices).setText(customer.invoices.toString())
            v.findViewById<TextView>(R.id.tv_companies).setText(customer.companies.toString())
            v.findViewById<TextView>(R.id.tv_items).setText(customer.items.toString())
            v.findViewById<TextView>(R.id.tv_address).setText(customer.customerAddress)
            // The trimmed number decides whether the call icon shows and is also the number
            // dialed. Empty or "0" hides the icon.
            val phoneNo = customer.customerPhoneNumber.trim()
            if (
                phoneNo.length > 0 && phoneNo != "0"
            ) {
                v.findViewById<ImageView>(R.id.imv_call).visibility = View.VISIBLE
            } else {
                v.findViewById<ImageView>(R.id.imv_call).visibility = View.GONE
            }

            // The global setting is read at bind time, so changing it only affects rows once they
            // are bound again.
            if (App.SALES_TAX_TYPE == "Inclusive") {
                v.findViewById<LinearLayout>(R.id.ll_inc).visibility = View.VISIBLE
                v.findViewById<LinearLayout>(R.id.ll_exc).visibility = View.GONE
            } else {
                v.findViewById<LinearLayout>(R.id.ll_inc).visibility = View.GONE
                v.findViewById<LinearLayout>(R.id.ll_exc).visibility = View.VISIBLE
            }

            // This toggles the address panel for this row only. The state is lost on the next bind
            // because of the reset above.
            v.findViewById<ImageView>(R.id.imv_address).setOnClickListener {
                if (v.findViewById<LinearLayout>(R.id.ll_address).visibility == View.VISIBLE)
                    v.findViewById<LinearLayout>(R.id.ll_address).visibility = View.GONE
                else
                    v.findViewById<LinearLayout>(R.id.ll_address).visibility = View.VISIBLE
            }
            v.findViewById<ImageView>(R.id.imv_call).setOnClickListener {
                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call.
                val callIntent = Intent(Intent.ACTION_DIAL)
                callIntent.data = Uri.parse("tel:$phoneNo")
                v.context.startActivity(callIntent)
            }

            v.setOnClickListener {
                listener.onItemClick(pos, it)
            }

        }

    }
}
