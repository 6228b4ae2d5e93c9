/*
 * Shows Channel figures in a RecyclerView, one scaled row per Channel, backed by the list passed
 * to the constructor, which it changes in place. refreshItems rebuilds that list from new data.
 * setSettingsType switches every row between the inclusive and exclusive sales-tax figures. Each
 * bound row forwards clicks to the shared IClickListener along with its position.
 */
package com.zenvetec.premierpulse.view.execution_analysis.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.zenvetec.premierpulse.R
import com.zenvetec.premierpulse.data.model.responses.executionBranchAnalysis.Channel
import com.zenvetec.premierpulse.utilities.ScalingView
import com.zenvetec.premierpulse.view.listener.IClickListener

class ChannelsAdapter(
        private var channelList: MutableList<Channel>,
        private var context: AppCompatActivity,
        private var listener: IClickListener
) : RecyclerView.Adapter<ChannelsAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
                LayoutInflater.from(context).inflate(R.layout.item_channel_analysis, parent, false)
        // Scales each newly inflated row once, and recycled rows reuse that scaled view.
        ScalingView(context).scaleRootView(view)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return channelList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.updateView(channelList[position], position, listener)
    }

    fun getItemAt(pos: Int): Channel {
        return channelList[pos]
    }

    /**
     * Copies every entry into a new Channel that carries settingsType and false. Later
     * setSettingsType calls therefore change these copies, not the caller's objects. It does not
     * notify the adapter, so the rows redraw only on a later call that does.
     */
    fun refreshItems(list: List<Channel>, settingsType: String) {
        channelList.clear()
        for (channel in list) {
            channelList.add(Channel(channel.Channel, channel.execValExclST, channel.bookedValExclST, channel.uniqueCustomers, channel.execValInclST, channel.bookedValInclST, channel.executionExclST, channel.executionInclST, settingsType, false))
        }
    }

    fun removeItemAt(pos: Int) {
        // notifyDataSetChanged rebinds every row, so the positions captured by the click handlers
        // shift to match the removal.
        channelList.removeAt(pos)
        notifyDataSetChanged()
    }

    /**
     * Returns the backing list itself, so later refreshes and removals show through it.
     */
    fun getItems(): List<Channel> {
        return channelList
    }

    fun setSettingsType(type: String) {
        for (channel in channelList) {
            channel.settingsType = type
        }
        notifyDataSetChanged()
    }

    class ViewHolder(v: View) : RecyclerView.ViewHolder(v), View.OnClickListener {

        private var view: View = v

        fun updateView(obj: Channel, pos: Int, listener: IClickListener) {
            view.findViewById<TextView>(R.id.tv_name).text = obj.Channel
            view.findViewById<TextView>(R.id.tv_unique_customers_value).text = obj.uniqueCustomers
            // Only the exact value "Inclusive" selects the inclusive fields, and any other
            // settingsType shows the exclusive ones.
            if(obj.settingsType == "Inclusive"){
                view.findViewById<TextView>(R.id.tv_sales_tax_title).text = "Total Sales Tax - Inclusive"
                view.findViewById<TextView>(R.id.tv_booked_value).text = obj.bookedValInclST
                view.findViewById<TextView>(R.id.tv_exec_value).text = obj.execValInclST
                view.findViewById<TextView>(R.id.tv_execution_value).text = obj.executionInclST
            } else {
                view.findViewById<TextView>(R.id.tv_sales_tax_title).text = "Total Sales Tax - Exclusive"
                view.findViewById<TextView>(R.id.tv_booked_value).text = obj.bookedValExclST
                view.findViewById<TextView>(R.id.tv_exec_value).text = obj.execValExclST
                view.findViewById<TextView>(R.id.tv_execution_value).text = obj.executionExclST
            }
            // pos is fixed at bind time, and the row keeps reporting it until the adapter rebinds
            // that row.
            view.setOnClickListener {
                listener.onItemClick(pos, it)
            }
        }

        override fun onClick(v: View?) {

        }
    }
}
