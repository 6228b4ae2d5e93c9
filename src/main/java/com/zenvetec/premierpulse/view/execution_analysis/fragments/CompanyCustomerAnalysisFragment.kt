/*
 * Shows one company's customers for an employee and date range as a list, loaded from the
 * execution analysis API, and lets the user drill down, go back or re-sort the list. newInstance
 * packs the parameters into the arguments Bundle. onCreateView copies them into fields, wires the
 * shared toolbar and starts the request. The reply fills the adapter, which was created empty
 * beforehand. The copied fields are reused by onBack and by the row click handler, so both pass
 * defaults (0 and empty strings) until onCreateView has read the arguments.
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
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.pedant.SweetAlert.SweetAlertDialog

import com.zenvetec.premierpulse.App
import com.zenvetec.premierpulse.R
import com.zenvetec.premierpulse.data.api.ExecutionAnalysisAPI
import com.zenvetec.premierpulse.data.model.responses.executionanalysis.ExecutionCompanyCustomer
import com.zenvetec.premierpulse.error.ErrorUtils
import com.zenvetec.premierpulse.utils.AppUtils
import com.zenvetec.premierpulse.view.AnalysisFragmentBaseActivity
import com.zenvetec.premierpulse.view.execution_analysis.adapter.CompanyCustomerAnalysisAdapter
import com.zenvetec.premierpulse.view.listener.IClickListener
import com.zenvetec.premierpulse.view.survey.adapter.SurveyAdapter

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.net.UnknownHostException

import retrofit2.Response

class CompanyCustomerAnalysisFragment : BaseFragment() {

    private lateinit var linearLayoutManager: LinearLayoutManager
    private var adapter: CompanyCustomerAnalysisAdapter? = null
    private lateinit var viewOfLayout: View
    /**
     * Taken from App when the fragment is constructed; being a public var, it can be swapped
     * before onCreateView sends the request.
     */
    var executionAnalysisAPI: ExecutionAnalysisAPI = App.injectExecutionAPI()
    private var empCode: Long = 0
    private var startDate: String = ""
    private var endDate: String = ""
    private var filterCompanyCodes: String = ""
    var companyCode = ""

    private lateinit var activityRef: AnalysisFragmentBaseActivity
    private lateinit var surveyAdapter: SurveyAdapter

    /**
     * The same keys are written by newInstance and read back in onCreateView, so a key renamed in
     * one place must be renamed in the other.
     */
    companion object {
        private const val argEMPCode = "sr_emp_code"
        private const val argCompanyCode = "COMPANY CODE"
        private const val argStartDate = "start_date"
        private const val argEndDate = "end_date"
        private const val argFilterCompanyCodes = "filter_company_codes"

        fun newInstance(
            empCode: Long,
            startDate: String,
            endDate: String,
            companyCode: String,
            filterCompanyCodes: String
        ): CompanyCustomerAnalysisFragment {
            CompanyCustomerAnalysisFragment().apply {
                arguments = Bundle().apply {
                    putLong(argEMPCode, empCode)
                    putString(argStartDate, startDate)
                    putString(argEndDate, endDate)
                    putString(argCompanyCode, companyCode)
                    putString(argFilterCompanyCodes, filterCompanyCodes)
                }
                // Inside the outer apply, this is the fragment, so this non-local return exits
                // newInstance with the configured fragment.
                return this
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must be an AnalysisFragmentBaseActivity; any other Activity makes this cast
        // throw a ClassCastException when the fragment attaches.
        activityRef = context as AnalysisFragmentBaseActivity
        // Bound to this fragment's lifecycle and created enabled, so while the fragment is
        // started, system back runs onBack instead of the default pop.
        requireActivity().onBackPressedDispatcher.addCallback(
            this@CompanyCustomerAnalysisFragment,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    onBack()
                }
            }
        )
    }

    /**
     * Returns to the company-level analysis with the same employee, dates and filter codes.
     * companyCode is not passed, so that screen is scoped only by the filter string.
     */
    private fun onBack() {
        activityRef.launchCompanyAnalysisFragment(
            empCode,
            startDate,
            endDate,
            filterCompanyCodes
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        viewOfLayout = inflater.inflate(R.layout.generic_recycler_view, container, false)
        linearLayoutManager = LinearLayoutManager(activityRef)
        viewOfLayout.findViewById<RecyclerView>(R.id.recycler_view).layoutManager =
            linearLayoutManager
        // The adapter starts with an empty list so the RecyclerView can be bound before the
        // network reply arrives; showList fills it later.
        adapter = getAdapter()
        viewOfLayout.findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
        // The toolbar belongs to the activity, so these setOnClickListener calls replace whatever
        // listeners another fragment put on the same views.
        val imvBack = activityRef.toolbar.findViewById<ImageView>(R.id.imv_back)
        imvBack.setOnClickListener {
            onBack()
        }
        activityRef.toolbar.findViewById<TextView>(R.id.sort_by).setOnClickListener {
            showSortByDialog()
        }
        // Without arguments no request is made and the list stays empty.
        if (arguments != null) {
            empCode = arguments!!.getLong(argEMPCode)
            // The !! calls throw if any string argument is missing; newInstance always supplies
            // all five.
            startDate = arguments!!.getString(argStartDate)!!
            endDate = arguments!!.getString(argEndDate)!!
            companyCode = arguments!!.getString(argCompanyCode)!!
            filterCompanyCodes = arguments!!.getString(argFilterCompanyCodes)!!

            getCompanyCustomerAnalysis(empCode, companyCode, startDate, endDate,filterCompanyCodes)
        }
        return viewOfLayout
    }

    private fun getAdapter(): CompanyCustomerAnalysisAdapter {
        return CompanyCustomerAnalysisAdapter(
            ArrayList(),
            activityRef,
            object : IClickListener {
                override fun onItemClick(pos: Int, view: View) {
                    // adapter is assigned in onCreateView before any row can be shown, so it is
                    // non-null by the time a click arrives.
                    val item = adapter!!.getItemAt(pos)

                        // Opens the item hierarchy for the tapped customer inside the current
                        // company, using the "business_partner_wise" grouping and the same date
                        // range and filter.
                        activityRef.launchItemsHierarchyFragment(
                            empCode,
                            startDate,
                            endDate,
                            item.customerCode,
                            companyCode,
                            "business_partner_wise",
                            filterCompanyCodes
                        )

                }

                // Checkbox events are ignored on this screen.
                override fun onCheckBoxClick(isChecked: Boolean, count: Int) {

                }
            }
        )
    }

    /**
     * Replaces the whole data set and redraws every row; an empty list clears the screen.
     */
    private fun showList(companyCustomerList: List<ExecutionCompanyCustomer>) {
        adapter!!.refreshItems(companyCustomerList)
        adapter!!.notifyDataSetChanged()
    }

    /**
     * A progress dialog is shown first. The call runs on the IO scheduler and its results are
     * handled on the main thread, so the dialog and adapter are touched only from the UI thread.
     * The resulting Disposable is handed to the base class's subscribe.
     */
    private fun getCompanyCustomerAnalysis(
        empCode: Long,
        companyCode: String,
        startDate: String,
        endDate: String,
        filterCompanyCodes: String
    ) {
        showProgressDialog(
            activityRef,
            null,
            "Loading",
            getString(R.string.loading_company_customer_analysis)
        )
        subscribe(
            executionAnalysisAPI.getCompanyCustomerAnalysis(
                activityRef.token,
                empCode,
                companyCode,
                startDate,
                endDate,filterCompanyCodes
            ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { response: Response<List<ExecutionCompanyCustomer>> ->
                        if (response.isSuccessful) {
                            hideProgressDialog()
                            // On success the dialog is hidden before the body is read.
                            val companyCustomerAnalysisData = response.body()!!

                            showList(companyCustomerAnalysisData)

                        } else {
                            // A 401 hides the dialog and sends the user to login. return@subscribe
                            // leaves only this lambda, so the error dialog below is skipped.
                            if (response.code() == 401) {
                                hideProgressDialog()
                                AppUtils.moveToLoginActivity(activityRef)
                                return@subscribe
                            }
                            // For other HTTP errors, the message parsed from the error body
                            // replaces the progress dialog with an error dialog.
                            val errorMsg = ErrorUtils.parseError(response).message()
                            hideProgressDialog(
                                activityRef,
                                getString(R.string.loading_company_analysis),
                                errorMsg!!,
                                false,
                                SweetAlertDialog.ERROR_TYPE
                            )
                        }
                    },
                    { error: Throwable ->
                        if (error is UnknownHostException) {
                            // UnknownHostException is treated as no connectivity and gets the
                            // internet prompt.
                            hideProgressDialog(
                                activityRef,
                                "Error",
                                getString(R.string.please_connect_with_internet),
                                false,
                                SweetAlertDialog.ERROR_TYPE
                            )
                        } else {
                            // Every other throwable, such as a timeout or a parse failure, gets
                            // the generic try-later message.
                            hideProgressDialog(
                                activityRef,
                                "Error",
                                getString(R.string.please_try_later),
                                false,
                                SweetAlertDialog.ERROR_TYPE
                            )
                        }
                    }
                )
        )
    }


    /**
     * The dialog is non-cancelable, so only Done (with a valid choice) or Cancel closes it. The
     * sort type and order live in local variables captured by the listeners below and are combined
     * only when Done is pressed.
     */
    private fun showSortByDialog() {
        val view = LayoutInflater.from(activityRef).inflate(R.layout.dialog_sorting, null)
        val dialog =
            AlertDialog.Builder(activityRef).setView(view).setCancelable(false).show()
        // Index 0 is a placeholder prompt with a trailing space; that space is why the spinner
        // listener trims before comparing.
        val data: MutableList<String> =
            mutableListOf("Select Sort By ", "By Name", "By Sales Tax")
        surveyAdapter = SurveyAdapter(data, activityRef)

        val spinner = view.findViewById<Spinner>(R.id.sortSpinner)
        spinner.adapter = surveyAdapter

        // Both stay empty until the user picks an option and an order; a new dialog starts from
        // empty again.
        var selectedSortString = ""
        var sortBy = ""

        view.findViewById<RadioGroup>(R.id.sortRadioGroup)
            .setOnCheckedChangeListener { group, checkedId ->
                when (checkedId) {
                    R.id.radioBtnAscending -> {
                        sortBy = "(Ascending)"
                    }
                    R.id.radioBtnDescending -> {
                        sortBy = "(Descending)"
                    }
                }
            }

        spinner?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>,
                view: View?,
                position: Int,
                id: Long
            ) {
                val item = parent.getItemAtPosition(position) as String
                // Picking the placeholder never clears an earlier real choice, so the last real
                // option stays selected.
                if (item.trim() != "Select Sort By") {
                    selectedSortString = item
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>) {
            }
        }
        view.findViewById<Button>(R.id.btn_dialog_sort_done).setOnClickListener {

            if (selectedSortString.isNotEmpty()) {
                // Combine sort type and order, e.g. "By Name (Ascending)"
                selectedSortString = "$selectedSortString $sortBy"

                // The strings must match exactly. For example, "By Sales Tax" plus "(Ascending)"
                // reaches sortSalesTax("ASCENDING", ...). If no radio button was checked, sortBy
                // is empty, the string becomes "By Name " and matches no branch, so the order is
                // unchanged but the dialog still closes.
                if (selectedSortString == "By Name (Ascending)") {
                    adapter!!.sortName("ASCENDING")
                } else if (selectedSortString == "By Name (Descending)") {
                    adapter!!.sortName("DESCENDING")
                } else if (selectedSortString == "By Sales Tax (Ascending)") {
                    // The sales tax ordering also takes App.SALES_TAX_TYPE, which the adapter
                    // receives together with the direction.
                    adapter!!.sortSalesTax("ASCENDING", App.SALES_TAX_TYPE)
                } else if (selectedSortString == "By Sales Tax (Descending)") {
                    adapter!!.sortSalesTax("DESCENDING", App.SALES_TAX_TYPE)
                }

                dialog.dismiss()
            } else {
                // With no sort type chosen, the dialog stays open and a snackbar is shown on the
                // fragment's own view.
                showSnackBar(viewOfLayout, "Please select sort type to proceed")
            }
        }

        // Cancel closes the dialog without touching the current order.
        view.findViewById<Button>(R.id.btn_dialog_sort_cancel).setOnClickListener {
            dialog.dismiss()
        }
    }

}
