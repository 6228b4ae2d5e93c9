/*
 * Fetches company execution-analysis rows for one employee and date range and shows them in a
 * sortable list; tapping a company opens that company's customer analysis. newInstance packs the
 * employee code, dates and company filter into the fragment's arguments. onAttach stores the host
 * activity, which onCreateView then uses to build the RecyclerView with an empty adapter and to
 * wire the toolbar. onCreateView then reads the arguments and starts the request, whose success
 * fills that adapter through showList. The sort dialog joins a spinner choice and a radio-button
 * order into one string and calls the matching adapter sort.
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
import com.zenvetec.premierpulse.App
import com.zenvetec.premierpulse.R
import com.zenvetec.premierpulse.data.api.ExecutionAnalysisAPI
import com.zenvetec.premierpulse.data.model.responses.executionanalysis.ExecutionCompany
import com.zenvetec.premierpulse.error.ErrorUtils
import com.zenvetec.premierpulse.utils.AppUtils
import com.zenvetec.premierpulse.view.AnalysisFragmentBaseActivity
import com.zenvetec.premierpulse.view.execution_analysis.adapter.CompanyAnalysisAdapter
import com.zenvetec.premierpulse.view.listener.IClickListener
import com.zenvetec.premierpulse.view.survey.adapter.SurveyAdapter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.net.UnknownHostException

class CompanyAnalysisFragment : BaseFragment() {

    /**
     * Set in onAttach and used from onCreateView onward, so onAttach must run first.
     */
    private lateinit var activityRef: AnalysisFragmentBaseActivity
    private lateinit var linearLayoutManager: LinearLayoutManager
    /**
     * Nullable but assigned in onCreateView before the request starts; click, list and sort
     * handlers dereference it with !!.
     */
    private var adapter: CompanyAnalysisAdapter? = null
    private lateinit var surveyAdapter: SurveyAdapter
    /**
     * These four values come from the arguments and are kept so an item click can pass the same
     * range and filter to the next screen.
     */
    private var empCode = 0L
    private var srOption = ""
    private var startDate = ""
    private var endDate = ""
    private var filterCompanyCodes = ""
    private lateinit var viewOfLayout: View
    /**
     * Obtained from App when the fragment is constructed; it is a public var, so another instance
     * can be assigned before onCreateView runs.
     */
    var executionAnalysisAPI: ExecutionAnalysisAPI = App.injectExecutionAPI()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast throws ClassCastException if the host is not an AnalysisFragmentBaseActivity.
        activityRef = context as AnalysisFragmentBaseActivity
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val thisView = inflater.inflate(R.layout.generic_recycler_view, container, false)
        viewOfLayout = thisView
        linearLayoutManager = LinearLayoutManager(activityRef)
        thisView.findViewById<RecyclerView>(R.id.recycler_view).layoutManager = linearLayoutManager
        // The adapter starts with an empty list, so the screen shows no rows until the response
        // arrives.
        adapter = getAdapter()
        thisView.findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter

        //Toolbar item initialization
        activityRef.toolbar.findViewById<ImageView>(R.id.imv_back).setOnClickListener {
            activityRef.onBackPressed()
        }

        activityRef.toolbar.findViewById<TextView>(R.id.sort_by).setOnClickListener {
            showSortByDialog()
        }

        // Without arguments no request is made and the list stays empty. With arguments, each
        // getString is forced with !!; newInstance always puts all four keys.
        if (arguments != null) {
            empCode = arguments!!.getLong(argEMPCode)
            startDate = arguments!!.getString(argStartDate)!!
            endDate = arguments!!.getString(argEndDate)!!
            filterCompanyCodes = arguments!!.getString(argFilterCompanyCodes)!!
            getCompanyAnalysis(empCode, startDate, endDate, filterCompanyCodes)
        }

        return thisView
    }

    private fun getAdapter(): CompanyAnalysisAdapter {
        val companyList = arrayListOf<ExecutionCompany>()

        return CompanyAnalysisAdapter(companyList, activityRef,
            object : IClickListener {
                override fun onItemClick(position: Int, view: View) {
                    // The position indexes into the adapter's current list, so after a sort it
                    // refers to the row as displayed.
                    val selectedItem = adapter!!.getItemAt(position)
                    activityRef.launchCompanyCustomerAnalysisFragment(
                        empCode, startDate, endDate, selectedItem.companyCode, filterCompanyCodes
                    )
                }

                // Checkbox clicks are ignored on this screen.
                override fun onCheckBoxClick(isChecked: Boolean, position: Int) {

                }
            })
    }

    companion object {
        private const val argEMPCode = "sr_emp_code"
        private const val argStartDate = "start_date"
        private const val argEndDate = "end_date"
        private const val argFilterCompanyCodes = "filter_company_codes"

        /**
         * The values travel in the arguments Bundle, which Android keeps when it recreates the
         * fragment, rather than in constructor parameters.
         */
        fun newInstance(
            empCode: Long,
            startDate: String,
            endDate: String,
            filterCompanyCodes: String
        ): CompanyAnalysisFragment {
            val result = CompanyAnalysisFragment()
            val bundle = Bundle()
            bundle.putLong(argEMPCode, empCode)
            bundle.putString(argStartDate, startDate)
            bundle.putString(argEndDate, endDate)
            bundle.putString(argFilterCompanyCodes, filterCompanyCodes)
            result.arguments = bundle
            return result
        }
    }

    private fun showList(companyList: List<ExecutionCompany>) {
        // refreshItems replaces the data, and notifyDataSetChanged then redraws every row.
        adapter!!.refreshItems(companyList)
        adapter!!.notifyDataSetChanged()
    }

    private fun getCompanyAnalysis(
        empCode: Long,
        startDate: String,
        endDate: String,
        filterCompanyCodes: String
    ) {
        // The dialog opens before the call; each result branch below closes it through one of the
        // hideProgressDialog overloads.
        showProgressDialog(
            activityRef,
            null,
            "Loading",
            getString(R.string.loading_company_analysis)
        )
        // The network call runs on the io scheduler, and results are delivered on the main thread
        // so the adapter can be updated directly.
        val disposable = executionAnalysisAPI.getCompanyAnalysis(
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
                        val companyList = response.body()!!
                        showList(companyList)
                    } else {
                        // A 401 response closes the dialog and sends the user to the login screen
                        // without showing any message.
                        if (response.code() == 401) {
                            hideProgressDialog()
                            AppUtils.moveToLoginActivity(activityRef)
                        } else {
                            // Other HTTP failures are parsed into a server message that is shown
                            // in the dialog; shouldFinishContext = false keeps the screen open.
                            val err = ErrorUtils.parseError(response).message()
                            hideProgressDialog(
                                activityRef,
                                getString(R.string.loading_company_analysis),
                                err!!,
                                shouldFinishContext = false
                            )
                        }
                    }
                },
                { e ->
                    if (e is UnknownHostException) {
                        // A failed host lookup is treated as no connectivity; every other
                        // exception gets the generic try-later message.
                        hideProgressDialog(
                            activityRef,
                            "Error",
                            getString(R.string.please_connect_with_internet),
                            shouldFinishContext = false
                        )
                    } else {
                        hideProgressDialog(
                            activityRef,
                            "Error",
                            getString(R.string.please_try_later),
                            shouldFinishContext = false
                        )
                    }
                }
            )
        // Hands the disposable to BaseFragment's subscribe.
        subscribe(disposable)
    }

    private fun showSortByDialog() {
        val context = activityRef
        val customAlertDialogView = LayoutInflater.from(context).inflate(
            R.layout.dialog_sorting, null
        )
        // The dialog is not cancelable, so it closes only through the Done or Cancel buttons.
        val mBuilder = AlertDialog.Builder(context)
            .setView(customAlertDialogView)
            .setCancelable(false)
        val mAlertDialog = mBuilder.show()

        // Both values are captured and changed by the listeners below, then combined when Done is
        // pressed.
        var sortOption = ""
        var orderOption = ""

        // The placeholder is the spinner's first entry and its initial selection, so sortOption
        // stays empty until a real option is picked.
        val sortByList = mutableListOf("Select Sort By ")
        val individualListArray = arrayOf(
            "By Name",
            "By Sales Tax",
            "By Unique Customers"
        )

        for (i in individualListArray.indices) {
            sortByList.add(individualListArray[i])
        }
        surveyAdapter = SurveyAdapter(sortByList, activityRef)

        var spinSortBy = customAlertDialogView.findViewById(R.id.sortSpinner) as Spinner
        spinSortBy.adapter = surveyAdapter

        // Only the ascending and descending buttons set orderOption; it stays empty if neither is
        // tapped.
        customAlertDialogView.findViewById<RadioGroup>(R.id.sortRadioGroup).setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.radioBtnAscending ->
                    // Ascending button was tapped
                    orderOption = "(Ascending)"
                R.id.radioBtnDescending ->
                    // Descending button was tapped
                    orderOption = "(Descending)"
            }
        }

        val sortSpinner = customAlertDialogView.findViewById<Spinner>(R.id.sortSpinner)
        if (sortSpinner != null) {
            sortSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                    val item = parent.getItemAtPosition(position) as String
                    // Selecting the placeholder leaves any earlier choice in sortOption unchanged.
                    if (item != "Select Sort By ") {
                        sortOption = item
                    }
                }
                override fun onNothingSelected(parent: AdapterView<*>) {
                }
            }
        }

        customAlertDialogView.findViewById<Button>(R.id.btn_dialog_sort_done).setOnClickListener {
            if (sortOption.isNotEmpty()) {
                // For example, "By Sales Tax" plus "(Descending)" gives "By Sales Tax
                // (Descending)", which calls sortSalesTax("DESCENDING", App.SALES_TAX_TYPE). With
                // no order chosen the string becomes "By Sales Tax " with a trailing space. That
                // matches no branch, so the dialog closes without sorting.
                sortOption = "$sortOption $orderOption"

                if (sortOption == "By Name (Ascending)") {
                    adapter!!.sortName("ASCENDING")
                } else if (sortOption == "By Name (Descending)") {
                    adapter!!.sortName("DESCENDING")
                } else if (sortOption == "By Sales Tax (Ascending)") {
                    adapter!!.sortSalesTax("ASCENDING", App.SALES_TAX_TYPE)
                } else if (sortOption == "By Sales Tax (Descending)") {
                    adapter!!.sortSalesTax("DESCENDING", App.SALES_TAX_TYPE)
                } else if (sortOption == "By Unique Customers (Ascending)") {
                    adapter!!.sortUniqueCustomers("ASCENDING")
                } else if (sortOption == "By Unique Customers (Descending)") {
                    adapter!!.sortUniqueCustomers("DESCENDING")
                }
                mAlertDialog.dismiss()
            } else {
                // With no sort type chosen the dialog stays open and a snackbar is shown on the
                // fragment's layout.
                showSnackBar(viewOfLayout, "Please select sort type to proceed")
            }
        }
        customAlertDialogView.findViewById<Button>(R.id.btn_dialog_sort_cancel).setOnClickListener {
            mAlertDialog.dismiss()
        }
    }

    private fun onBack(){
    }
}
