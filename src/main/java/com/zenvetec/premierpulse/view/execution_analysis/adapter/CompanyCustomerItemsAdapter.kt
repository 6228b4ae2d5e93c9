/*
 * Shows one row per item of a company customer, with name and code, quantity and one sales-tax
 * value, from a list that the adapter owns and refreshItems or removeItemAt change. Tapping a row
 * reports the position it was bound at to the IClickListener.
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
import com.zenvetec.premierpulse.data.model.responses.executionanalysis.ExecutionCompanyCustomerItems
import com.zenvetec.premierpulse.utilities.ScalingView
import com.zenvetec.premierpulse.view.listener.IClickListener

/**
 * The passed ArrayList is used directly, so clearing and removing here change the caller's list.
 */
class CompanyCustomerItemsAdapter(
    private var analysisList: ArrayList<ExecutionCompanyCustomerItems>,
    private val context: AppCompatActivity?,
    val listener: IClickListener
) : RecyclerView.Adapter<CompanyCustomerItemsAdapter.CompanyCustomerItemsViewHolder>() {

    /**
     * Construction throws NullPointerException when context is null.
     */
    private var myContext: AppCompatActivity = context!!

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CompanyCustomerItemsAdapter.CompanyCustomerItemsViewHolder {
        val mView = LayoutInflater.from(context)
                .inflate(R.layout.item_customer_company_items, parent, false)
        ScalingView(context).scaleRootView(mView)
        return CompanyCustomerItemsViewHolder(mView)
    }

    override fun getItemCount(): Int {
        return analysisList.size
    }

    override fun onBindViewHolder(holder: CompanyCustomerItemsAdapter.CompanyCustomerItemsViewHolder, position: Int) {
        holder.updateView(analysisList[position], position ,listener)
    }

    fun getItemAt(pos: Int): ExecutionCompanyCustomerItems {
        return analysisList[pos]
    }

    /**
     * Rebuilds each element through the ExecutionCompanyCustomerItems constructor from its five
     * fields. No redraw is requested here.
     */
    fun refreshItems(list: List<ExecutionCompanyCustomerItems>) {
        analysisList.clear()
        for (obj in list) {
            val copyObj = ExecutionCompanyCustomerItems(obj.item_code, obj.item_name, obj.total_quantity, obj.valExclST, obj.valInclST)
            analysisList.add(copyObj)
        }
    }
    /**
     * pos outside 0 until size throws; the full redraw rebinds the click positions of the rows
     * that remain.
     */
    fun removeItemAt(pos: Int) {
        analysisList.removeAt(pos)
        notifyDataSetChanged()
    }

    fun getItems(): List<ExecutionCompanyCustomerItems> {
        return analysisList
    }

    class CompanyCustomerItemsViewHolder(v: View) : RecyclerView.ViewHolder(v), View.OnClickListener {
        private var view: View = v

        override fun onClick(p0: View?) {
        }

        fun updateView(companyCustomerItemsObj: ExecutionCompanyCustomerItems, pos: Int, listener: IClickListener) {
            // The name and code combine as "Bolt - (B12) " for name Bolt and code B12, including
            // the trailing space.
            view.findViewById<TextView>(R.id.tv_item_name).text = companyCustomerItemsObj.item_name + " - ("+companyCustomerItemsObj.item_code+") "
            view.findViewById<TextView>(R.id.tv_exc_st_value).text = companyCustomerItemsObj.valExclST
            view.findViewById<TextView>(R.id.tv_inc_st_value).text = companyCustomerItemsObj.valInclST
            view.findViewById<TextView>(R.id.tv_total_quantity_value).text = companyCustomerItemsObj.total_quantity.toString()

            // Only the exact string "Inclusive" shows the inclusive value row; anything else shows
            // the exclusive one.
            if (App.SALES_TAX_TYPE == "Inclusive") {
                view.findViewById<LinearLayout>(R.id.ll_inc_sales_tax).visibility = View.VISIBLE
                view.findViewById<LinearLayout>(R.id.ll_exc_sales_tax).visibility = View.GONE
            } else {
                view.findViewById<LinearLayout>(R.id.ll_inc_sales_tax).visibility = View.GONE
                view.findViewById<LinearLayout>(R.id.ll_exc_sales_tax).visibility = View.VISIBLE
            }
            // Setting the listener on each bind replaces the one from the row's previous binding.
            view.setOnClickListener { listener.onItemClick(pos, it) }
        }
    }
}
