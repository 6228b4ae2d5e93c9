/*
 * Shows customers with missing locations, one row each with name, address, brick, type, channel
 * and CNIC, plus a call icon and a collapsible details section. refreshItems refills
 * missingLocList with copies, and getItemCount and onBindViewHolder read that list. Each bind
 * hands the activity to the holder so the call icon can start the dialer. It takes no click
 * listener, so all row actions are handled inside the holder.
 */
package com.zenvetec.premierpulse.view.taskmanagement.adapter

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
import com.zenvetec.premierpulse.data.model.responses.taskmanagement.MissingLocation
import com.zenvetec.premierpulse.utilities.ScalingView

class MissingLocationAdapter(
    private var missingLocList: ArrayList<MissingLocation>,
    private val context: AppCompatActivity?,
) : RecyclerView.Adapter<MissingLocationAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(this.context).inflate(R.layout.item_missing_locations, parent, false)
        ScalingView(context).scaleRootView(v)
        return ViewHolder(v)
    }

    override fun getItemCount(): Int {
        return missingLocList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val obj: MissingLocation = missingLocList[position]
        // The activity is needed to start the dial intent, so rows are bound only when one was
        // given.
        if (context != null) {
            holder.updateView(obj, position, context)
        }
    }

    fun getItemAt(pos: Int): MissingLocation {
        return missingLocList[pos]
    }

    /**
     * Rebuilds the list from copies of each element's eight fields, and a null list leaves it
     * empty. The RecyclerView is not notified here, so the caller must notify it for the rows to
     * redraw.
     */
    fun refreshItems(list: List<MissingLocation>?) {
        missingLocList.clear()
        list?.forEach {
            missingLocList.add(
                MissingLocation(
                    it.customerCode,
                    it.customerName,
                    it.customerAddress,
                    it.brickName,
                    it.customerType,
                    it.customerChannel,
                    it.customerCNIC,
                    it.customerPhone,
                ))
        }
    }

    fun getItems(): List<MissingLocation> = missingLocList



    class ViewHolder(v: View) : RecyclerView.ViewHolder(v), View.OnClickListener {

        override fun onClick(view: View) {}

        fun updateView(
            obj: MissingLocation, pos: Int, context: AppCompatActivity
        ) {
            itemView.findViewById<ImageView>(R.id.imv_call).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.tv_customer_name).text = obj.customerName
            itemView.findViewById<TextView>(R.id.tv_customer_address).text = obj.customerAddress
            itemView.findViewById<TextView>(R.id.tv_brick_name).text = obj.brickName
            itemView.findViewById<TextView>(R.id.tv_customer_type).text = obj.customerType
            itemView.findViewById<TextView>(R.id.tv_customer_channel).text = obj.customerChannel
            // Only the CNIC gets a label prefix, and the other fields are shown as they come.
            itemView.findViewById<TextView>(R.id.tv_customer_cnic).text = "CNIC: ${obj.customerCNIC}"
            // Each bind sets the icon's visibility again, so a recycled holder does not keep the
            // previous row's icon. The icon shows only when customerPhone has at least one
            // character.
            if(obj.customerPhone.isNotEmpty()) itemView.findViewById<ImageView>(R.id.imv_call).visibility = View.VISIBLE else itemView.findViewById<ImageView>(R.id.imv_call).visibility = View.GONE
            itemView.findViewById<ImageView>(R.id.imv_call).setOnClickListener {
                val intent = Intent(Intent.ACTION_DIAL)
                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call. The number is trimmed of surrounding whitespace first.
                intent.data = Uri.parse("tel:${obj.customerPhone.trim()}")
                context.startActivity(intent)
            }
            // Toggles the details section per row. The expanded state lives only in the view, so
            // each bind starts it collapsed and a recycled holder shows no other row's state.
            itemView.findViewById<LinearLayout>(R.id.ll_show_more).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.tv_show_more).setOnClickListener {
                // Each tap flips the details section between gone and visible.
                if(itemView.findViewById<LinearLayout>(R.id.ll_show_more).visibility == View.GONE) itemView.findViewById<LinearLayout>(R.id.ll_show_more).visibility = View.VISIBLE else itemView.findViewById<LinearLayout>(R.id.ll_show_more).visibility = View.GONE
            }
        }
    }
}
