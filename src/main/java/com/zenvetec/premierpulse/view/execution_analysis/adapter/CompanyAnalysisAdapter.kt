/*
 * Lists ExecutionCompany rows in a RecyclerView and lets the owner reorder them by name, sales-tax
 * value or unique customers. The sort and remove methods change analysisList in place and then
 * notify. That rebinds every row, so each click handler reports its new position. refreshItems
 * replaces the contents without notifying. The value column each row shows comes from the global
 * App.SALES_TAX_TYPE at bind time, not from the item.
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
import com.zenvetec.premierpulse.data.model.responses.executionanalysis.ExecutionCompany
import com.zenvetec.premierpulse.utilities.ScalingView
import com.zenvetec.premierpulse.view.listener.IClickListener
import java.util.Collections

class CompanyAnalysisAdapter(
        private var analysisList: ArrayList<ExecutionCompany>,
        private val context: AppCompatActivity?,
        val listener: IClickListener
) : RecyclerView.Adapter<CompanyAnalysisAdapter.CompanyAnalysisViewHolder>() {

    /**
     * Construction fails if the activity is null, because the !! throws.
     */
    private var myContext: AppCompatActivity = context!!

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CompanyAnalysisViewHolder {
        val view =
                LayoutInflater.from(context).inflate(R.layout.item_company_analysis, parent, false)
        ScalingView(context).scaleRootView(view)
        return CompanyAnalysisViewHolder(view)
    }

    override fun getItemCount(): Int {
        return analysisList.size
    }

    override fun onBindViewHolder(holder: CompanyAnalysisViewHolder, position: Int) {
        holder.updateView(analysisList[position], position, listener)
    }

    fun getItemAt(pos: Int): ExecutionCompany {
        return analysisList[pos]
    }

    /**
     * Copies the six fields of each company into a new ExecutionCompany, so the adapter's rows are
     * separate objects from the input list.
     */
    fun refreshItems(list: List<ExecutionCompany>) {
        analysisList.clear()
        for (company in list) {
            analysisList.add(ExecutionCompany(
                    company.companyCode,
                    company.companyName,
                    company.uniqueCustomers,
                    company.productiveItems,
                    company.valExclST,
                    company.valInclST))
        }
    }

    fun removeItemAt(pos: Int) {
        analysisList.removeAt(pos)
        notifyDataSetChanged()
    }

    /**
     * Returns the live backing list, which later sorts and refreshes reorder or replace.
     */
    fun getItems(): List<ExecutionCompany> {
        return analysisList
    }

    fun sortName(sortType: String) {
        // Collections.sort is stable, so companies that compare equal keep their current relative
        // order, for example two with the same name when case is ignored.
        Collections.sort(analysisList, CompanyNameComparator(sortType))
        notifyDataSetChanged()
    }

    fun sortSalesTax(sortType: String, salesTaxType: String) {
        // salesTaxType picks which value field is compared. It is separate from
        // App.SALES_TAX_TYPE, which decides which field is shown.
        Collections.sort(analysisList, CompanySalesTaxComparator(sortType, salesTaxType))
        notifyDataSetChanged()
    }

    fun sortUniqueCustomers(sortType: String) {
        Collections.sort(analysisList, CompanyUniqueCustomersComparator(sortType))
        notifyDataSetChanged()
    }

    class CompanyAnalysisViewHolder(v: View) : RecyclerView.ViewHolder(v), View.OnClickListener {

        private var view: View = v

        override fun onClick(v: View?) {

        }

        fun updateView(company: ExecutionCompany, pos: Int, listener: IClickListener) {
            view.findViewById<TextView>(R.id.tv_company_name).text = company.companyName
            view.findViewById<TextView>(R.id.tv_company_code).text = company.companyCode
            view.findViewById<TextView>(R.id.tv_unique_customers).text = company.uniqueCustomers.toString()
            view.findViewById<TextView>(R.id.tv_productive_items).text = company.productiveItems.toString()
            // Both value fields are filled every time, and the branch below only decides which of
            // the two layouts is visible.
            view.findViewById<TextView>(R.id.tv_exc_value).text = company.valExclST
            view.findViewById<TextView>(R.id.tv_inc_value).text = company.valInclST

            // A change to App.SALES_TAX_TYPE reaches only rows bound afterwards, such as after a
            // sort or removal notifies.
            if (App.SALES_TAX_TYPE == "Inclusive") {
                view.findViewById<LinearLayout>(R.id.ll_inc).visibility = View.VISIBLE
                view.findViewById<LinearLayout>(R.id.ll_exc).visibility = View.GONE
            }else{
                view.findViewById<LinearLayout>(R.id.ll_inc).visibility = View.GONE
                view.findViewById<LinearLayout>(R.id.ll_exc).visibility = View.VISIBLE
            }

            view.setOnClickListener {
                listener.onItemClick(pos, it)
            }
        }
    }
}
