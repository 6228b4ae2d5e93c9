/*
 * Shows shops in a RecyclerView with a name search, a collapsible address panel and a map shortcut
 * per row. The adapter keeps the full list and a filtered list that start as one and the same
 * object, and binds rows from the filtered one, so getItemAt, getItems, getItemCount and
 * removeItemAt all index what is shown. The Filter builds a matching list on a worker thread and
 * publishResults swaps it in and redraws. refreshItems refills the full list in place, so the
 * change shows only while no search list has replaced it, and it triggers no redraw itself.
 */
package com.zenvetec.premierpulse.view.survey.adapter

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import com.zenvetec.premierpulse.App
import com.zenvetec.premierpulse.R
import com.zenvetec.premierpulse.data.model.Shop
import com.zenvetec.premierpulse.utilities.ScalingView
import com.zenvetec.premierpulse.view.listener.IClickListener

import java.util.Locale

class ShopsAdapter(
    shopsList: ArrayList<Shop>,
    context: AppCompatActivity?,
    val listener: IClickListener
) :
    RecyclerView.Adapter<ShopsAdapter.ShopsListViewHolder>(), Filterable {

    /**
     * The !! throws NullPointerException at construction when no activity is given, so inflation
     * and scaling below can rely on a non-null context.
     */
    private var myContext: AppCompatActivity = context!!
    private var shopsList: ArrayList<Shop> = shopsList
    /**
     * Not a copy: until a search assigns its own list, edits to shopsList are what the rows show.
     */
    private var itemsFilteredList: ArrayList<Shop> = shopsList

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShopsListViewHolder {
        val view =
            LayoutInflater.from(myContext).inflate(R.layout.item_shops_list, parent, false)
        // Scaling runs once per created row; rebinding reuses the already scaled view.
        ScalingView(this.myContext).scaleRootView(view)
        return ShopsListViewHolder(view)
    }

    override fun onBindViewHolder(holder: ShopsListViewHolder, position: Int) {
        val shop = itemsFilteredList[position]
        // The position is the one in the filtered list, and the row's click handler passes that
        // number on.
        return holder.updateView(shop, position, listener)
    }

    fun getItemAt(pos: Int) = itemsFilteredList[pos]

    /**
     * Each incoming shop is rebuilt field by field into a new Shop before being added. Because
     * shopsList is cleared first, passing the adapter's own list, such as getItems() with no
     * search active, leaves it empty.
     */
    fun refreshItems(list: List<Shop>) {
        this.shopsList.clear()
        for (eachShop in list) {
            val shop =
                Shop(
                    eachShop.shopCode,
                    eachShop.shopName,
                    eachShop.address,
                    eachShop.cnic,
                    eachShop.phone,
                    eachShop.latitude,
                    eachShop.longitude,
                    eachShop.coordinate,
                    eachShop.locationAvailable,
                    eachShop.customerType
                )
            this.shopsList.add(shop)
        }
    }

    /**
     * The position indexes the filtered list, the same indexing getItemAt and onBindViewHolder
     * use. While a search shows its own list, the shop leaves shopsList too, so clearing the
     * search does not bring it back.
     */
    fun removeItemAt(pos: Int) {
        val shop = itemsFilteredList.removeAt(pos)
        // Identity check: with no search active both names hold one list, so the shop is already
        // gone and a second remove is skipped.
        if (itemsFilteredList !== shopsList) shopsList.remove(shop)
        notifyDataSetChanged()
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(charSequence: CharSequence): FilterResults {
                val charString = charSequence.toString()
                // An empty query shows every shop by pointing the filtered list back at shopsList
                // itself. This runs on the filter's worker thread, so the shown list is left for
                // publishResults to swap on the main thread.
                val filtered = if (charString.isEmpty()) {
                    shopsList

                } else {

                    val filteredList = ArrayList<Shop>()
                    for (row in shopsList) {
                        // Only the name is searched, as a case-insensitive substring in the
                        // default locale on both sides; for example, the query "mart" matches
                        // "City MART".
                        if (row.shopName.lowercase(Locale.getDefault())
                                .contains(charString.lowercase(Locale.getDefault()))
                        ) {
                            filteredList.add(row)
                        }
                    }

                    filteredList
                }

                val filterResults = FilterResults()
                // publishResults assigns this list to itemsFilteredList and then redraws the rows.
                filterResults.values = filtered
                filterResults.count = filtered.size

                return filterResults
            }

            override fun publishResults(charSequence: CharSequence, filterResults: FilterResults) {
                // The cast holds because performFiltering always stores an ArrayList<Shop> in
                // values.
                itemsFilteredList = filterResults.values as ArrayList<Shop>
                notifyDataSetChanged()
            }
        }
    }

    /**
     * Returns the live filtered list, not a copy, through a read-only type.
     */
    fun getItems(): List<Shop> = itemsFilteredList

    override fun getItemCount(): Int {
        return itemsFilteredList.size
    }

    class ShopsListViewHolder(v: View) : RecyclerView.ViewHolder(v), View.OnClickListener {
        /**
         * Child views are looked up with findViewById on this root at every bind instead of being
         * cached.
         */
        private var view: View = v

        override fun onClick(p0: View?) {

        }

        fun updateView(shop: Shop, pos: Int, listener: IClickListener) {

            /************************** Shops Address *************************/
            view.findViewById<RelativeLayout>(R.id.ll_shop_address).visibility = View.GONE

            view.findViewById<TextView>(R.id.tv_shop_code).text = shop.shopCode.toString()

            view.findViewById<TextView>(R.id.tv_shop_name).text = shop.shopName

            // An empty CNIC shows the fallback text instead of a bare label.
            if (shop.cnic.length > 0)
                view.findViewById<TextView>(R.id.tv_cnic).text = "CNIC: ${shop.cnic}"
            else
                view.findViewById<TextView>(R.id.tv_cnic).text = "CNIC: Not Available"

            view.findViewById<TextView>(R.id.tv_shop_address).text = shop.address

            if (shop.phone.length > 0)
                view.findViewById<TextView>(R.id.tv_shop_phone).text = "Phone: ${shop.phone}"
            else
                view.findViewById<TextView>(R.id.tv_shop_phone).text = "Phone: Not Available"


            // Location counts as missing only when both coordinates are zero or negative: (0.0,
            // 0.0) hides directions, but (-33.9, 18.4) counts as available. Both branches set
            // text, colour and icon visibility, because recycled rows keep the previous shop's
            // state.
            if (shop.latitude <= 0.0 && shop.longitude <= 0.0) {
                view.findViewById<TextView>(R.id.tv_shop_location).text =
                    view.findViewById<TextView>(R.id.tv_shop_location).context.getString(R.string.location_not_available)
                view.findViewById<TextView>(R.id.tv_shop_location)
                    .setTextColor(Color.parseColor("#FF0000"))
                view.findViewById<ImageView>(R.id.imv_directions).visibility = View.GONE
                Log.d(
                    App.TAG,
                    "Shop's Latitude ${shop.latitude} Shop's Longitude ${shop.longitude}"
                )
            } else {
                view.findViewById<TextView>(R.id.tv_shop_location).text =
                    view.findViewById<TextView>(R.id.tv_shop_location).context.getString(R.string.location_available)
                view.findViewById<TextView>(R.id.tv_shop_location)
                    .setTextColor(Color.parseColor("#FFFFFF"))
                view.findViewById<ImageView>(R.id.imv_directions).visibility = View.VISIBLE
                Log.d(
                    App.TAG,
                    "Shop's Latitude ${shop.latitude} Shop's Longitude ${shop.longitude}"
                )
            }


            // The listener is replaced on every bind, so each tap toggles the panel of the row's
            // current shop.
            view.findViewById<ImageView>(R.id.imv_shop_address).setOnClickListener {
                if (view.findViewById<RelativeLayout>(R.id.ll_shop_address).visibility == View.VISIBLE) {
                    view.findViewById<RelativeLayout>(R.id.ll_shop_address).visibility =
                        View.GONE
                } else {
                    view.findViewById<RelativeLayout>(R.id.ll_shop_address).visibility =
                        View.VISIBLE
                }
            }

            view.setOnClickListener {
                // The position is captured at bind time; the full redraws after a removal or a
                // search rebind every row, which refreshes these numbers.
                listener.onItemClick(pos, view)
            }

            view.findViewById<ImageView>(R.id.imv_directions).setOnClickListener {
                // A geo URI centred on the shop with a labelled pin at the same coordinates; with
                // no app that handles it, the tap does nothing.
                val uri = "geo:${shop.latitude},${shop.longitude}?q=${shop.latitude},${shop.longitude}(MyLocation)"
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
                try {
                    view.context.startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                }
            }

        }
    }
}
