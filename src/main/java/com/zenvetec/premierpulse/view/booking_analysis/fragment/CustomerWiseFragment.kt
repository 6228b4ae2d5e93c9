/*
 * Shows a sales representative's customer-wise booking report for a date range and lets the user
 * open one customer's company-wise items. onCreateView reads the arguments stored by newInstance,
 * wires the host activity's toolbar buttons and, for the "customer_wise" option, calls
 * getCustomerWiseReport. The first element of that response fills the journey times, and
 * filterCustomerWiseList splits its customers into all, productive and non-productive lists that
 * the radio group switches between. Tapping a row calls enableCustomerWiseParamView, which swaps
 * to a second RecyclerView and resets the paging fields; getCustomerWiseReportWithCustomerCode
 * then loads pages as the user scrolls. Back from that view runs disableCustomerWiseParamView,
 * which restores the list and reloads the report.
 */
package com.zenvetec.premierpulse.view.booking_analysis.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.pedant.SweetAlert.SweetAlertDialog

import com.zenvetec.premierpulse.App
import com.zenvetec.premierpulse.R
import com.zenvetec.premierpulse.data.model.Company
import com.zenvetec.premierpulse.data.model.CustomerWise
import com.zenvetec.premierpulse.data.model.responses.sr.CustomerWiseResponse
import com.zenvetec.premierpulse.error.ErrorUtils
import com.zenvetec.premierpulse.utilities.constants.API_401_UNAUTHORIZED
import com.zenvetec.premierpulse.utilities.preferences.AppPreferences
import com.zenvetec.premierpulse.utils.AppUtils
import com.zenvetec.premierpulse.view.AnalysisFragmentBaseActivity
import com.zenvetec.premierpulse.view.booking_analysis.adapter.CustomerWiseAdapter
import com.zenvetec.premierpulse.view.booking_analysis.adapter.CustomerWiseWithParamAdapter
import com.zenvetec.premierpulse.view.execution_analysis.fragments.BaseFragment
import com.zenvetec.premierpulse.view.listener.CustomerWiseMapClickListener
import com.zenvetec.premierpulse.view.listener.IClickListener
import com.zenvetec.premierpulse.view.survey.adapter.SurveyAdapter
import com.zenvetec.premierpulse.viewmodel.SrViewModel
import com.zenvetec.premierpulse.widgets.PaginationScrollListener

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_sr.view.*
import kotlinx.android.synthetic.main.dialog_sorting.view.*

import java.net.UnknownHostException

/**
 * The fragment is also the radio group's listener, so switching the All, Productive and Non
 * Productive buttons lands in onCheckedChanged.
 */
class CustomerWiseFragment : BaseFragment(), RadioGroup.OnCheckedChangeListener {

    /**
     * These four values, with filterCompanyCodes, are copied from the arguments in onCreateView
     * and sent with every report request.
     */
    var srUsername: Long = 0
    var srOption = ""
    var start_date = ""
    var end_date = ""
    private var filterCompanyCodes = ""

