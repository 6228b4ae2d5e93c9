/*
 * Shows a business-partner report for the user, option, date range and company filter passed in
 * through newInstance, and drills down into a paged customer list for a tapped partner.
 * onCreateView reads the arguments, builds the top-level list and, for the "business_partner_wise"
 * option, fetches the report. Tapping a row hides that list, builds a fresh second list and
 * fetches page 1 of that company's items; scrolling then asks for further pages. The toolbar back
 * button leaves the drill-down and fetches the report again. The paging fields and
 * clickedItemCompanyCode are shared between the scroll listener and the response handlers, and
 * requests run on the io scheduler with results handled on the main thread.
 */
package com.zenvetec.premierpulse.view.booking_analysis.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.pedant.SweetAlert.SweetAlertDialog

import com.zenvetec.premierpulse.App
import com.zenvetec.premierpulse.R
import com.zenvetec.premierpulse.data.model.BusinessPartnerWise
import com.zenvetec.premierpulse.data.model.Customer
import com.zenvetec.premierpulse.data.model.responses.sr.BusinessPartner
import com.zenvetec.premierpulse.error.ErrorUtils
import com.zenvetec.premierpulse.utilities.constants.API_401_UNAUTHORIZED
import com.zenvetec.premierpulse.utilities.preferences.AppPreferences
import com.zenvetec.premierpulse.utils.AppUtils
import com.zenvetec.premierpulse.view.AnalysisFragmentBaseActivity
import com.zenvetec.premierpulse.view.booking_analysis.adapter.BusinessPartnerWiseAdapter
import com.zenvetec.premierpulse.view.booking_analysis.adapter.BusinessPartnerWiseWithParamAdapter
import com.zenvetec.premierpulse.view.execution_analysis.fragments.BaseFragment
import com.zenvetec.premierpulse.view.listener.IClickListener
import com.zenvetec.premierpulse.view.survey.adapter.SurveyAdapter
import com.zenvetec.premierpulse.viewmodel.SrViewModel
import com.zenvetec.premierpulse.widgets.PaginationScrollListener

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_business_partner.view.*
import kotlinx.android.synthetic.main.dialog_sorting.view.*

import java.net.UnknownHostException

/**
 * Both lists live in the same layout and are switched by visibility, so only one of them shows at
 * a time.
 */
class BusinessPartnerFragment : BaseFragment() {
    private lateinit var viewOfLayout: View
    private lateinit var activityRef: AnalysisFragmentBaseActivity

    var srUsername: Long = 0
    var srOption: String = ""
    var start_date: String = ""
    var end_date: String = ""
    private var filterCompanyCodes: String = ""
    /**
     * Read from preferences in onCreateView and sent with both report requests.
     */
    private var token: String = ""
    /**
     * Paging state for the drill-down list only: enableBusinessWiseParamView resets it,
     * loadMoreItems advances currentPage, and the response handlers clear isLoading and set
     * isLastPage.
     */
    var isLoading = false
    var isLastPage = false
    var totalPages: Int = 0
    var pageStart = 1
    var currentPage = pageStart

    /**
     * Stays false until the first onScrolled callback, so that first callback never hides the
     * row-count label.
     */
    private var isScrollListener: Boolean = false
    private var businessPartnerWiseAdapter: BusinessPartnerWiseAdapter? = null
    private var businessWiseParamAdapter: BusinessPartnerWiseWithParamAdapter? = null
    private lateinit var linearLayoutManagerBusinessPartnerWise: LinearLayoutManager
    private lateinit var linearLayoutManagerBusinessWiseParam: LinearLayoutManager
    private var scrollListener: RecyclerView.OnScrollListener? = null

    private var surveyAdapter: SurveyAdapter? = null
    /**
     * Set from the tapped row and reused by loadMoreItems, so every later page is fetched for the
     * same company.
     */
    var clickedItemCompanyCode = 0

