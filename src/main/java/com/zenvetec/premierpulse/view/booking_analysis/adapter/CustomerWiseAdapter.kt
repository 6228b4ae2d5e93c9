/*
 * Shows a list of CustomerWise records as RecyclerView rows. Each row has the customer's figures,
 * an address panel that folds open and shut, a dial button and a shop status marker. The adapter
 * keeps its own ArrayList. onBindViewHolder passes the record at a position, that position and the
 * listener to updateView, which fills the row and sets up its clicks. removeItemAt and the two
 * sort methods change that list in place and then call notifyDataSetChanged.
 */
package com.zenvetec.premierpulse.view.booking_analysis.adapter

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

import com.zenvetec.premierpulse.R
import com.zenvetec.premierpulse.data.model.CustomerWise
import com.zenvetec.premierpulse.utilities.ScalingView
import com.zenvetec.premierpulse.view.listener.CustomerWiseMapClickListener

import java.util.Collections

class CustomerWiseAdapter(
    private var customerWiseList: ArrayList<CustomerWise>,
    private val context: AppCompatActivity?,
    val listener: CustomerWiseMapClickListener
) : RecyclerView.Adapter<CustomerWiseAdapter.CustomerWiseViewHolder>() {

    /**
     * Unwraps the activity when the adapter is created, so a null activity throws a
     * NullPointerException then.
     */
    private var myContext = context!!

    class CustomerWiseViewHolder(v: View) :
        RecyclerView.ViewHolder(v),
        View.OnClickListener {
        private var view: View = v

        fun updateView(
            customerWise: CustomerWise,
            pos: Int,
            listener: CustomerWiseMapClickListener
        ) {
            // A recycled row may still show the address panel or a status marker from its previous
            // record, so all three start hidden. The address panel stays folded until imv_address
            // is tapped.
            view.findViewById<LinearLayout>(R.id.ll_address).visibility = View.GONE
            view.findViewById<LinearLayout>(R.id.ll_shop_status_yes).visibility = View.GONE
            view.findViewById<LinearLayout>(R.id.ll_shop_status_no).visibility = View.GONE
            view.findViewById<TextView>(R.id.tv_customer_code).text =
                customerWise.customer_code.toString()
            view.findViewById<TextView>(R.id.tv_customer_name).text = customerWise.customer_name
            view.findViewById<TextView>(R.id.tv_total_value).text = customerWise.total_value
            view.findViewById<TextView>(R.id.tv_companies).text = customerWise.companies.toString()
            view.findViewById<TextView>(R.id.tv_items).text = customerWise.items.toString()

            view.findViewById<TextView>(R.id.tv_address).text = customerWise.address
            // The dial button shows only for a non-empty number other than "0".
            if (customerWise.phone_no.length > 0 && customerWise.phone_no != "0") {
                view.findViewById<ImageView>(R.id.imv_call).visibility = View.VISIBLE
            } else {
                view.findViewById<ImageView>(R.id.imv_call).visibility = View.GONE
            }

            // Case is ignored, so "yes" shows the yes marker; any other value shows the no marker.
            if (customerWise.shopStatus.equals("Yes", ignoreCase = true)) {
                view.findViewById<LinearLayout>(R.id.ll_shop_status_yes).visibility = View.VISIBLE
                view.findViewById<LinearLayout>(R.id.ll_shop_status_no).visibility = View.GONE
            } else {
                view.findViewById<LinearLayout>(R.id.ll_shop_status_yes).visibility = View.GONE
                view.findViewById<LinearLayout>(R.id.ll_shop_status_no).visibility = View.VISIBLE
            }

            view.findViewById<ImageView>(R.id.imv_address).setOnClickListener {
                if (view.findViewById<LinearLayout>(R.id.ll_address).visibility == View.VISIBLE) {
                    view.findViewById<LinearLayout>(R.id.ll_address).visibility = View.GONE
                } else {
                    view.findViewById<LinearLayout>(R.id.ll_address).visibility = View.VISIBLE
                }
            }

            view.findViewById<ImageView>(R.id.imv_call).setOnClickListener {
                val intent = Intent(Intent.ACTION_DIAL)
                // Builds a tel: URI from the trimmed number, so " 12345 " becomes "tel:12345".
                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call.
                intent.data = Uri.parse("tel:${customerWise.phone_no.trim()}")
                view.context.startActivity(intent)
            }

            // pos is the position given at bind time; a row tap sends it with the row view, and
            // tv_gotToMap sends it alone.
            view.setOnClickListener {
                listener.onItemClick(pos, view)
            }

            view.findViewById<TextView>(R.id.tv_gotToMap).setOnClickListener {
                listener.onMapClick(pos)
            }
        }

        override fun onClick(v: View?) {


        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomerWiseViewHolder {
        // attachToRoot is false because the RecyclerView adds the row itself; parent is passed so
        // that the row's layout params are resolved.
        val view = LayoutInflater.from(context).inflate(
            R.layout.item_customer_wise, parent, false
        )
        ScalingView(context).scaleRootView(view)
        return CustomerWiseViewHolder(view)
    }

    override fun getItemCount(): Int {
        return customerWiseList.size
    }

    override fun onBindViewHolder(holder: CustomerWiseViewHolder, position: Int) {
        holder.updateView(customerWiseList[position], position, listener)
    }

    fun getItemAt(pos: Int): CustomerWise {
        return customerWiseList[pos]
    }

    /**
     * Clears the list and adds a new CustomerWise built from each given record's fields. Unlike
     * removeItemAt and the sorts, it sends no change notification.
     */
    fun refreshItems(s: List<CustomerWise>) {
        customerWiseList.clear()
        s.forEach {
            val customerWise = CustomerWise(
                it.customer_code,
                it.phone_no,
                it.customer_name,
                it.address,
                it.total_value,
                it.companies,
                it.items,
                it.start_time,
                it.end_time,
                it.time_spent,
                it.customerTag,
                it.shopStatus,
                it.customerLocation,
                it.bookedLocation
            )
            customerWiseList.add(customerWise)
        }
    }

    /**
     * notifyDataSetChanged rebinds the visible rows, so the positions their click handlers hold
     * match the shorter list.
     */
    fun removeItemAt(pos: Int) {
        customerWiseList.removeAt(pos)
        notifyDataSetChanged()
    }

    /**
     * Returns the backing list itself, not a copy.
     */
    fun getItems(): List<CustomerWise> {
        return customerWiseList
    }

    /**
     * Only the exact string "ASCENDING" sorts names A to Z; any other value sorts Z to A. Case is
     * ignored, so "apple" and "Apple" rank equal, and a null name throws.
     */
    fun sortName(sortType: String) {
        Collections.sort(
            customerWiseList,
            object : Comparator<CustomerWise> {
                override fun compare(o1: CustomerWise?, o2: CustomerWise?): Int {
                    if (sortType == "ASCENDING") return o1!!.customer_name!!
                        .compareTo(o2!!.customer_name!!, true)
                    else return o2!!.customer_name!!.compareTo(o1!!.customer_name!!, true)

                }
            })
        notifyDataSetChanged()
    }

    /**
     * Sorts by the number in total_value without its grouping commas, so "1,250.50" ranks as
     * 1250.5 and a value with no number ranks as 0.
     */
    fun sortTotalValue(sortType: String) {
        Collections.sort(
            customerWiseList,
            object : Comparator<CustomerWise> {
                override fun compare(o1: CustomerWise?, o2: CustomerWise?): Int {
                    if (sortType == "ASCENDING")
                        // Descending is the ascending comparison with the two records swapped.
                        return compareVal(extractDouble(o1!!.total_value),extractDouble(o2!!.total_value))
                    else
                        return compareVal(extractDouble(o2!!.total_value),extractDouble(o1!!.total_value))
                }

                // Keeps only the digits and the decimal point; a value without a number counts as 0
                fun extractDouble(l: String): Double {
                    val value = l.replace("[^\\d.]".toRegex(), "")
                    // A minus sign is dropped too, so "-50" ranks as 50. Text with two points,
                    // such as "1.2.3", does not parse and ranks as 0.
                    return value.toDoubleOrNull() ?: 0.0
                }

                // Returns -1, 1 or 0, so 12.5 against 3.0 gives 1.
                fun compareVal(v1: Double, v2: Double): Int {
                    return if(v1 < v2) -1
                    else if(v1>v2) 1
                    else 0
                }

            })
        notifyDataSetChanged()
    }
}