    private lateinit var viewOfLayout: View
    /**
     * The view model is taken from App when the fragment is constructed, so it exists before
     * onCreateView starts any request.
     */
    var srViewModel: SrViewModel = App.injectSrViewModel()
    private lateinit var activityRef: AnalysisFragmentBaseActivity
    /**
     * Filled by filterCustomerWiseList from each successful report. productiveList and
     * nonProductiveList are subsets of it that the radio buttons and the map button choose
     * between.
     */
    private var customerWiseList: MutableList<CustomerWise> = ArrayList()
    private var productiveList: MutableList<CustomerWise> = ArrayList()
    private var nonProductiveList: MutableList<CustomerWise> = ArrayList()
    private var customerWiseAdapter: CustomerWiseAdapter? = null
    private lateinit var linearLayoutManagerCustomerWise: LinearLayoutManager
    /**
     * Stays false until the first onScrolled callback, so the row count label survives the
     * callback the RecyclerView makes when it is first laid out.
     */
    private var isScrollListener = false
    private var scrollListener: RecyclerView.OnScrollListener? = null
    private var token: String = ""
    private lateinit var surveyAdapter: SurveyAdapter
    private var customerWiseParamAdapter: CustomerWiseWithParamAdapter? = null
    private lateinit var linearLayoutManagerCustomerWiseParam: LinearLayoutManager
    /**
     * Paging state for the company-wise detail list. enableCustomerWiseParamView resets it for
     * each customer, and getCustomerWiseReportWithCustomerCode sends currentPage and updates the
     * other fields.
     */
    private var totalPages: Int = 0
    private var currentPage: Int = 1
    private val pageStart: Int = 1
    private var isLoading: Boolean = false
    private var isLastPage: Boolean = false
    /**
     * The customer whose detail pages are being loaded. loadMoreItems reads it to ask for the next
     * page of the same customer.
     */
    var clickedItemCustomerCode: Long = 0
    /**
     * Holds a copy of whatever list is shown in the main RecyclerView, and is what the share
     * button sends.
     */
    var shareList: MutableList<CustomerWise> = ArrayList()
    /**
     * Tracks the checked filter as text. The map button uses it both to pick a list and as the
     * label passed to openMapActivity.
     */
    private var radioButtonSelection = "All"