    var srViewModel: SrViewModel = App.injectSrViewModel()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must be an AnalysisFragmentBaseActivity, because its toolbar is used; any other
        // host makes this cast throw.
        activityRef = context as AnalysisFragmentBaseActivity
    }


    private fun onBack() {
        // The drill-down list's visibility decides the result: if it shows, back returns to the
        // top list; otherwise the host activity handles back.
        if (viewOfLayout.rv_business_wise_param.visibility == View.VISIBLE) {
            disableBusinessWiseParamView()
        } else {
            activityRef.onBackPressed()
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        viewOfLayout = inflater.inflate(R.layout.activity_business_partner, container, false)
        // The stored value is nullable, so the !! fails if getString returns null; when the key is
        // absent the "" default is used.
        token = AppPreferences.getString("token", "")!!
        // The host toolbar's back button is routed through onBack, so back leaves the drill-down
        // before it leaves the fragment.
        activityRef.toolbar.findViewById<ImageView>(R.id.imv_back).setOnClickListener { onBack() }

        if (arguments != null) {
            // The string arguments are read with !!, so each key must be present; newInstance puts
            // all five.
            srUsername = requireArguments().getLong(argSrEmpCode)
            srOption = requireArguments().getString(argSrOption)!!
            start_date = arguments?.getString(argStartDate)!!
            end_date = arguments?.getString(argEndDate)!!
            filterCompanyCodes = arguments?.getString(argFilterCompanyCodes)!!
        }
        activityRef.toolbar.findViewById<TextView>(R.id.sort_by).setOnClickListener { showSortByDialog() }
        setBusinessPartnerWiseRecyclerView()
        // For any other option the top list stays empty, because nothing is fetched.
        if (srOption == "business_partner_wise") {
            getBusinessPartnerWiseReport()
        }

        return viewOfLayout
    }

    private fun setBusinessPartnerWiseRecyclerView() {
        linearLayoutManagerBusinessPartnerWise = LinearLayoutManager(activityRef)
        viewOfLayout.rv_business_wise.layoutManager = linearLayoutManagerBusinessPartnerWise
        businessPartnerWiseAdapter = getBusinessPartnerWiseAdapter()
        viewOfLayout.rv_business_wise.adapter = businessPartnerWiseAdapter
        viewOfLayout.btn_slide_up.hide()

        scrollListener = object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (isScrollListener) {
                    // canScrollVertically(-1) is true once the list has moved down from its top,
                    // so the row-count label is hidden only after the user scrolls away from the
                    // first row.
                    if (viewOfLayout.rv_business_wise.canScrollVertically(-1)) {
                        if (viewOfLayout.tv_business_partner_list_count.visibility == View.VISIBLE) {
                            viewOfLayout.tv_business_partner_list_count.visibility = View.GONE
                        }
                    }
                } else {
                    isScrollListener = true
                }
            }
        }
        viewOfLayout.rv_business_wise.addOnScrollListener(scrollListener!!)
    }

    private fun getBusinessPartnerWiseAdapter(): BusinessPartnerWiseAdapter {
        val businessPartnerWiseList = arrayListOf<BusinessPartnerWise>()
        val listener = object : IClickListener {
            override fun onItemClick(pos: Int, view: View) {
                enableBusinessWiseParamView()
                // enableBusinessWiseParamView runs first because it resets clickedItemCompanyCode
                // to 0; the parsed code is stored after it, so it survives for later pages.
                val companyCode = businessPartnerWiseAdapter!!.getItemAt(pos).company_code
                // parseInt throws if company_code is not a plain decimal integer.
                clickedItemCompanyCode = Integer.parseInt(companyCode)
                getBusinessWiseReportWithCompanyCode(clickedItemCompanyCode)
            }

            override fun onCheckBoxClick(isChecked: Boolean, count: Int) {}

        }
        return BusinessPartnerWiseAdapter(
            businessPartnerWiseList, activityRef, listener
        )
    }

    private fun getBusinessPartnerWiseReport() {
        // The label is hidden before each fetch and shown again by showBusinessPartnerWiseList
        // only when there are enough rows.
        viewOfLayout.tv_business_partner_list_count.visibility = View.GONE
        showProgressDialog(
            activityRef,
            null,
            "Loading",
            getString(R.string.please_wait)
        )
        val disposable = srViewModel.getBusinessPartnerWiseReport(token, srUsername, start_date, end_date,filterCompanyCodes)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                if (response.isSuccessful) {
                    hideProgressDialog()
                    // The body is cast without a check to a list of BusinessPartnerWise rows.
                    showBusinessPartnerWiseList(response.body() as List<BusinessPartnerWise>)

                } else {
                    // A 401 sends the user to the login screen with no error dialog.
                    if (response.code() == API_401_UNAUTHORIZED) {
                        hideProgressDialog()
                        AppUtils.moveToLoginActivity(activityRef)
                    } else {
                        // Any other HTTP error is shown both in an error dialog and in a snackbar.
                        val errorMsg = ErrorUtils.parseError(response).message()!!
                        hideProgressDialog(activityRef,"SR Company Wise",errorMsg, false, SweetAlertDialog.ERROR_TYPE)
                        showSnackBar(viewOfLayout, errorMsg)
                    }
                }
            }, { throwable ->
                if (throwable is UnknownHostException) {
                    hideProgressDialog(activityRef, "Error", getString(R.string.please_connect_with_internet), false, SweetAlertDialog.ERROR_TYPE)
                } else {
                    hideProgressDialog(activityRef, "Error", getString(R.string.please_try_later), false, SweetAlertDialog.ERROR_TYPE)
                }
            })
        subscribe(disposable)
    }

    private fun showBusinessPartnerWiseList(businessPartnerWiseList: List<BusinessPartnerWise>) {
        businessPartnerWiseAdapter!!.refreshItems(businessPartnerWiseList)
        businessPartnerWiseAdapter!!.notifyDataSetChanged()
        // The label appears only for more than three rows: with 4 rows it reads "Rows Count = 4",
        // while with 3 it stays hidden.
        if (businessPartnerWiseAdapter!!.getItems().isNotEmpty()) {
            if (businessPartnerWiseAdapter!!.getItems().size > 3) {
                viewOfLayout.tv_business_partner_list_count.visibility = View.VISIBLE
                viewOfLayout.tv_business_partner_list_count.text = "Rows Count = " + businessPartnerWiseAdapter!!.getItems().size
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Only the top list's listener is removed here; the drill-down's listener is cleared each
        // time that list is rebuilt.
        if (viewOfLayout.rv_business_wise != null && scrollListener != null) {
            viewOfLayout.rv_business_wise.removeOnScrollListener(scrollListener!!)
        }
    }

    /**
     * Methods related to the business wise param list
     */
    private fun enableBusinessWiseParamView() {
        activityRef.toolbar.findViewById<TextView>(R.id.sort_by).visibility = View.GONE
        viewOfLayout.rv_business_wise.visibility = View.GONE
        viewOfLayout.rv_business_wise_param.visibility = View.VISIBLE
        viewOfLayout.tv_business_partner_list_count.visibility = View.GONE
        // A new drill-down always starts from page 1 with no page count, no last page and no
        // request in flight, whichever partner was opened before.
        totalPages = 0
        currentPage = pageStart
        isLastPage = false
        isLoading = false
        clickedItemCompanyCode = 0


        setBusinessWiseWithParamRecyclerView()
    }

    private fun setBusinessWiseWithParamRecyclerView() {
        linearLayoutManagerBusinessWiseParam = LinearLayoutManager(activityRef)
        viewOfLayout.rv_business_wise_param.layoutManager = linearLayoutManagerBusinessWiseParam
        // A new adapter with an empty list is built for every drill-down, so customers from an
        // earlier partner are not kept.
        businessWiseParamAdapter = getBusinessWiseParamAdapter()
        viewOfLayout.rv_business_wise_param.adapter = businessWiseParamAdapter
        viewOfLayout.btn_slide_up.show()


        // The previous drill-down's pagination listener is removed before this one's is added.
        viewOfLayout.rv_business_wise_param.clearOnScrollListeners()
        viewOfLayout.rv_business_wise_param.addOnScrollListener(object :
            PaginationScrollListener(linearLayoutManagerBusinessWiseParam, viewOfLayout) {
            // The listener reads the fragment's own flags through these getters, so changes made
            // by the response handlers are seen at once.
            override val isLastPage: Boolean get() {
                return this@BusinessPartnerFragment.isLastPage
            }

            override val isLoading: Boolean get() {
                return this@BusinessPartnerFragment.isLoading
            }

            // isLoading is set before the request so that further scrolls do not queue the same
            // page again while it is loading.
            override fun loadMoreItems() {
                this@BusinessPartnerFragment.isLoading = true
                currentPage++
                getBusinessWiseReportWithCompanyCode(clickedItemCompanyCode)
            }

            override fun getTotalPageCount(): Int {
                return 0
            }

        })

        // The jump-to-top button is shown only while the drill-down is visible and hidden again on
        // return.
        viewOfLayout.btn_slide_up.setOnClickListener { viewOfLayout.rv_business_wise_param.scrollToPosition(0) }
    }

    private fun getBusinessWiseParamAdapter(): BusinessPartnerWiseWithParamAdapter {
        val customersList = arrayListOf<Customer>()
        val listener = object : IClickListener {
            override fun onItemClick(pos: Int, view: View) {

            }

            override fun onCheckBoxClick(isChecked: Boolean, count: Int) {

            }

        }
        return BusinessPartnerWiseWithParamAdapter(
            customersList,
            activityRef,
            listener
        )
    }

    private fun getBusinessWiseReportWithCompanyCode(companyCode: Int) {
        showProgressDialog(
            activityRef,
            null,
            "Loading",
            getString(R.string.please_wait)
        )
        // The page number is currentPage, and the tapped row's company code is sent instead of
        // filterCompanyCodes.
        val disposable = srViewModel.getCompanyWiseCustomerWiseItems(token, srUsername, start_date, end_date, companyCode,currentPage)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                if (response.isSuccessful) {
                    isLoading = false
                    hideProgressDialog()
                    val businessPartnerResponse =  response.body() as BusinessPartner
                    // Example: with metadata.pages = 3, page 1 and page 2 leave isLastPage false,
                    // and page 3 sets it, after which loadMoreItems is no longer wanted.
                    totalPages = businessPartnerResponse.metadata.pages
                    showBusinessWiseParamList(businessPartnerResponse.customers)
                    if (currentPage == totalPages) isLastPage = true // set lastPage true to stop paging

                } else {
                    if (response.code() == API_401_UNAUTHORIZED) {
                        hideProgressDialog()
                        AppUtils.moveToLoginActivity(activityRef)
                    } else {
                        // A failed page is asked for again on the next scroll: the flag is
                        // cleared and the page advanced by loadMoreItems is taken back.
                        isLoading = false
                        if (currentPage > pageStart) currentPage--
                        val errorMsg = ErrorUtils.parseError(response).message()!!
                        hideProgressDialog(activityRef,"Company Wise Customer Wise Items",errorMsg, false, SweetAlertDialog.ERROR_TYPE)
                        showSnackBar(viewOfLayout, errorMsg)
                    }
                }
            }, { throwable ->
                isLoading = false
                // Example: if page 3 fails, currentPage goes back to 2, so the next loadMoreItems
                // asks for page 3 again; page 1 is never moved below pageStart.
                if (currentPage > pageStart) currentPage--
                if (throwable is UnknownHostException) {
                    hideProgressDialog(activityRef, "Error", getString(R.string.please_connect_with_internet), false, SweetAlertDialog.ERROR_TYPE)
                } else {
                    hideProgressDialog(activityRef, "Error", getString(R.string.please_try_later), false, SweetAlertDialog.ERROR_TYPE)
                }
            })
        subscribe(disposable)
    }

    private fun showBusinessWiseParamList(customerList: List<Customer>) {
        // New rows are added after the existing ones: with 20 rows shown and 20 more arriving,
        // positions 20 to 39 are reported as inserted.
        val countBefore = businessWiseParamAdapter!!.itemCount
        businessWiseParamAdapter!!.addItems(customerList)
        businessWiseParamAdapter!!.notifyItemRangeInserted(countBefore, customerList.size)
    }

    private fun disableBusinessWiseParamView() {
        activityRef.toolbar.findViewById<TextView>(R.id.sort_by).visibility = View.VISIBLE
        viewOfLayout.rv_business_wise_param.visibility = View.GONE
        viewOfLayout.rv_business_wise.visibility = View.VISIBLE
        viewOfLayout.btn_slide_up.hide()
        // The top list is fetched again each time the drill-down is closed.
        getBusinessPartnerWiseReport()
    }

    private fun showSortByDialog(){
        val view = LayoutInflater.from(activityRef).inflate(R.layout.dialog_sorting,null)
        // setCancelable(false) means the dialog closes only through the Done or Cancel buttons.
        val dialog = AlertDialog.Builder(activityRef).setView(view).setCancelable(false).show()
        // The first entry is a prompt rather than a sort, and it has a trailing space, which is
        // why the check below trims before it compares.
        val data = arrayOf("Select Sort By ","By Name","By Total Value").toMutableList()
        surveyAdapter = SurveyAdapter(data,activityRef)
        view.sortSpinner.adapter = surveyAdapter

        // These locals are created again each time the dialog opens, so earlier choices do not
        // carry over.
        var sortType = ""
        var sortOrder = ""
        view.sortRadioGroup.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.radioBtnAscending -> {
                    sortOrder = "(Ascending)"
                }
                R.id.radioBtnDescending -> {
                    sortOrder = "(Descending)"
                }
            }
        }

        view.sortSpinner?.let { spinner ->
            spinner.onItemSelectedListener =
                object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(
                        parent: AdapterView<*>,
                        view: View?,
                        position: Int,
                        id: Long
                    ) {
                        val selectedSort = parent.getItemAtPosition(position) as String
                        // Choosing the prompt again leaves sortType at the previous real choice,
                        // or empty if none was made.
                        if (selectedSort.trim() != "Select Sort By") {
                            sortType = selectedSort
                        }
                    }

                    override fun onNothingSelected(parent: AdapterView<*>) {
                    }
                }
        }

        view.btn_dialog_sort_done.setOnClickListener {
            if (sortType.isNotEmpty()) {
                // Example: "By Name" and "(Descending)" give "By Name (Descending)", which calls
                // sortName("DESCENDING"). With no radio button checked the result is "By Name ",
                // which matches no branch, so the dialog closes with the order unchanged.
                sortType = "$sortType $sortOrder"
                if (sortType == "By Name (Ascending)") {
                    // Sorting applies only to the top-level list adapter, not to the drill-down
                    // list.
                    businessPartnerWiseAdapter!!.sortName("ASCENDING")

                } else if (sortType == "By Name (Descending)") {
                    businessPartnerWiseAdapter!!.sortName("DESCENDING")

                } else if (sortType == "By Total Value (Ascending)") {
                    businessPartnerWiseAdapter!!.sortTotalValue("ASCENDING")

                } else if (sortType == "By Total Value (Descending)") {
                    businessPartnerWiseAdapter!!.sortTotalValue("DESCENDING")
                }
                dialog.dismiss()
            } else {
                // Done with no sort type chosen keeps the dialog open and shows a snackbar
                // instead.
                showSnackBar(viewOfLayout, "Please select sort type to proceed")
            }
        }
        view.btn_dialog_sort_cancel.setOnClickListener {
            dialog.dismiss()
        }
    }

    companion object {
        /**
         * onCreateView reads these keys back, so a key put here must match the key read there.
         */
        private const val argSrEmpCode = "sr_emp_code"
        private const val argSrOption = "sr_option"
        private const val argStartDate = "start_date"
        private const val argEndDate = "end_date"
        private const val argFilterCompanyCodes = "filter_company_codes"

        /**
         * All five values go into the arguments Bundle, which onCreateView needs because it reads
         * every string argument with !!.
         */
        fun newInstance(
            userName: Long, srOption: String, startDate: String, endDate: String
            ,filterCompanyCodes:String
        ): BusinessPartnerFragment {
            val fragment = BusinessPartnerFragment()
            val args = Bundle()
            args.apply {
                putLong(argSrEmpCode, userName)
                putString(argSrOption, srOption)
                putString(argStartDate, startDate)
                putString(argEndDate, endDate)
                putString(argFilterCompanyCodes, filterCompanyCodes)
            }
            fragment.arguments = args
            return fragment
        }
    }
}
