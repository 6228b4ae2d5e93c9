/*
 * Shows a list of BusinessPartnerWise records in a RecyclerView, with one inflated and scaled row
 * per record that shows its name, code, totals and productivity. A tap on a row goes to the
 * IClickListener with the position the row had when it was bound. The adapter does not copy the
 * caller's ArrayList. refreshItems, removeItemAt and both sort methods change that list in place.
 * The sort methods and removeItemAt redraw the whole list, while refreshItems does not notify, so
 * a caller must call notifyDataSetChanged after it.
 */
package com.zenvetec.premierpulse.view.booking_analysis.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import com.zenvetec.premierpulse.R
import com.zenvetec.premierpulse.data.model.BusinessPartnerWise
import com.zenvetec.premierpulse.utilities.ScalingView
import com.zenvetec.premierpulse.view.listener.IClickListener

import java.util.Collections
import java.util.Comparator

class BusinessPartnerWiseAdapter(
    private var businessPartnerWiseList: ArrayList<BusinessPartnerWise>,
    private val context: AppCompatActivity?,
    val listener: IClickListener
) :
    RecyclerView.Adapter<BusinessPartnerWiseAdapter.BusinessPartnerWiseViewHolder>() {

    /**
     * Reads the nullable context with !! during construction, so passing null throws
     * NullPointerException when the adapter is created, not later when rows are inflated.
     */
    private var myContext: AppCompatActivity = context!!

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BusinessPartnerWiseViewHolder {
        val view = LayoutInflater.from(
            this.context
        ).inflate(R.layout.item_business_partner_wise, parent, false)
        // Scales the inflated row before the holder wraps it, so every bound row already has its
        // adjusted size.
        ScalingView(context).scaleRootView(view)
        return BusinessPartnerWiseViewHolder(view)
    }

    override fun getItemCount(): Int {
        return businessPartnerWiseList.size
    }

    override fun onBindViewHolder(holder: BusinessPartnerWiseViewHolder, position: Int) {
        holder.updateView(businessPartnerWiseList[position], position, listener)
    }

    fun getItemAt(pos: Int): BusinessPartnerWise {
        return businessPartnerWiseList[pos]
    }

    /**
     * Empties the backing list and then adds a new BusinessPartnerWise built from the seven fields
     * of each input item. It sends no change notification.
     */
    fun refreshItems(s: List<BusinessPartnerWise>) {
        businessPartnerWiseList.clear()
        for (item in s) {
            val obj = BusinessPartnerWise(
                item.company_code,
                item.company_name,
                item.unique_customers,
                item.total_items,
                item.productive_items,
                item.total_value,
                item.productivity
            )
            businessPartnerWiseList.add(obj)
        }
    }

    /**
     * An index outside 0 until size throws IndexOutOfBoundsException; after a removal every row is
     * redrawn, not just the removed one.
     */
    fun removeItemAt(pos: Int) {
        businessPartnerWiseList.removeAt(pos)
        notifyDataSetChanged()
    }

    /**
     * Returns the live backing list, so later sorts and refreshes show up in the returned list.
     */
    fun getItems(): List<BusinessPartnerWise> {
        return businessPartnerWiseList
    }

    /**
     * Compares names without regard to case; any sortType other than exactly "ASCENDING" sorts
     * descending, and a null company_name throws NullPointerException.
     */
    fun sortName(sortType: String) {
        Collections.sort(businessPartnerWiseList,object :Comparator<BusinessPartnerWise>{
            override fun compare(o1: BusinessPartnerWise?, o2: BusinessPartnerWise?): Int {
                if (sortType == "ASCENDING"){
                    return o1!!.company_name!!.compareTo(o2!!.company_name!!,true)
                }else{
                    return o2!!.company_name!!.compareTo(o1!!.company_name!!,true)
                }
            }
        })
        notifyDataSetChanged()
    }

    fun sortTotalValue(sortType: String) {
        // Keeps only the digits and the decimal point of the value; an empty result counts as 0
        fun extractDouble(l : String) : Double {
            val toBeStripped = "[^\\d.]".toRegex()
            // For example "$1,250.50" becomes "1250.50", which is 1250.5; "N/A" becomes "" and
            // "1.2.3" is not a valid number, so both count as 0.0.
            val item = l.replace(toBeStripped, "")
            return item.toDoubleOrNull() ?: 0.0
        }

        // Explicit comparison of the two values.
        fun compareVal(v1 : Double, v2 : Double): Int {
            if (v1  < v2) {
                return -1
            }else if (v1 > v2) {
                return 1
            }
            return 0
        }

        // Descending order swaps the two arguments rather than negating the result, so equal
        // values still compare as 0.
        Collections.sort(businessPartnerWiseList,object :Comparator<BusinessPartnerWise>{
            override fun compare(o1: BusinessPartnerWise?, o2: BusinessPartnerWise?): Int {
                if (sortType == "ASCENDING"){
                    return compareVal(extractDouble(o1!!.total_value!!),extractDouble(o2!!.total_value!!))
                }else{
                    return compareVal(extractDouble(o2!!.total_value!!),extractDouble(o1!!.total_value!!))
                }
            }
        })
        notifyDataSetChanged()
    }

    class BusinessPartnerWiseViewHolder(v: View) : RecyclerView.ViewHolder(v), View.OnClickListener {
        private var view: View = v

        /**
         * Sets every field each time the row is bound, so a recycled holder shows nothing from the
         * record it showed before.
         */
        fun updateView(businessPartnerWise: BusinessPartnerWise, pos: Int,listener: IClickListener) {

            this.view.findViewById<TextView>(R.id.tv_business_partner_name).text =
                businessPartnerWise.company_name
            this.view.findViewById<TextView>(R.id.tv_company_code).text =
                "Code: ${businessPartnerWise.company_code}"
            this.view.findViewById<TextView>(R.id.tv_business_total_value).text =
                businessPartnerWise.total_value
            this.view.findViewById<TextView>(R.id.tv_business_productivity).text =
                businessPartnerWise.productivity
            this.view.findViewById<TextView>(R.id.tv_business_unique_customers).text =
                "${businessPartnerWise.unique_customers}"
            this.view.findViewById<TextView>(R.id.tv_productive_items).text =
                "${businessPartnerWise.productive_items}"
            this.view.findViewById<TextView>(R.id.tv_item_count).text =
                "${businessPartnerWise.total_items}"

            // pos is the position at bind time; if a row moves and is not rebound, the click
            // reports the old index.
            this.view.setOnClickListener {
                listener.onItemClick(pos, this.view)
            }
        }

        /**
         * This method is never registered as a listener; row clicks are handled by the lambda set
         * in updateView.
         */
        override fun onClick(v: View?) {

        }

    }
}
