/*
 * Lists verified shops and narrows the shown rows by a customer-name prefix. mList keeps every
 * shop, while customerFilterList holds the rows on screen. getItemCount, onBindViewHolder and
 * getItemAt all read the filtered list, and the Filter replaces it after each search. Taps on a
 * row's address icon go to the supplied IClickListener with the row's position in the filtered
 * list.
 */
package com.zenvetec.premierpulse.view.taskmanagement.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.zenvetec.premierpulse.R
import com.zenvetec.premierpulse.data.model.responses.taskmanagement.VerifiedShops
import com.zenvetec.premierpulse.utilities.ScalingView
import com.zenvetec.premierpulse.view.listener.IClickListener
import java.util.Locale

class TaskManagementAdapter(private var mList: ArrayList<VerifiedShops>, private var mContext: AppCompatActivity?, private var mListener: IClickListener) :
    RecyclerView.Adapter<TaskManagementAdapter.TaskManagementViewHolder>(), Filterable {
    /**
     * Rows on screen, which are either mList itself or a new list built by the filter.
     */
    private var customerFilterList: ArrayList<VerifiedShops>
    private var pContext: AppCompatActivity

    override fun onCreateViewHolder(parent: ViewGroup, p1: Int): TaskManagementViewHolder {
        val v = LayoutInflater.from(pContext).inflate(R.layout.item_verified_shops, parent, false)
        ScalingView(pContext).scaleRootView(v)
        return TaskManagementViewHolder(v)
    }

    override fun onBindViewHolder(holder: TaskManagementViewHolder, position: Int) {
        val obj: VerifiedShops = customerFilterList[position]
        holder.updateView(obj, position,mListener)
    }

    /**
     * Reads the filtered list, so a position passed to the listener resolves to the shop shown in
     * that row.
     */
    fun getItemAt(pos: Int): VerifiedShops {
        return customerFilterList[pos]
    }

    override fun getItemCount(): Int {
        return customerFilterList.size
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(constraint: CharSequence?): FilterResults {
                val charString: String = java.lang.String.valueOf(constraint)
                // Computed here on the worker thread; the shown list is replaced only in
                // publishResults.
                val filteredList: ArrayList<VerifiedShops>
                if (charString.isEmpty()) {
                    // An empty query shows mList itself, not a copy, which brings back every shop.
                    filteredList = mList
                } else {
                    val filterList: ArrayList<VerifiedShops> = ArrayList()
                    for (r in mList) {
                        // Matches a case-insensitive prefix of customerName in the default locale.
                        // For example, the query "al" keeps "Ali Traders" but not "Bali Mart",
                        // because a match later in the name does not count.
                        if (r.customerName.lowercase(Locale.getDefault()).startsWith(charString.lowercase(Locale.getDefault())))
                        {
                            filterList.add(r)
                        }
                    }
                    filteredList = filterList
                }
                val filterResults = FilterResults()
                filterResults.values = filteredList
                filterResults.count = filteredList.size
                return filterResults
            }

            override fun publishResults(p0: CharSequence?, filterSearch: FilterResults?) {
                // Replaces the list on the UI thread, just before the redraw, so the shown list
                // and the item count change together.
                customerFilterList =
                    filterSearch?.values as ArrayList<VerifiedShops>
                // The whole list may have changed, so every row is redrawn instead of individual
                // items.
                notifyDataSetChanged()
            }
        }
    }

    class TaskManagementViewHolder(v: View) : RecyclerView.ViewHolder(v),
        View.OnClickListener {


        fun updateView(
            shop: VerifiedShops,
            pos: Int,
            listener: IClickListener
        ) {
            // Only the customer, address and tagged-by fields get label prefixes, and the branch
            // name and survey date are shown as stored.
            itemView.findViewById<TextView>(R.id.tv_branch_name).text = shop.branchName
            itemView.findViewById<TextView>(R.id.tv_date).text = shop.surveyDate
            itemView.findViewById<TextView>(R.id.tv_customer_name).text = "Customer: ${shop.customerName}"
            itemView.findViewById<TextView>(R.id.tv_customer_address).text = "Address: ${shop.customerAddress}"
            itemView.findViewById<TextView>(R.id.tv_tagged_by).text = "Tagged By: ${shop.employeeName}"

            // Only the address icon reacts to taps, and the row itself gets no listener. The
            // position passed is the one from this bind.
            itemView.findViewById<ImageView>(R.id.imv_customer_address).setOnClickListener {
                listener.onItemClick(pos,itemView)
            }
        }

        override fun onClick(v: View) {

        }
    }

    /**
     * Fails at construction if the activity is null, because inflation and scaling need a non-null
     * context. The displayed list starts as the same instance as mList.
     */
    init {
        pContext = mContext!!
        customerFilterList = mList
    }
}
