/*
 * Shows a list of customers for one employee, date range and set of company codes, fetched from
 * the execution-analysis API. newInstance stores these four values in the arguments Bundle, and
 * onCreateView reads them back and starts the request. The adapter is created empty and is filled
 * when a successful response arrives. Tapping a row passes that customer's code, with the same
 * filter values, to the host activity for a drill-down. The toolbar's sort label opens a dialog
 * that re-sorts the adapter's items by name or sales tax.
 */
package com.zenvetec.premierpulse.view.execution_analysis.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.pedant.SweetAlert.SweetAlertDialog
import com.zenvetec.premierpulse.App
import com.zenvetec.premierpulse.R
import com.zenvetec.premierpulse.data.api.ExecutionAnalysisAPI
import com.zenvetec.premierpulse.data.model.responses.executionanalysis.ExecutionCustomer
import com.zenvetec.premierpulse.error.ErrorUtils
import com.zenvetec.premierpulse.utils.AppUtils
import com.zenvetec.premierpulse.view.AnalysisFragmentBaseActivity
import com.zenvetec.premierpulse.view.execution_analysis.adapter.CustomerAnalysisAdapter
import com.zenvetec.premierpulse.view.listener.IClickListener
import com.zenvetec.premierpulse.view.survey.adapter.SurveyAdapter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.net.UnknownHostException

class CustomerAnalysisFragment : BaseFragment() {

    /**
     * Set in onAttach by casting the context, so attaching to any other host throws
     * ClassCastException before a view exists.
     */
    private lateinit var activityRef: AnalysisFragmentBaseActivity

    private lateinit var viewOfLayout: View

    private lateinit var linearLayoutManager: LinearLayoutManager
    /**
     * Nullable, but assigned in onCreateView before the request starts; the !! uses below rely on
     * that ordering.
     */
    private var customerAnalysisAdapter: CustomerAnalysisAdapter? = null
    private lateinit var surveyAdapter: SurveyAdapter
    var executionAnalysisAPI: ExecutionAnalysisAPI = App.injectExecutionAPI()

    /**
     * These four filter values come from the arguments; they are sent with the request and
     * forwarded unchanged when a customer is opened.
     */
    private var empCode: Long = 0
    private var startDate: String = ""
    private var endDate: String = ""
    private var filterCompanyCodes: String = ""

    override fun onAttach(context: Context) {
        super.onAttach(context)
        activityRef = context as AnalysisFragmentBaseActivity
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        viewOfLayout = inflater.inflate(R.layout.generic_recycler_view, container, false)
        linearLayoutManager = LinearLayoutManager(activityRef)
        viewOfLayout.findViewById<RecyclerView>(R.id.recycler_view).layoutManager = linearLayoutManager
        // Starts with an empty list, so nothing shows until the response replaces the items.
        customerAnalysisAdapter = getCustomerAnalysisAdapter()
        viewOfLayout.findViewById<RecyclerView>(R.id.recycler_view).adapter = customerAnalysisAdapter
        // The listeners go on the host activity's toolbar, so each new view of this fragment
        // replaces whatever click handlers were there.
        activityRef.toolbar.findViewById<ImageView>(R.id.imv_back).setOnClickListener {
            activityRef.onBackPressed()
        }
        activityRef.toolbar.findViewById<TextView>(R.id.sort_by).setOnClickListener {
            showSortByDialog()
        }
        // With no arguments, nothing loads and the list stays empty; a missing string key makes
        // the !! throw. The load runs each time the view is created, so recreating the view
        // fetches again.
        arguments?.let {
            empCode = it.getLong(argEMPCode)
            startDate = it.getString(argStartDate)!!
            endDate = it.getString(argEndDate)!!
            filterCompanyCodes = it.getString(argFilterCompanyCodes)!!
            getCustomerAnalysis()
        }
        return viewOfLayout
    }

    private fun onBack() {
    }

    private fun getCustomerAnalysisAdapter(): CustomerAnalysisAdapter {
        return CustomerAnalysisAdapter(ArrayList(), activityRef, object : IClickListener {
            override fun onCheckBoxClick(isChecked: Boolean, count: Int) {
            }

            // The customer is looked up by its position in the adapter at click time, so it
            // follows any sort applied since loading.
            override fun onItemClick(pos: Int, view: View) {
                val customer = customerAnalysisAdapter!!.getItemAt(pos)
                activityRef.launchCustomerCompanyAnalysisFragment(empCode, startDate, endDate, customer.customerCode, filterCompanyCodes)
            }
        })
    }

    private fun showCustomerList(customerList: List<ExecutionCustomer>) {
        // The whole list is redrawn after the items are replaced, not just the changed rows.
        customerAnalysisAdapter!!.refreshItems(customerList)
        customerAnalysisAdapter!!.notifyDataSetChanged()
    }

    companion object {

        private const val argEMPCode = "sr_emp_code"
        private const val argStartDate = "start_date"
        private const val argEndDate = "end_date"
        private const val argFilterCompanyCodes = "filter_company_codes"

        /**
         * The keys written here must match the ones read in onCreateView.
         */
        fun newInstance(empCode: Long, startDate: String, endDate: String, filterCompanyCodes: String): CustomerAnalysisFragment = CustomerAnalysisFragment().apply {
            arguments = Bundle().apply {
                putLong(argEMPCode, empCode)
                putString(argStartDate, startDate)
                putString(argEndDate, endDate)
                putString(argFilterCompanyCodes, filterCompanyCodes)
            }
        }
    }

