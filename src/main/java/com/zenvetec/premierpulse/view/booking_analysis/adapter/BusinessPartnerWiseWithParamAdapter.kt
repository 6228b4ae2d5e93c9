/*
 * Shows Customer records in a RecyclerView, with each row listing the customer's name, total
 * amount and a nested row for each of its items. The holder inflates the item rows on each bind
 * and keeps track of them, so that a reused holder removes the rows of the previous customer
 * first. The adapter changes the caller's ArrayList in place. Of the methods that change it, only
 * removeItemAt triggers a redraw, so after refreshItems or addItems the caller must notify the
 * adapter.
 */
package com.zenvetec.premierpulse.view.booking_analysis.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import com.zenvetec.premierpulse.App
import com.zenvetec.premierpulse.R
import com.zenvetec.premierpulse.data.model.Customer
import com.zenvetec.premierpulse.utilities.ScalingView
import com.zenvetec.premierpulse.view.listener.IClickListener

class BusinessPartnerWiseWithParamAdapter(
    private var customersList: ArrayList<Customer>,
    private val context: AppCompatActivity?,
    val listener: IClickListener
) :
    RecyclerView.Adapter<BusinessPartnerWiseWithParamAdapter.BusinessPartnerWiseWithParamViewHolder>() {

    /**
     * A null context throws NullPointerException here, when the adapter is constructed.
     */
    private var myContext: AppCompatActivity = context!!

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BusinessPartnerWiseWithParamViewHolder {
        val view = LayoutInflater.from(
            this.context
        ).inflate(R.layout.item_business_partner_wise_param, parent, false)
        ScalingView(context).scaleRootView(view)
        return BusinessPartnerWiseWithParamViewHolder(view)
    }

    override fun getItemCount(): Int {
        return customersList.size
    }

    override fun onBindViewHolder(holder: BusinessPartnerWiseWithParamViewHolder, position: Int) {
        holder.updateView(customersList[position], position, listener)
    }

    fun getItemAt(pos: Int): Customer {
        return customersList[pos]
    }

    /**
     * Empties the list and adds a new Customer built from each input's four fields; item.items is
     * passed on as it is. No notification is sent.
     */
    fun refreshItems(s: List<Customer>) {
        customersList.clear()
        for (item in s) {
            val obj = Customer(
                item.customer_code,
                item.customer_name,
                item.total_amount,
                item.items
            )
            customersList.add(obj)
        }
    }

    /**
     * Appends after the existing customers without a notification, so new rows appear only after
     * the caller notifies.
     */
    fun addItems(list:List<Customer>) {
        customersList.addAll(list)
    }

    fun removeItemAt(pos: Int) {
        customersList.removeAt(pos)
        notifyDataSetChanged()
    }

    fun getItems(): List<Customer> {
        return customersList
    }

    class BusinessPartnerWiseWithParamViewHolder(v: View) : RecyclerView.ViewHolder(v), View.OnClickListener {
        private var view: View = v

        // Item rows added by the last bind, removed again when the holder is reused
        private val addedItemViews = ArrayList<View>()

        fun updateView(customer: Customer, pos: Int,listener: IClickListener) {

            this.view.findViewById<TextView>(R.id.tv_business_customer_name).text =
                customer.customer_name
            this.view.findViewById<TextView>(R.id.tv_business_total_amount).text =
                customer.total_amount.toString()

            val itemsLayout = this.view.findViewById<LinearLayout>(R.id.ll_business_items)
            // Takes out the item rows this holder added for an earlier customer; without this,
            // reused rows would pile up the item lists of several customers.
            for (oldView in addedItemViews) {
                itemsLayout.removeView(oldView)
            }
            addedItemViews.clear()

            // A customer with no items leaves only the layout's own static content in the section.
            if (customer.items.size > 0) {
                for (item in customer.items) {
                    val rootView: View =
                        LayoutInflater.from(App.instance).inflate(R.layout.layout_items, this.view as ViewGroup?, false)

                    itemsLayout.addView(rootView)
                    // Recorded so the next bind can remove exactly the rows added here.
                    addedItemViews.add(rootView)
                    rootView.findViewById<TextView>(R.id.tv_item_name).text = item.item_name
                    rootView.findViewById<TextView>(R.id.tv_total_value).text = item.total_value.toString()
                    rootView.findViewById<TextView>(R.id.tv_quantity).text = item.total_quantity.toString()
                }
            }
        }

        override fun onClick(v: View?) {

        }

    }
}
