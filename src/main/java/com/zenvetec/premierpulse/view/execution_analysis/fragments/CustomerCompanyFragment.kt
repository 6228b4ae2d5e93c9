/*
 * Shows one customer's execution analysis broken down by company in a list, loaded from
 * ExecutionAnalysisAPI, and lets the user sort the rows or open a company's item hierarchy.
 * newInstance packs the employee code, date range, customer code and company filter into the
 * fragment's arguments. onCreateView reads them back, sets up the list and toolbar, and starts the
 * request whose response fills the adapter. The same filter values go forward when a row is tapped
 * and go back on back navigation, so the next screen can be built with the same filters. The host
 * must be an AnalysisFragmentBaseActivity, because onAttach casts to it.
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

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.pedant.SweetAlert.SweetAlertDialog

import com.zenvetec.premierpulse.App
import com.zenvetec.premierpulse.R
import com.zenvetec.premierpulse.data.api.ExecutionAnalysisAPI
import com.zenvetec.premierpulse.data.model.responses.executionanalysis.ExecutionCustomerCompany
import com.zenvetec.premierpulse.error.ErrorUtils
import com.zenvetec.premierpulse.utils.AppUtils
import com.zenvetec.premierpulse.view.AnalysisFragmentBaseActivity
import com.zenvetec.premierpulse.view.execution_analysis.adapter.CustomerCompanyAnalysisAdapter
import com.zenvetec.premierpulse.view.listener.IClickListener
import com.zenvetec.premierpulse.view.survey.adapter.SurveyAdapter

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.net.UnknownHostException

class CustomerCompanyFragment : BaseFragment() {

    private lateinit var linearLayoutManager: LinearLayoutManager
    private lateinit var activityRef: AnalysisFragmentBaseActivity

    /**
     * These filter fields start as zero and empty strings until onCreateView overwrites them from
     * arguments; onBack and row clicks forward whatever they hold at that moment.
     */
    private var empCode: Long = 0
    private var startDate = ""
    private var endDate = ""

    var customerCode: Long = 0
    private var filterCompanyCodes = ""
    private var customerCompanyAnalysisAdapter: CustomerCompanyAnalysisAdapter? = null
    private lateinit var viewOfLayout: View

    private lateinit var surveyAdapter: SurveyAdapter

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // This cast throws ClassCastException under any other activity type; activityRef then
        // supplies the token, toolbar, navigation and dialog context.
        activityRef = context as AnalysisFragmentBaseActivity

        // The callback is tied to this fragment's lifecycle, so the system back button reopens the
        // customer analysis screen only while this fragment is alive.
        requireActivity().onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    onBack()
                }
            }
        )
    }

    /**
     * This initializer runs when the fragment object is constructed, before onAttach.
     */
    var executionAnalysisAPI: ExecutionAnalysisAPI = App.injectExecutionAPI()

    private fun onBack() {
        // customerCode is not passed back, so the previous screen rebuilds its customer list for
        // the same employee, dates and company filter.
        activityRef.launchCustomerAnalysisFragment(empCode, startDate, endDate, filterCompanyCodes)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.generic_recycler_view, container, false)
        viewOfLayout = view

        // The layout manager and empty adapter are set before the request starts, so the response
        // callback has a list to refresh.
        linearLayoutManager = LinearLayoutManager(activityRef)
        view.findViewById<RecyclerView>(R.id.recycler_view).apply {
            layoutManager = linearLayoutManager
        }
        customerCompanyAnalysisAdapter = getCustomerCompanyAnalysisAdapter()
        view.findViewById<RecyclerView>(R.id.recycler_view).adapter = customerCompanyAnalysisAdapter

        // These toolbar views belong to the activity, so setting these listeners replaces any
        // click handlers set on the same views by earlier fragments.
        activityRef.toolbar.findViewById<ImageView>(R.id.imv_back).setOnClickListener {
            onBack()
        }

        activityRef.toolbar.findViewById<TextView>(R.id.sort_by).setOnClickListener {
            showSortByDialog()
        }

        // If arguments is null, nothing is read and no request is made, so the list stays empty; a
        // missing string key throws at its !! even though newInstance sets all five.
        arguments?.apply {
            empCode = arguments!!.getLong(argEMPCode)
            startDate = arguments!!.getString(argStartDate)!!
            endDate = arguments!!.getString(argEndDate)!!
            customerCode = arguments!!.getLong(argCustomerCode)
            filterCompanyCodes = arguments!!.getString(argFilterCompanyCodes)!!

            getCustomerCompanyAnalysis(empCode, customerCode, startDate, endDate, filterCompanyCodes)
        }
        return view
    }

    private fun getCustomerCompanyAnalysisAdapter() : CustomerCompanyAnalysisAdapter {
        // The adapter starts empty; the listener reads customerCompanyAnalysisAdapter only when a
        // row is tapped, after the caller has assigned the field.
        return CustomerCompanyAnalysisAdapter(ArrayList(), activityRef, object : IClickListener {
            override fun onItemClick(pos: Int, view: View) {
                val company = customerCompanyAnalysisAdapter!!.getItemAt(pos)
                // The tapped company's code opens the item hierarchy in "customer_wise" mode with
                // the current filters.
                activityRef.launchItemsHierarchyFragment(empCode, startDate, endDate, customerCode, company.companyCode, "customer_wise", filterCompanyCodes)
            }

            // Check box events have no effect on this screen.
            override fun onCheckBoxClick(isChecked: Boolean, count: Int) {

            }
        })
    }

    /**
     * Replaces all items and redraws the whole list rather than diffing.
     */
    private fun showCustomerCompanyList(customerList: List<ExecutionCustomerCompany>) {
        customerCompanyAnalysisAdapter!!.refreshItems(customerList)
        customerCompanyAnalysisAdapter!!.notifyDataSetChanged()
    }

    /**
     * Shows a progress dialog, runs the call on the io scheduler and handles the outcome on the
     * main thread; the resulting Disposable is passed to the base fragment's subscribe.
     */
    private fun getCustomerCompanyAnalysis(empCode: Long, customerCode: Long, startDate: String, endDate: String, filterCompanyCodes: String){
        showProgressDialog(
            activityRef,
            null,
            title = "Loading",
            message = getString(R.string.loading_customer_company_analysis))
        subscribe(
            executionAnalysisAPI
                .getCustomerCompanyAnalysis(activityRef.token, empCode, customerCode, startDate, endDate, filterCompanyCodes)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (it.isSuccessful) {
                        hideProgressDialog()
                        // A successful response with a null body throws here.
                        val customerList = it.body()!!
                        showCustomerCompanyList(customerList)
                    } else {
                        // An HTTP 401 closes the progress dialog and sends the user to the login
                        // screen instead of showing an error.
                        if (it.code() == 401){
                            hideProgressDialog()
                            AppUtils.moveToLoginActivity(activityRef)
                        } else {
                            // For other HTTP errors the parsed server message is passed to
                            // hideProgressDialog with the error alert type; a null message throws
                            // at !!.
                            val message: String = ErrorUtils.parseError(it).message()!!
                            hideProgressDialog(
                                activityRef,
                                getString(R.string.loading_customer_company_analysis),
                                message,
                                false,
                                SweetAlertDialog.ERROR_TYPE)
                        }
                    }
                }, {
                    // UnknownHostException, raised when the host name cannot be resolved, gets the
                    // connect-to-internet message; every other failure gets the try-later message.
                    if (it is UnknownHostException)
                        hideProgressDialog(activityRef, "Error", getString(R.string.please_connect_with_internet), false, SweetAlertDialog.ERROR_TYPE)
                    else
                        hideProgressDialog(activityRef, "Error", getString(R.string.please_try_later), false, SweetAlertDialog.ERROR_TYPE)
                })
        )
    }

    /**
     * Opens a non-cancelable dialog with a sort-field spinner and an order radio group; the
     * choices live in local variables captured by the listeners and are combined only when Done is
     * pressed.
     */
    private fun showSortByDialog(){
        val inflater = LayoutInflater.from(this.activityRef)
        val view = inflater.inflate(R.layout.dialog_sorting, null)
        val builder = AlertDialog.Builder(this.activityRef).setView(view).setCancelable(false)
        var selectedSortType = ""
        var selectedOrder = ""
        val alertDialog: AlertDialog = builder.show()
        // Index 0 is a placeholder that the spinner listener skips.
        val data = arrayOf("Select Sort By ", "By Name", "By Sales Tax").toMutableList()

        surveyAdapter = SurveyAdapter(data, activityRef)

        view.findViewById<Spinner>(R.id.sortSpinner).adapter = surveyAdapter

        // If no radio button is checked, selectedOrder stays empty.
        view.findViewById<RadioGroup>(R.id.sortRadioGroup).setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.radioBtnAscending -> {
                    selectedOrder = "(Ascending)"
                }
                R.id.radioBtnDescending -> {
                    selectedOrder = "(Descending)"
                }
            }
        }

        //. SPINNER LISTENER
        view.findViewById<Spinner>(R.id.sortSpinner)?.onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(p0: AdapterView<*>, p1: View?, pos: Int, id: Long) {
                    // The spinner also reports its initial position 0 when shown, which is the
                    // placeholder; choosing the placeholder after a real field keeps the earlier
                    // choice.
                    val selectedItem = p0.getItemAtPosition(pos) as String
                    // The placeholder entry carries a trailing space in the list
                    if (selectedItem.trim() == "Select Sort By")
                        return
                    else
                        selectedSortType = selectedItem
                }

                override fun onNothingSelected(p0: AdapterView<*>) {}
            }

        view.findViewById<Button>(R.id.btn_dialog_sort_done).setOnClickListener {
            if (selectedSortType.isNotEmpty()){
                // Example: "By Name" plus "(Descending)" gives "By Name (Descending)" and takes
                // the second branch; with no order chosen it becomes "By Name " with a trailing
                // space, matches no branch, and the dialog closes unsorted.
                selectedSortType += " $selectedOrder"

                if (selectedSortType == "By Name (Ascending)")
                {
                    customerCompanyAnalysisAdapter!!.sortName("ASCENDING")
                }
                else if (selectedSortType == "By Name (Descending)"){
                    customerCompanyAnalysisAdapter!!.sortName("DESCENDING")
                }
                else if (selectedSortType == "By Sales Tax (Ascending)"){
                    // Sales tax sorting also takes App.SALES_TAX_TYPE, passed to the adapter
                    // unchanged.
                    customerCompanyAnalysisAdapter!!.sortSalesTax("ASCENDING", App.SALES_TAX_TYPE)
                }
                else if (selectedSortType == "By Sales Tax (Descending)"){
                    customerCompanyAnalysisAdapter!!.sortSalesTax("DESCENDING", App.SALES_TAX_TYPE)
                }
                alertDialog.dismiss()
            }
            else {
                // Without a chosen field the dialog stays open and the snackbar appears on the
                // fragment's layout.
                showSnackBar(viewOfLayout, "Please select sort type to proceed")
            }
        }

        view.findViewById<Button>(R.id.btn_dialog_sort_cancel).setOnClickListener {
            alertDialog.dismiss()
        }
    }

    companion object {
        /**
         * These keys are used both to write the Bundle in newInstance and to read it in
         * onCreateView, so they must stay identical in both places.
         */
        private const val argEMPCode = "sr_emp_code"
        private const val argStartDate = "start_date"
        private const val argEndDate = "end_date"
        private const val argCustomerCode = "CUSTOMER CODE"
        private const val argFilterCompanyCodes = "filter_company_codes"

        /**
         * The fragment is meant to be created through this factory, since onCreateView expects all
         * five arguments to be present.
         */
        fun newInstance(empCode: Long, startDate: String, endDate: String, customerCode: Long, filterCompanyCodes: String) : CustomerCompanyFragment {
            return CustomerCompanyFragment().apply {
                arguments = bundleOf(
                    argEMPCode to empCode,
                    argStartDate to startDate,
                    argEndDate to endDate,
                    argCustomerCode to customerCode,
                    argFilterCompanyCodes to filterCompanyCodes
                )
            }
        }
    }

}
