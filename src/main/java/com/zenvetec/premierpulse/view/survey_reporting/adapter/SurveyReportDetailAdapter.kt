/*
 * Lists the customers of a survey report in a RecyclerView, one row per SurveyCustomer, showing
 * the name, CNIC, phone, location and an address panel that can be expanded. onCreateViewHolder
 * inflates and scales each row once. The holder's updateView fills the row on every bind and sends
 * row taps to listener with the bound position. customersList is the adapter's only data, and
 * refreshItems, removeItemAt and getItems read or change it in place. Of these three, only
 * removeItemAt notifies the RecyclerView.
 */
package com.zenvetec.premierpulse.view.survey_reporting.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import com.zenvetec.premierpulse.R
import com.zenvetec.premierpulse.data.model.SurveyCustomer
import com.zenvetec.premierpulse.utilities.ScalingView
import com.zenvetec.premierpulse.view.listener.IClickListener

class SurveyReportDetailAdapter(
    private var customersList: ArrayList<SurveyCustomer>,
    private val context: AppCompatActivity?,
    val listener: IClickListener,
) : RecyclerView.Adapter<SurveyReportDetailAdapter.CustomersListViewHolder>() {

    /**
     * context is unwrapped at construction, so a null context makes the constructor throw.
     */
    private var myContext: AppCompatActivity = context!!

    class CustomersListViewHolder(v: View) : RecyclerView.ViewHolder(v),
        View.OnClickListener {
        private var view: View = v

        override fun onClick(v: View?) {

        }

        /**
         * Hides the address, date and question panels first on every bind, so a recycled row never
         * shows another customer's expanded panel.
         */
        fun updateView(
            surveyCustomer: SurveyCustomer,
            pos: Int,
            listener: IClickListener,
        ) {
            view.findViewById<RelativeLayout>(R.id.ll_customer_address).visibility = View.GONE
            view.findViewById<LinearLayout>(R.id.ll_survey_date_view).visibility = View.GONE
            view.findViewById<LinearLayout>(R.id.ll_survey_questions).visibility = View.GONE
            view.findViewById<TextView>(R.id.tv_customer_name).text =
                surveyCustomer.customerName
            // customerCnic, customerPhoneNumber and customerLocation are each unwrapped with !!,
            // so a null value throws. An empty value prints a fallback: an empty CNIC shows "CNIC:
            // Not Available", and "123" shows "CNIC: 123".
            if(surveyCustomer.customerCnic!!.isNotEmpty()) {
                view.findViewById<TextView>(R.id.tv_customer_cnic).text = "CNIC: " + surveyCustomer.customerCnic!!
            } else {
                view.findViewById<TextView>(R.id.tv_customer_cnic).text = "CNIC: Not Available"
            }

            // The address is set without a check, so null or empty text leaves the field blank.
            view.findViewById<TextView>(R.id.tv_customer_address).text =
                surveyCustomer.customerAddress

            if(surveyCustomer.customerPhoneNumber!!.isNotEmpty()) {
                view.findViewById<TextView>(R.id.tv_customer_phone).text =
                    "Phone: " + surveyCustomer.customerPhoneNumber
            } else {
                view.findViewById<TextView>(R.id.tv_customer_phone).text =
                    "Phone: Not Available"
            }

            if(surveyCustomer.customerLocation!!.isNotEmpty()) {
                view.findViewById<TextView>(R.id.tv_customer_location).text =
                    "Location: " + surveyCustomer.customerLocation
            } else {
                view.findViewById<TextView>(R.id.tv_customer_location).text =
                    "Location: Not Available"
            }

            // The icon toggles only the address panel. Both branches force the date and question
            // panels to GONE, so this click never opens those two panels.
            view.findViewById<ImageView>(R.id.imv_customer_address).setOnClickListener {
                if (view.findViewById<RelativeLayout>(R.id.ll_customer_address).visibility == View.VISIBLE) {
                    view.findViewById<RelativeLayout>(R.id.ll_customer_address).visibility =
                        View.GONE
                    view.findViewById<LinearLayout>(R.id.ll_survey_date_view).visibility =
                        View.GONE
                    view.findViewById<LinearLayout>(R.id.ll_survey_questions).visibility =
                        View.GONE
                } else {
                    view.findViewById<RelativeLayout>(R.id.ll_customer_address).visibility =
                        View.VISIBLE
                    view.findViewById<LinearLayout>(R.id.ll_survey_date_view).visibility =
                        View.GONE
                    view.findViewById<LinearLayout>(R.id.ll_survey_questions).visibility =
                        View.GONE
                }
            }

            // pos is fixed when the row binds, so it matches the data only after a rebind that
            // follows each change to the list.
            view.setOnClickListener {
                listener.onItemClick(pos, view)
            }
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomersListViewHolder {
        val view: View = LayoutInflater.from(context)
            .inflate(R.layout.item_survey_report_detail, parent, false)

        // Scaling runs once per inflated row, not on each bind.
        ScalingView(context).scaleRootView(view)
        return CustomersListViewHolder(view)
    }

    override fun getItemCount(): Int {
        return customersList.size
    }

    override fun onBindViewHolder(holder: CustomersListViewHolder, position: Int) {
        holder.updateView(customersList[position], position, listener)
    }


    fun getItemAt(pos: Int): SurveyCustomer {
        return customersList[pos]
    }

    /**
     * Each customer is rebuilt as a new SurveyCustomer, and surveyDates is passed through as is.
     * Clearing first means that passing this adapter's own list from getItems leaves it empty. No
     * notify happens here, so the caller must refresh the RecyclerView.
     */
    fun refreshItems(list: List<SurveyCustomer>) {
        customersList.clear()
        for (customer in list) {
            val customerCopy = SurveyCustomer(
                customer.customerName,
                customer.customerCode,
                customer.customerAddress,
                customer.customerLocation,
                customer.customerCnic,
                customer.customerPhoneNumber,
                customer.surveyDates
            )
            customersList.add(customerCopy)
        }
    }

    /**
     * notifyDataSetChanged rebinds all rows, so the captured click positions match the shortened
     * list.
     */
    fun removeItemAt(pos: Int) {
        customersList.removeAt(pos)
        notifyDataSetChanged()
    }

    /**
     * Returns the backing list itself, so later calls to refreshItems or removeItemAt change what
     * the caller holds.
     */
    fun getItems(): List<SurveyCustomer> {
        return customersList
    }


}
