/*
 * Shows each Company as a RecyclerView row with its name, its total amount and a nested list of
 * its items, one inflated layout_items view per item. The adapter holds an ArrayList of companies.
 * onBindViewHolder passes the company at a position to updateView, which rebuilds the nested
 * lines. refreshItems replaces the list with copies, addItems appends the given objects, and
 * removeItemAt removes one company and redraws.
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
import com.zenvetec.premierpulse.data.model.Company
import com.zenvetec.premierpulse.utilities.ScalingView
import com.zenvetec.premierpulse.view.listener.IClickListener

class CustomerWiseWithParamAdapter(
    private var businessPartnersList: ArrayList<Company>,
    private val context: AppCompatActivity?,
    val listener: IClickListener
) : RecyclerView.Adapter<CustomerWiseWithParamAdapter.CustomerWiseWithParamViewHolder>() {

    /**
     * Unwraps the activity when the adapter is created, so a null activity throws a
     * NullPointerException then.
     */
    private var myContext = context!!

    class CustomerWiseWithParamViewHolder(v: View) :
        RecyclerView.ViewHolder(v),
        View.OnClickListener {
        private var view: View = v

        fun updateView(businessPartner: Company, pos: Int, listener: IClickListener) {

            this.view.findViewById<TextView>(R.id.tv_company_name).text =
                businessPartner.business_partner_name
            this.view.findViewById<TextView>(R.id.tv_total_amount).text =
                businessPartner.total_amount.toString()

            // A recycled row still holds the item lines of the company it showed before, so they
            // are removed before this company's lines are appended.
            this.view.findViewById<LinearLayout>(R.id.ll_items).removeAllViews()
            // A company with no items leaves ll_items empty.
            if (businessPartner.items.size > 0) {
                for (item in businessPartner.items) {
                    // The row root is cast to ViewGroup only to give the item line its layout
                    // params, and the cast fails if that root is not a ViewGroup. attachToRoot is
                    // false because the line is added to ll_items instead.
                    val view = LayoutInflater.from(App.instance).inflate(R.layout.layout_items,this.view as ViewGroup,false)
                    this.view.findViewById<LinearLayout>(R.id.ll_items).addView(view)
                    view.findViewById<TextView>(R.id.tv_item_name).text = item.item_name
                    view.findViewById<TextView>(R.id.tv_total_value).text = item.total_value.toString()
                    view.findViewById<TextView>(R.id.tv_quantity).text = item.total_quantity.toString()
                }
            }
        }

        override fun onClick(v: View?) {


        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): CustomerWiseWithParamViewHolder {
        val view = LayoutInflater.from(context).inflate(
            R.layout.item_customer_wise_param, parent, false
        )
        ScalingView(context).scaleRootView(view)
        return CustomerWiseWithParamViewHolder(view)
    }

    override fun getItemCount(): Int {
        return businessPartnersList.size
    }

    override fun onBindViewHolder(holder: CustomerWiseWithParamViewHolder, position: Int) {
        holder.updateView(businessPartnersList[position], position, listener)
    }

    fun getItemAt(pos: Int): Company {
        return businessPartnersList[pos]
    }

    /**
     * Clears the list and adds a new Company built from each given company's fields. Like
     * addItems, it sends no change notification.
     */
    fun refreshItems(s: List<Company>) {
        businessPartnersList.clear()
        s.forEach {
            val company = Company(
                it.business_partner_code,
                it.business_partner_name,
                it.total_amount,
                it.items
            )
            businessPartnersList.add(company)
        }
    }

    /**
     * Appends the given objects themselves, without building copies the way refreshItems does.
     */
    fun addItems(list: List<Company>) {
        businessPartnersList.addAll(list)
    }

    /**
     * notifyDataSetChanged rebinds the visible rows after the removal.
     */
    fun removeItemAt(pos: Int) {
        businessPartnersList.removeAt(pos)
        notifyDataSetChanged()
    }

    fun getItems(): List<Company> {
        return businessPartnersList
    }

}