    companion object {
        private const val argSrEmpCode = "sr_emp_code"
        private const val argSrOption = "sr_option"
        private const val argStartDate = "start_date"
        private const val argEndDate = "end_date"
        private const val argFilterCompanyCodes = "filter_company_codes"

        /**
         * Puts the five values into the argument bundle under the companion's keys, which
         * onCreateView reads back with the same keys.
         */
        fun newInstance(
            userName: Long,
            srOption: String,
            startDate: String,
            endDate: String,
            filterCompanyCodes: String
        ): CustomerWiseFragment {
            val fragment = CustomerWiseFragment()
            val args = Bundle()
            args.putLong(argSrEmpCode, userName)
            args.putString(argSrOption, srOption)
            args.putString(argStartDate, startDate)
            args.putString(argEndDate, endDate)
            args.putString(argFilterCompanyCodes, filterCompanyCodes)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must be an AnalysisFragmentBaseActivity; any other context makes this cast
        // throw ClassCastException. The fragment later uses its toolbar and openMapActivity.
        activityRef = context as AnalysisFragmentBaseActivity
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        viewOfLayout = inflater.inflate(R.layout.activity_sr, container, false)
        // The token is read once here, before any request, and reused by both report calls.
        token = AppPreferences.getString("token", "")!!
        // The journey time icon toggles the journey time panel between visible and gone.
        viewOfLayout.imv_journey_time.setOnClickListener {
            if (viewOfLayout.rl_journey_time_view.visibility == View.VISIBLE)
                viewOfLayout.rl_journey_time_view.visibility = View.GONE
            else
                viewOfLayout.rl_journey_time_view.visibility = View.VISIBLE
        }

        // The toolbar back arrow goes through onBack, so from the detail view it returns to the
        // customer list instead of leaving the activity.
        activityRef.toolbar.findViewById<ImageView>(R.id.imv_back).setOnClickListener {
            onBack()
        }
        if (arguments != null) {
            // The strings are force-unwrapped, so a bundle built without newInstance that lacks
            // one of these keys throws here.
            srUsername = requireArguments().getLong(argSrEmpCode)
            srOption = requireArguments().getString(argSrOption)!!
            start_date = requireArguments().getString(argStartDate)!!
            end_date = requireArguments().getString(argEndDate)!!
            filterCompanyCodes = requireArguments().getString(argFilterCompanyCodes)!!
        }
        activityRef.toolbar.findViewById<ImageView>(R.id.imv_share).setOnClickListener {
            shareAnalysisList()
        }
        activityRef.toolbar.findViewById<TextView>(R.id.sort_by).setOnClickListener {
            showSortByDialog()
        }

        // The show all markers icon appears only when the range is a single day, i.e. start_date
        // equals end_date.
        if (start_date == end_date)
            activityRef.toolbar.findViewById<ImageView>(R.id.imv_show_all_markers).visibility = View.VISIBLE
        else
            activityRef.toolbar.findViewById<ImageView>(R.id.imv_show_all_markers).visibility = View.GONE
        activityRef.toolbar.findViewById<ImageView>(R.id.imv_show_all_markers).setOnClickListener {
            // The map gets the list of the checked filter; with no customers in it, the tap does
            // nothing.
            val mapList = when (radioButtonSelection) {
                "Productive" -> productiveList
                "Non Productive" -> nonProductiveList
                else -> customerWiseList
            }
            if (mapList.isNotEmpty()) {
                // The cast holds because the lists always come from ArrayList() or
                // toMutableList(), both of which create an ArrayList.
                activityRef.openMapActivity(
                    mapList as ArrayList<CustomerWise>,
                    radioButtonSelection
                )
            }
        }
        // The listener and adapter are set up before the first request, so the response always
        // finds the adapter in place.
        viewOfLayout.radioGroup.setOnCheckedChangeListener(this)
        setCustomerWiseRecyclerView()
        // Only the "customer_wise" option starts a load. Any other value leaves the list empty.
        when (srOption) {
            "customer_wise" -> {
                getCustomerWiseReport()
            }
        }
        return viewOfLayout
    }

    /**
     * Builds the main list with an empty adapter and adds the scroll listener that hides the row
     * count. The slide up button belongs to the detail list and is hidden here.
     */
    private fun setCustomerWiseRecyclerView() {
        linearLayoutManagerCustomerWise = LinearLayoutManager(activityRef)
        viewOfLayout.rv_customer_wise.layoutManager = linearLayoutManagerCustomerWise
        customerWiseAdapter = getCustomerWiseAdapter()
        viewOfLayout.rv_customer_wise.adapter = customerWiseAdapter
        viewOfLayout.btn_slide_up.hide()
        scrollListener = object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // The first callback only arms the listener; later scrolls away from the top hide the row count
                if (isScrollListener) {
                    // canScrollVertically(-1) is true when the list is no longer at its top, so
                    // the label is hidden once the user has scrolled down.
                    if (viewOfLayout.rv_customer_wise.canScrollVertically(-1)) {
                        if (viewOfLayout.tv_list_cards_count.visibility == View.VISIBLE)
                            viewOfLayout.tv_list_cards_count.visibility = View.GONE

                    }
                } else
                    isScrollListener = true
            }
        }
        // The listener is kept in a field so onDestroy can remove the same instance.
        viewOfLayout.rv_customer_wise.addOnScrollListener(scrollListener!!)
    }

    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        // The id is looked up from the group's checked button, so a null group or no checked
        // button matches no branch and nothing changes.
        when (group?.findViewById<RadioButton>(group.checkedRadioButtonId)?.id) {
            R.id.rb_all -> {
                showCustomerWiseList(customerWiseList)
                radioButtonSelection = "All"
            }
            R.id.rb_productive -> {
                showCustomerWiseList(productiveList)
                radioButtonSelection = "Productive"
            }
            R.id.rb_non_productive -> {
                showCustomerWiseList(nonProductiveList)
                radioButtonSelection = "Non Productive"
            }
        }
    }

    /**
     * Rebuilds the three filter lists from a fresh report. The main list becomes a new mutable
     * copy, and each customer goes into exactly one of the other two.
     */
    private fun filterCustomerWiseList(customerWiseList: List<CustomerWise>) {
        this.customerWiseList.clear()
        productiveList.clear()
        nonProductiveList.clear()
        this.customerWiseList = customerWiseList.toMutableList()
        customerWiseList.forEach {
            // Only the exact string "0" counts as non-productive. A value such as "0.0" or "" goes
            // to productiveList.
            if (it.total_value == "0")
                nonProductiveList.add(it)
            else
                productiveList.add(it)
        }
    }

    /**
     * Loads the customer-wise report on the IO scheduler and handles the result on the main
     * thread. The progress dialog stays open until one of the branches closes it.
     */
    private fun getCustomerWiseReport() {
        viewOfLayout.tv_list_cards_count.visibility = View.GONE
        showProgressDialog(activityRef, null, "Loading", getString(R.string.please_wait))
        val disposable =
            srViewModel.getCustomerWiseReport(token, srUsername, start_date, end_date,filterCompanyCodes)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    when {
                        it == null -> {

                        }
                        it.isSuccessful -> {
                            hideProgressDialog()
                            val customerWiseResponses = it.body()
                            // Only the first element of the response list is used, both for the
                            // journey times and for the customers.
                            customerWiseResponses?.get(0)?.let {
                                assignJourneyTimeValuesToViews(it)
                            }
                            customerWiseResponses?.get(0)?.customers?.let {
                                // Filtering runs before the list is shown, so the radio buttons
                                // already have their lists when the user taps them.
                                filterCustomerWiseList(it)
                            }
                            customerWiseResponses?.get(0)?.customers?.let {
                                showCustomerWiseList(it)
                            }
                        }
                        // A 401 ends the session: the user is sent to the login screen.
                        it.code() == API_401_UNAUTHORIZED -> {
                            hideProgressDialog()
                            AppUtils.moveToLoginActivity(activityRef)
                        }
                        else -> {
                            val errorMessage = ErrorUtils.parseError(it).message()
                            hideProgressDialog(activityRef, "SR Customer Wise", errorMessage!!, false, SweetAlertDialog.ERROR_TYPE)
                            showSnackBar(viewOfLayout, errorMessage)
                        }
                    }
                }, {
                    // A missing host, usually no network, gets the connection message; every other
                    // error gets the generic try later message.
                    if (it is UnknownHostException)
                        hideProgressDialog(
                            activityRef,
                            "Error", getString(R.string.please_connect_with_internet), false, SweetAlertDialog.ERROR_TYPE
                        )
                    else
                        hideProgressDialog(
                            activityRef,
                            "Error", getString(R.string.please_try_later), false, SweetAlertDialog.ERROR_TYPE
                        )
                })
        // The disposable is handed to the base fragment's subscribe.
        subscribe(disposable)
    }

    /**
     * Builds the main list's adapter. Its listener reads rows back through customerWiseAdapter,
     * which is assigned before any row can be tapped.
     */
    private fun getCustomerWiseAdapter(): CustomerWiseAdapter {
        return CustomerWiseAdapter(arrayListOf(),
            activityRef, object : CustomerWiseMapClickListener {
                override fun onMapClick(pos: Int) {
                    // The map opens for the single tapped customer, unlike the toolbar button,
                    // which opens a whole list.
                    activityRef.openMapActivity(customerWiseAdapter!!.getItemAt(pos))
                }

                override fun onItemClick(pos: Int, view: View) {
                    // enableCustomerWiseParamView sets clickedItemCustomerCode to 0, so it has to
                    // run before the code is assigned on the next lines.
                    enableCustomerWiseParamView()
                    val itemAt = customerWiseAdapter!!.getItemAt(pos)
                    clickedItemCustomerCode = itemAt.customer_code.toLong()
                    getCustomerWiseReportWithCustomerCode(clickedItemCustomerCode)
                }

                override fun onCheckBoxClick(isChecked: Boolean, count: Int) {

                }
            })
    }

    /**
     * Replaces the adapter's rows with the given list and mirrors them into shareList, so the
     * share button always sends what is on screen.
     */
    private fun showCustomerWiseList(customerWiseList: List<CustomerWise>) {
        shareList.removeAll(shareList)
        shareList.addAll(customerWiseList)
        customerWiseAdapter!!.refreshItems(customerWiseList)
        customerWiseAdapter!!.notifyDataSetChanged()
        // The row count label appears only when there are more than 3 rows. With 3 or fewer it
        // is hidden.
        viewOfLayout.tv_list_cards_count.visibility = View.GONE
        if (customerWiseAdapter!!.getItems().isNotEmpty()) {
            if (customerWiseAdapter!!.getItems().size > 3) {
                viewOfLayout.tv_list_cards_count.visibility = View.VISIBLE
                viewOfLayout.tv_list_cards_count.text =
                    "Rows Count = ${customerWiseAdapter!!.getItems().size}"
            }
        }
    }

    private fun assignJourneyTimeValuesToViews(customerWiseResponse: CustomerWiseResponse) {
        // A blank value leaves the text view as it was and does not clear it.
        if (customerWiseResponse.journey_start_time.isNotEmpty())
            viewOfLayout.tv_start_time.text = customerWiseResponse.journey_start_time
        if (customerWiseResponse.journey_end_time.isNotEmpty())
            viewOfLayout.tv_end_time.text = customerWiseResponse.journey_end_time
        if (customerWiseResponse.journey_time_spent.isNotEmpty())
            viewOfLayout.tv_time_spent.text = customerWiseResponse.journey_time_spent
    }

    /**
     * Sends plain text through the system chooser titled Share Via.
     */
    private fun shareIntent(shareText: String) {
        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        intent.putExtra(Intent.EXTRA_TEXT, shareText)
        intent.type = "text/plain"
        startActivity(Intent.createChooser(intent, "Share Via"))
    }

    /**
     * Joins every row in shareList into one text of six labelled lines per customer, separated by
     * blank lines. With an empty list nothing is shared.
     */
    private fun shareAnalysisList() {
        if (shareList.size > 0) {
            var shareText = ""
            shareList.forEach {
                val rowText = "Customer Name: " + it.customer_name + "\n" +
                        "Address: " + it.address + "\n" +
                        "Total Value: " + it.total_value + "\n" +
                        "Companies: " + it.companies + "\n" +
                        "Items: " + it.items + "\n" +
                        "Phone No: " + it.phone_no + "\n\n\n"
                shareText += rowText
            }
            shareIntent(shareText)
        }
    }

    /**
     * Switches the screen to the company-wise detail list. It hides the toolbar actions, filters
     * and journey panel, and resets paging so each customer starts at page 1.
     */
    private fun enableCustomerWiseParamView() {
        activityRef.toolbar.findViewById<ImageView>(R.id.imv_share).visibility = View.GONE
        activityRef.toolbar.findViewById<TextView>(R.id.sort_by).visibility = View.GONE
        viewOfLayout.rv_customer_wise.visibility = View.GONE
        viewOfLayout.rv_customer_wise_param.visibility = View.VISIBLE
        viewOfLayout.ll_filter_view.visibility = View.GONE
        viewOfLayout.imv_journey_time.visibility = View.GONE
        viewOfLayout.rl_journey_time_view.visibility = View.GONE
        viewOfLayout.tv_list_cards_count.visibility = View.GONE
        totalPages = 0
        currentPage = pageStart
        isLastPage = false
        isLoading = false
        clickedItemCustomerCode = 0
        setCustomerWiseWithParamRecyclerView()
    }

    /**
     * A new adapter is built for each customer, so items from the previous customer do not stay in
     * the detail list.
     */
    private fun setCustomerWiseWithParamRecyclerView() {
        linearLayoutManagerCustomerWiseParam = LinearLayoutManager(activityRef)
        viewOfLayout.rv_customer_wise_param.layoutManager = linearLayoutManagerCustomerWiseParam
        customerWiseParamAdapter = getCustomerWiseParamAdapter()
        viewOfLayout.rv_customer_wise_param.adapter = customerWiseParamAdapter
        viewOfLayout.btn_slide_up.show()

        // The previous customer's pagination listener is removed before this one's is added.
        viewOfLayout.rv_customer_wise_param.clearOnScrollListeners()
        viewOfLayout.rv_customer_wise_param.addOnScrollListener(object :
            PaginationScrollListener(linearLayoutManagerCustomerWiseParam, viewOfLayout) {
            override fun loadMoreItems() {
                // The flag is raised before the request so the scroll listener does not ask for
                // the same page twice. A success or a failure clears it again.
                this@CustomerWiseFragment.isLoading = true
                currentPage += 1
                getCustomerWiseReportWithCustomerCode(clickedItemCustomerCode)
            }

            // The listener is given no page total. The end is signalled only through isLastPage.
            override fun getTotalPageCount(): Int {
                return 0
            }

            // Both properties read the fragment's fields live, so changes made by the response
            // handler are seen on the next scroll check.
            override val isLastPage: Boolean get() {
                return this@CustomerWiseFragment.isLastPage
            }

            override val isLoading: Boolean get() {
                return this@CustomerWiseFragment.isLoading
            }

        })
        viewOfLayout.btn_slide_up.setOnClickListener {
            viewOfLayout.rv_customer_wise_param.scrollToPosition(0)
        }
    }

    private fun getCustomerWiseParamAdapter(): CustomerWiseWithParamAdapter {
        return CustomerWiseWithParamAdapter(
            arrayListOf(),
            activityRef,
            object : IClickListener {
                override fun onItemClick(pos: Int, view: View) {

                }

                override fun onCheckBoxClick(isChecked: Boolean, count: Int) {

                }
            })
    }

    /**
     * Requests one page, currentPage, of company-wise items for a customer with the same filters
     * as the main report. Pages are appended to the detail adapter.
     */
    private fun getCustomerWiseReportWithCustomerCode(customerCode: Long) {
        showProgressDialog(activityRef, null, "Loading", getString(R.string.please_wait))
        val disposable =
            srViewModel.getCustomerWiseCompanyWiseItems(
                token,
                srUsername,
                start_date,
                end_date,
                customerCode,
                currentPage,
                filterCompanyCodes
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    when {
                        it.isSuccessful -> {
                            isLoading = false
                            hideProgressDialog()
                            // A successful response is expected to have a body; the metadata gives
                            // the total page count.
                            val customerWiseResponse = it.body()!!
                            totalPages = customerWiseResponse.metadata.pages
                            showCustomerWiseParamList(customerWiseResponse.companies)
                            // With metadata.pages = 3, page 1 loads first and two scrolls load
                            // pages 2 and 3. At page 3 currentPage equals totalPages and
                            // isLastPage becomes true.
                            if (currentPage == totalPages)
                                isLastPage = true
                        }
                        it.code() == API_401_UNAUTHORIZED -> {
                            hideProgressDialog()
                            AppUtils.moveToLoginActivity(activityRef)
                        }
                        else -> {
                            // A failed page is asked for again on the next scroll: the flag is
                            // cleared and the page advanced by loadMoreItems is taken back.
                            isLoading = false
                            if (currentPage > pageStart) currentPage -= 1
                            val errorMessage = ErrorUtils.parseError(it).message()
                            hideProgressDialog(
                                activityRef,
                                "Customer Wise Company Wise Items", errorMessage!!, false, SweetAlertDialog.ERROR_TYPE
                            )
                            showSnackBar(viewOfLayout, errorMessage)
                        }
                    }
                }, {
                    // A thrown error gets the same rollback as an error response: loading is
                    // cleared and the page number moves back, but never below pageStart.
                    isLoading = false
                    if (currentPage > pageStart) currentPage -= 1
                    if (it is UnknownHostException)
                        hideProgressDialog(
                            activityRef,
                            "Error", getString(R.string.please_connect_with_internet), false, SweetAlertDialog.ERROR_TYPE
                        )
                    else
                        hideProgressDialog(
                            activityRef,
                            "Error", getString(R.string.please_try_later), false, SweetAlertDialog.ERROR_TYPE
                        )
                })
        // The disposable is handed to the base fragment's subscribe.
        subscribe(disposable)
    }

    /**
     * Appends one page to the detail adapter. The count taken before adding is where the new rows
     * start: with 20 rows and 10 new ones, rows 20 to 29 are reported as inserted.
     */
    private fun showCustomerWiseParamList(businessPartnersList: List<Company>) {
        val size = customerWiseParamAdapter!!.itemCount
        customerWiseParamAdapter!!.addItems(businessPartnersList)
        customerWiseParamAdapter!!.notifyItemRangeInserted(size, businessPartnersList.size)
    }

    private fun onBack() {
        // A visible detail list means a customer is open, so back closes it; otherwise the
        // activity handles back.
        if (viewOfLayout.rv_customer_wise_param.visibility == View.VISIBLE)
            disableCustomerWiseParamView()
        else
            activityRef.onBackPressed()
    }

    /**
     * Undoes enableCustomerWiseParamView and reloads the customer report, which rebuilds all three
     * filter lists.
     */
    private fun disableCustomerWiseParamView() {
        activityRef.toolbar.findViewById<ImageView>(R.id.imv_share).visibility = View.VISIBLE
        activityRef.toolbar.findViewById<TextView>(R.id.sort_by).visibility = View.VISIBLE
        viewOfLayout.rv_customer_wise_param.visibility = View.GONE
        viewOfLayout.rv_customer_wise.visibility = View.VISIBLE
        viewOfLayout.ll_filter_view.visibility = View.VISIBLE
        // Returns the filter to All. The radio group listener runs only if another button was
        // checked, since checking an already checked button changes nothing.
        viewOfLayout.rb_all.isChecked = true
        viewOfLayout.imv_journey_time.visibility = View.VISIBLE
        viewOfLayout.rl_journey_time_view.visibility = View.VISIBLE
        viewOfLayout.btn_slide_up.hide()
        getCustomerWiseReport()
    }

    /**
     * Opens a non-cancelable dialog where a spinner picks the sort field and a radio group picks
     * the order. Done joins the two and sorts the main adapter.
     */
    private fun showSortByDialog() {
        val inflater: LayoutInflater = LayoutInflater.from(activityRef)
        val dialogLayout = inflater.inflate(R.layout.dialog_sorting, null)
        val alertDialog: AlertDialog =
            AlertDialog.Builder(activityRef)
                .setView(dialogLayout)
                .setCancelable(false)
                .show()
        // The first entry is a placeholder that the spinner listener ignores.
        val sortByList: MutableList<String> =
            mutableListOf("Select Sort By ", "By Name", "By Total Value")

        surveyAdapter = SurveyAdapter(sortByList, activityRef)
        dialogLayout.sortSpinner.adapter = surveyAdapter
        var sortType = ""
        var sortOrder = ""
        dialogLayout.sortRadioGroup.setOnCheckedChangeListener { radioGroup, checkedId ->
            when (checkedId) {
                R.id.radioBtnAscending -> {
                    sortOrder = "(Ascending)"
                }
                R.id.radioBtnDescending -> {
                    sortOrder = "(Descending)"
                }
            }
        }

        dialogLayout.sortSpinner?.onItemSelectedListener = object :
            AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                adapterView: AdapterView<*>,
                itemSelected: View?,
                selectedItemPosition: Int,
                selectedId: Long
            ) {
                // Choosing the placeholder keeps any earlier choice instead of clearing sortType.
                if (adapterView.getItemAtPosition(selectedItemPosition) as String != sortByList[0])
                    sortType = adapterView.getItemAtPosition(selectedItemPosition) as String
            }

            override fun onNothingSelected(adapterView: AdapterView<*>) {
            }
        }

        dialogLayout.btn_dialog_sort_done.setOnClickListener {
            // The field and order are joined with a space. "By Name" with "(Descending)" gives "By
            // Name (Descending)", which matches the second branch below.
            sortType = if (sortType.isNotEmpty()) {
                sortType + " " + sortOrder
            } else {
                showSnackBar(viewOfLayout, "Please select sort type to proceed")
                return@setOnClickListener
            }
            // With no order chosen, sortOrder is empty and sortType ends as "By Name " with a
            // trailing space. That matches no branch, so the dialog closes without sorting.
            if (sortType == "By Name (Ascending)") {
                customerWiseAdapter!!.sortName("ASCENDING")
            } else if (sortType == "By Name (Descending)") {
                customerWiseAdapter!!.sortName("DESCENDING")
            } else if (sortType == "By Total Value (Ascending)") {
                customerWiseAdapter!!.sortTotalValue("ASCENDING")
            } else if (sortType == "By Total Value (Descending)") {
                customerWiseAdapter!!.sortTotalValue("DESCENDING")
            }
            alertDialog.dismiss()
        }

        dialogLayout.btn_dialog_sort_cancel.setOnClickListener {
            alertDialog.dismiss()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the scroll listener stored by setCustomerWiseRecyclerView from the main
        // RecyclerView.
        if (viewOfLayout.rv_customer_wise != null && scrollListener != null)
            viewOfLayout.rv_customer_wise.removeOnScrollListener(scrollListener!!)
    }
}