    private fun getCustomerAnalysis() {
        // The progress dialog opens before the request; every result branch below closes or
        // replaces it.
        showProgressDialog(activityRef, null, "Loading", getString(R.string.loading_customer_analysis))
        // The call runs on the IO scheduler, and results come back on the main thread, so the
        // adapter and dialogs are touched only on the UI thread.
        subscribe(
                executionAnalysisAPI.getCustomerAnalysis(
                        activityRef.token,
                        empCode,
                        startDate,
                        endDate,
                        filterCompanyCodes
                )
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                { response ->
                                    if (response.isSuccessful) {
                                        hideProgressDialog()
                                        showCustomerList(response.body()!!)
                                    } else {
                                        when (response.code()) {
                                            //token expired: Log out
                                            401 -> {
                                                hideProgressDialog()
                                                AppUtils.moveToLoginActivity(activityRef)
                                            }
                                            else -> {
                                                // Any other HTTP error shows the message parsed from
                                                // the error response in an error dialog that
                                                // replaces the progress.
                                                val error = ErrorUtils.parseError(response)
                                                hideProgressDialog(
                                                        activityRef,
                                                        getString(R.string.loading_customer_analysis),
                                                        error.message()!!,
                                                        false,
                                                        SweetAlertDialog.ERROR_TYPE
                                                )
                                            }
                                        }
                                    }
                                },
                                { e ->
                                    when (e) {
                                        is UnknownHostException -> {
                                            // UnknownHostException arises when the host can't be
                                            // resolved, usually with no network, so the user is
                                            // asked to connect.
                                            hideProgressDialog(
                                                    activityRef,
                                                    "Error",
                                                    getString(R.string.please_connect_with_internet),
                                                    false,
                                                    SweetAlertDialog.ERROR_TYPE
                                            )
                                        }
                                        else -> {
                                            // Any other failure shows a generic try-later message.
                                            hideProgressDialog(
                                                    activityRef,
                                                    "Error",
                                                    getString(R.string.please_try_later),
                                                    false,
                                                    SweetAlertDialog.ERROR_TYPE
                                            )
                                        }
                                    }
                                }
                        )
        )
    }

    private fun showSortByDialog() {
        val dialogView = LayoutInflater.from(activityRef).inflate(R.layout.dialog_sorting, null)
        // Not cancelable, so only the Done or Cancel buttons close it.
        val dialog = AlertDialog.Builder(activityRef)
                .setView(dialogView).setCancelable(false).show()

        // The first entry is a placeholder; its trailing space is trimmed away by the check in the
        // spinner listener.
        var sortByArray = mutableListOf("Select Sort By ","By Name","By Sales Tax")
        surveyAdapter = SurveyAdapter(sortByArray,activityRef)
        dialogView.findViewById<Spinner>(R.id.sortSpinner).adapter = surveyAdapter

        // Both values are captured by the listeners below and joined on Done into a label such as
        // "By Name (Ascending)".
        var selectedSortType = ""
        var selectedOrder =""
        dialogView.findViewById<RadioGroup>(R.id.sortRadioGroup).setOnCheckedChangeListener { group, checkedId ->
            when(checkedId){
                R.id.radioBtnAscending -> selectedOrder = "(Ascending)"
                R.id.radioBtnDescending -> selectedOrder = "(Descending)"
            }
        }
        dialogView.findViewById<Spinner>(R.id.sortSpinner)?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view:View?, position: Int, id:Long) {
                val value = parent.getItemAtPosition(position) as String
                // The placeholder entry is not a sort type
                if (value.trim() != "Select Sort By") {
                    selectedSortType = value
                }
            }
            override fun onNothingSelected(parent: AdapterView<*>) {
            }
        }
        dialogView.findViewById<Button>(R.id.btn_dialog_sort_done).setOnClickListener {
            if(selectedSortType.length > 0) {
                // Example: choosing "By Sales Tax" and Descending gives "By Sales Tax
                // (Descending)", which matches the last branch. With no order chosen the label is
                // "By Sales Tax " and matches none.
                selectedSortType = "$selectedSortType $selectedOrder"

                if (selectedSortType=="By Name (Ascending)")
                    customerAnalysisAdapter!!.sortName("ASCENDING")
                else if (selectedSortType=="By Name (Descending)")
                    customerAnalysisAdapter!!.sortName("DESCENDING")
                else if (selectedSortType=="By Sales Tax (Ascending)")
                    customerAnalysisAdapter!!.sortSalesTax("ASCENDING", App.SALES_TAX_TYPE)
                else if (selectedSortType=="By Sales Tax (Descending)")
                    customerAnalysisAdapter!!.sortSalesTax("DESCENDING", App.SALES_TAX_TYPE)
                // This dismiss sits outside the if chain, so the dialog closes whether or not a
                // branch matched.
                dialog.dismiss()

            }else {
                // With no sort type chosen the dialog stays open and a snackbar explains why.
                showSnackBar(viewOfLayout,"Please select sort type to proceed")
            }
        }
        dialogView.findViewById<Button>(R.id.btn_dialog_sort_cancel).setOnClickListener {
            // Closes without changing the list order.
            dialog.dismiss()
        }
    }
}
