/*
 * Shows a list of team actions on complaints, each row with the customer name, address and
 * comment, plus a call icon and a map icon. The adapter owns a mutable list that refreshItems
 * refills with fresh copies. onCreateViewHolder inflates and scales each row. onBindViewHolder
 * then passes the item and the activity to the holder, which fills the texts and wires the icons
 * to dial and map intents.
 */
package com.zenvetec.premierpulse.view.complainsmanagement.adapter

import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.zenvetec.premierpulse.R
import com.zenvetec.premierpulse.data.model.responses.complaints.CMSTeamAction
import com.zenvetec.premierpulse.utilities.ScalingView

class CMSTeamActionAdapter(
    private var teamActionList: ArrayList<CMSTeamAction>,
    private val context: AppCompatActivity?
) : RecyclerView.Adapter<CMSTeamActionAdapter.CMSTeamActionViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CMSTeamActionViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_cms_team_action, parent, false)
        // Scaling runs once per inflated row, not on each bind.
        ScalingView(context!!).scaleRootView(view)
        return CMSTeamActionViewHolder(view)
    }

    override fun getItemCount(): Int {
        return teamActionList.size
    }

    override fun onBindViewHolder(holder: CMSTeamActionViewHolder, position: Int) {
        val cmsTeamAction = teamActionList[position]
        // With a null activity the holder is left unbound, so a recycled row keeps whatever it
        // showed before.
        context?.let {
            holder.updateView(cmsTeamAction, position, it)
        }
    }

    fun getItemAt(pos: Int): CMSTeamAction {
        return teamActionList[pos]
    }

    /**
     * Clears the list, then refills it with new CMSTeamAction objects copied field by field. No
     * notify call is made here. Passing the list returned by items would leave the adapter empty,
     * because that list is cleared before it is read.
     */
    fun refreshItems(list: List<CMSTeamAction>) {
        teamActionList.clear()
        for (cmsTeamAction in list) {
            val copy = CMSTeamAction(
                cmsTeamAction.complaintDate,
                cmsTeamAction.customerName,
                cmsTeamAction.customerAddress,
                cmsTeamAction.customerPhone,
                cmsTeamAction.customerLatitude,
                cmsTeamAction.customerLongitude,
                cmsTeamAction.comments,
                cmsTeamAction.complaintDetail
            )
            teamActionList.add(copy)
        }
    }

    /**
     * Returns the live backing list, not a copy, so it reflects later refreshItems calls.
     */
    val items: List<CMSTeamAction>
        get() = teamActionList

    class CMSTeamActionViewHolder(private var view: View) :
        RecyclerView.ViewHolder(view), View.OnClickListener {

        fun updateView(obj: CMSTeamAction, pos: Int, context: AppCompatActivity) {
            itemView.findViewById<TextView>(R.id.tv_customer_name).text = obj.customerName
            itemView.findViewById<TextView>(R.id.tv_complaint_address).text = obj.customerAddress
            itemView.findViewById<TextView>(R.id.tv_comment).text = obj.comments

            var customer_lat = 0.0
            var customer_long = 0.0
            // An empty phone hides the call icon, and a view that is gone receives no taps even
            // though its listener is still set.
            if (obj.customerPhone.isEmpty()) {
                itemView.findViewById<ImageView>(R.id.imv_call).visibility = View.GONE
            } else {
                itemView.findViewById<ImageView>(R.id.imv_call).visibility = View.VISIBLE
            }
            itemView.findViewById<ImageView>(R.id.imv_call).setOnClickListener {
                // ACTION_DIAL opens the dialer with the trimmed number filled in, without placing
                // the call.
                var callIntent = Intent(Intent.ACTION_DIAL)
                callIntent.data = Uri.parse("tel:" + obj.customerPhone.trim())
                context.startActivity(callIntent)
            }
            if (obj.customerLatitude.isNotEmpty()) {
                // Blank or non-numeric text counts as no coordinate.
                customer_lat = obj.customerLatitude.trim().toDoubleOrNull() ?: 0.0
            }
            if (obj.customerLongitude.isNotEmpty()) {
                customer_long = obj.customerLongitude.trim().toDoubleOrNull() ?: 0.0
            }
            // A coordinate of exactly 0.0, whether parsed or defaulted, counts as missing. For
            // example, latitude "12.97" with an empty longitude leaves customer_long at 0.0 and
            // hides the map icon.
            if (customer_lat == 0.0 || customer_long == 0.0) {
                itemView.findViewById<ImageView>(R.id.imv_location).visibility = View.GONE
            } else {
                itemView.findViewById<ImageView>(R.id.imv_location).visibility = View.VISIBLE
            }
            // The lambda captures the coordinates parsed in this bind, so each rebind installs a
            // listener for the current item.
            itemView.findViewById<ImageView>(R.id.imv_location).setOnClickListener {
                // The label after the query is fixed text.
                val gmmIntentUri = Uri.parse("geo:${customer_lat},${customer_long}?q=${customer_lat},${customer_long}(" + "User Location" + ")")
                val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
                context.startActivity(mapIntent)
            }
        }

        override fun onClick(v: View?) {

        }
    }
}
