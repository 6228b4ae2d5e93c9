/*
 * Drives a drill-down analysis screen that loads lists at company, division, category,
 * sub-category, brand and product level for a chosen date range and shows them as cards in a
 * RecyclerView. The user picks start and end dates, presses Done to load the company level, then
 * taps a card (or checks several and presses Done) and picks a deeper level in a dialog; the
 * matching get call sends the tapped codes and, on success, replaces the card list and appends a
 * breadcrumb view tagged with a BreadCrumbItem. Tapping a breadcrumb, pressing back or pressing
 * Refresh re-requests a level from that tag, with isNavigateBack and isRefreshCall suppressing a
 * new breadcrumb. The token, employee code, dates and filter branch codes are shared by every
 * request. Card labels can also open a branches panel or a channels panel, each with its own
 * adapter.
 */
package com.zenvetec.premierpulse.view.execution_analysis

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.pedant.SweetAlert.SweetAlertDialog

import com.zenvetec.premierpulse.App
import com.zenvetec.premierpulse.R
import com.zenvetec.premierpulse.data.api.ExecutionCompanyAnalysisAPI
import com.zenvetec.premierpulse.data.model.BreadCrumbItem
import com.zenvetec.premierpulse.data.model.responses.authentication.Branch
import com.zenvetec.premierpulse.data.model.responses.executionCompanyAnalysis.CompanyAnalysis
import com.zenvetec.premierpulse.data.model.responses.executionCompanyAnalysis.CompanyBrand
import com.zenvetec.premierpulse.data.model.responses.executionCompanyAnalysis.CompanyCategoryAnalysis
import com.zenvetec.premierpulse.data.model.responses.executionCompanyAnalysis.CompanyDivisionAnalysis
import com.zenvetec.premierpulse.data.model.responses.executionCompanyAnalysis.CompanyProduct
import com.zenvetec.premierpulse.data.model.responses.executionCompanyAnalysis.CompanySubCategory
import com.zenvetec.premierpulse.error.ErrorUtils
import com.zenvetec.premierpulse.utilities.ScalingView
import com.zenvetec.premierpulse.utilities.preferences.AppPreferences
import com.zenvetec.premierpulse.utils.AppUtils
import com.zenvetec.premierpulse.view.BaseActivity
import com.zenvetec.premierpulse.view.execution_analysis.adapter.ChannelsAdapter
import com.zenvetec.premierpulse.view.execution_analysis.adapter.ExecutionCompanyAdapter
import com.zenvetec.premierpulse.view.execution_analysis.adapter.ExecutionCompanyBranchAdapter
import com.zenvetec.premierpulse.view.execution_analysis.adapter.FilterBranchAdapter
import com.zenvetec.premierpulse.view.listener.FilterClickListener
import com.zenvetec.premierpulse.view.listener.IClickListener
import com.zenvetec.premierpulse.view.listener.LabelClickListener
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.net.UnknownHostException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date

/**
 * Every level request shows a progress dialog, runs on the IO scheduler and handles its response
 * on the main thread, so all view changes in the callbacks happen on the UI thread.
 */
class ExecutionCompanyAnalysisActivity : BaseActivity() {

    /**
     * Root view inflated in onCreate; it is the content view and the anchor for every snackbar
     * shown here.
     */
    private lateinit var companyAnalysisView: View
    private lateinit var toolbar: Toolbar
    /**
     * Assigned in onCreateOptionsMenu and read by onStartViewCreation, so the options menu must
     * exist before the first company response arrives.
     */
    private lateinit var settingsMenuItem: MenuItem
    /**
     * Card adapter for the main list; assigned once in onCreate and dereferenced with !!
     * everywhere after that.
     */
    private var adapter: ExecutionCompanyAdapter? = null
    private lateinit var linearLayoutManager: LinearLayoutManager
    private lateinit var filterLinearLayoutManager: LinearLayoutManager
    private lateinit var filterAdapter: FilterBranchAdapter
    /**
     * Non-null while a date picker is open; openDatePicker shows a new one only when this is null,
     * and both the date callback and cancel reset it, so at most one picker is open at a time.
     */
    var datePickerDialog: DatePickerDialog? = null
    /**
     * Holds the parsed start Date; null until setSelectedDate first runs, which then defaults
     * both bounds to today.
     */
    private var parsedStartDate: Date? = null
    private var parsedEndDate: Date? = null
    var executionCompanyAnalysisAPI: ExecutionCompanyAnalysisAPI = App.injectExecutionCompanyAPI()
    /**
     * Chosen start and end dates as yyyy-MM-dd strings sent to every request; an empty string
     * means not chosen yet, which Done and the filter dialog check for.
     */
    private var start_date: String = ""
    private var end_date: String = ""
    private var token: String = ""
    private var employeeCode: String = ""
    /**
     * Level label of the latest breadcrumb or dialog choice; it is written in many places but only
     * showItemSelectionDialog's Done branch reads it back.
     */
    private var selectedBreadCrumb: String = ""
    /**
     * True while a breadcrumb's level is being re-requested, so the response does not append a
     * second breadcrumb; a card tap or checkbox click sets it back to false.
     */
    private var isNavigateBack: Boolean = false
    /**
     * Set by removeLastItem so the onNavigateBack call that follows a back press skips removeItem,
     * since the tail breadcrumb is already gone.
     */
    private var isLastItem: Boolean = false
    /**
     * Branches offered in the filter dialog, loaded from AppPreferences; on filter Done it is
     * replaced by the adapter's list so the isSelected flags carry over to the next opening.
     */
    private var branchesList: MutableList<Branch> = mutableListOf()
    /**
     * Branches checked in the filter dialog, used to rebuild the selected-branch views when the
     * dialog is opened again.
     */
    private var selectedBranchesList: MutableList<Branch> = mutableListOf()
    /**
     * Joined branch codes of the selected filter branches, passed as branchCode on every request;
     * empty when no branch is selected.
     */
    private var commaSeparatedFilterBranchCodes: String = ""
    /**
     * Number of checked cards; above zero it shows the selection bar and Done, at zero it hides
     * them.
     */
    var count: Int = 0
    /**
     * employeeType is the latest radio choice in the employee type dialog; permanentEmployeeType
     * keeps it after the user answers yes, and isEmployeeTypeDialogEnable then turns false so
     * later channel requests skip the dialog.
     */
    var employeeType: String = ""
    var permanentEmployeeType: String = ""
    var isEmployeeTypeDialogEnable: Boolean = true
    private var branchAdapter: ExecutionCompanyBranchAdapter? = null
    private lateinit var branchesLinearLayoutManager: LinearLayoutManager
    private var channelAdapter: ChannelsAdapter? = null
    private lateinit var channelLinearLayoutManager: LinearLayoutManager
    /**
     * Set by refreshAnalysisReport so the reloaded level does not append a breadcrumb; it stays
     * set until the next card tap or Done resets it.
     */
    private var isRefreshCall: Boolean = false
    /**
     * Set when Done accepts a valid date range; the calendar menu shows Refresh only while this is
     * true, and breadcrumb navigation and back clear it.
     */
    var isDoneClick: Boolean = false
    /**
     * Read by the Done button: when true, Done collects the checked cards' codes instead of
     * reloading the company level; defaultAnalysisSelection and analysisCardUnSelectAll clear it.
     */
    var isMultiSelect: Boolean = false

    /**
     * Sets up the layout, the three RecyclerViews and their adapters, the credentials and all
     * click handlers, then loads the branch list for the filter; no request is sent here, because
     * the first load waits for a date range and Done.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflated by hand rather than by layout id so ScalingView can scale the tree before it
        // becomes the content view.
        companyAnalysisView = layoutInflater.inflate(R.layout.activity_execution_company_analysis, null)
        ScalingView(this).scaleRootView(companyAnalysisView)
        setContentView(companyAnalysisView)
        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        actionBar?.setDisplayShowTitleEnabled(false)
        toolbar.findViewById<TextView>(R.id.toolbar_title).text = getString(R.string.execution_company_analysis)
        toolbar.findViewById<ImageView>(R.id.imv_filter).visibility = View.VISIBLE
        // The token is later sent as "bearer <token>" on every request, and employeeCode is passed
        // as empCode.
        token = AppPreferences.getString("token", "")!!
        employeeCode = AppPreferences.getString("employeeCode", "")!!
        linearLayoutManager = LinearLayoutManager(this)
        companyAnalysisView.findViewById<RecyclerView>(R.id.recycler_view).layoutManager = linearLayoutManager
        adapter = getAdapter()
        companyAnalysisView.findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
        branchesLinearLayoutManager = LinearLayoutManager(this)
        companyAnalysisView.findViewById<RecyclerView>(R.id.recycler_view_branches).layoutManager = branchesLinearLayoutManager
        branchAdapter = getBranchAdapter()
        companyAnalysisView.findViewById<RecyclerView>(R.id.recycler_view_branches).adapter = branchAdapter

        channelLinearLayoutManager = LinearLayoutManager(this)
        companyAnalysisView.findViewById<RecyclerView>(R.id.rv_channels).layoutManager = channelLinearLayoutManager
        channelAdapter = getChannelsAdapter()
        companyAnalysisView.findViewById<RecyclerView>(R.id.rv_channels).adapter = channelAdapter

        // The toolbar back arrow closes an open branches panel, otherwise it finishes the
        // activity; unlike onBackPressed it does not step back through breadcrumbs.
        toolbar.findViewById<ImageView>(R.id.imv_back).setOnClickListener {
            if(findViewById<LinearLayout>(R.id.ll_branches_view).visibility==View.VISIBLE){
                findViewById<LinearLayout>(R.id.ll_branches_view).visibility = View.GONE
            }else{
                finish()
            }
        }
        findViewById<ImageView>(R.id.imv_close_branch_view).setOnClickListener {
            if(findViewById<LinearLayout>(R.id.ll_branches_view).visibility==View.VISIBLE){
                findViewById<LinearLayout>(R.id.ll_branches_view).visibility = View.GONE
            }
        }
        findViewById<ImageView>(R.id.imv_close_channels_view).setOnClickListener {
            if(findViewById<LinearLayout>(R.id.ll_channels_view).visibility==View.VISIBLE){
                findViewById<LinearLayout>(R.id.ll_channels_view).visibility = View.GONE
            }
        }
        toolbar.findViewById<ImageView>(R.id.imv_filter).setOnClickListener {
            showFilterDialog()
        }
        findViewById<LinearLayout>(R.id.ll_start_date).setOnClickListener {
            openDatePicker("S")
        }
        findViewById<LinearLayout>(R.id.ll_end_date).setOnClickListener {
            // An end date requires a start date first, because setSelectedDate checks the end
            // against parsedStartDate.
            if(start_date.isNotEmpty()){
                openDatePicker("E") }else {
                showSnackBar(companyAnalysisView, "Please select start date from calendar to proceed")
            }
        }
        // Done requires both dates and start on or before end; in multi-select mode it opens the
        // next-level dialog for the checked cards, otherwise it reloads the company level.
        findViewById<Button>(R.id.btn_done).setOnClickListener {
            if (start_date.isNotEmpty() && end_date.isNotEmpty()) {
                // start_date is non-empty only after setSelectedDate assigned parsedStartDate,
                // and that method sets parsedEndDate to today when it was null, so both Dates
                // are set here.
                if (parsedStartDate!!.before(parsedEndDate) || parsedStartDate == parsedEndDate) {
                    isDoneClick = true
                    if(isMultiSelect){
                        isRefreshCall = false
                        val stringOfCodes : MutableList<String> = mutableListOf()
                        val list = adapter!!.getItems()
                        // The current level is taken from the type of the first card, because each
                        // response replaces the whole list with items of one level; the company
                        // case passes an empty code string, and a product list has no case, so
                        // Done does nothing there.
                        when (list[0]) {
                            is CompanyAnalysis -> showItemSelectionDialog(getString(R.string.company), "")
                            is CompanyDivisionAnalysis -> {
                                for(i in list){
                                    i as CompanyDivisionAnalysis
                                    if(i.isSelected){
                                        stringOfCodes.add(i.divisionCode)
                                    }
                                }
                                // When no card of the level is checked, no dialog opens and
                                // nothing is requested.
                                if(stringOfCodes.isNotEmpty()){
                                    // For example, checked divisions with codes D1 and D2 give
                                    // "D1,D2", which the dialog later passes as the parent codes.
                                    val strCode = convertListToCommaSeparatedString(stringOfCodes)
                                    showItemSelectionDialog(getString(R.string.division), strCode)
                                }
                            }
                            is CompanyCategoryAnalysis -> {
                                for(i in list){
                                    i as CompanyCategoryAnalysis
                                    if(i.isSelected){
                                        stringOfCodes.add(i.categoryCode)
                                    }
                                }
                                if(stringOfCodes.isNotEmpty()){
                                    val strCode = convertListToCommaSeparatedString(stringOfCodes)
                                    showItemSelectionDialog(getString(R.string.category), strCode)
                                }
                            }
                            is CompanySubCategory -> {
                                for(i in list){
                                    i as CompanySubCategory
                                    if(i.isSelected){
                                        stringOfCodes.add(i.subCategoryCode)
                                    }
                                }
                                if(stringOfCodes.isNotEmpty()){
                                    val strCode = convertListToCommaSeparatedString(stringOfCodes)
                                    showItemSelectionDialog(getString(R.string.sub_category), strCode)
                                }
                            }
                            is CompanyBrand -> {
                                for(i in list){
                                    i as CompanyBrand
                                    if(i.isSelected){
                                        stringOfCodes.add(i.brandCode)
                                    }
                                }
                                if(stringOfCodes.isNotEmpty()){
                                    val strCode = convertListToCommaSeparatedString(stringOfCodes)
                                    showItemSelectionDialog(getString(R.string.brand), strCode)
                                }
                            }
                        }
                    }else{
                        // The company level starts the breadcrumbs again with one "Company" crumb.
                        findViewById<LinearLayout>(R.id.ll_horizontal_scroll_view).removeAllViews()
                        isNavigateBack = false
                        isRefreshCall = false
                        getCompanyAnalysis(employeeCode, start_date, end_date)
                    }

                }else{
                    // A failed date check reopens the date panel so the user can correct the
                    // range.
                    findViewById<LinearLayout>(R.id.ll_date_picker_layout).visibility = View.VISIBLE
                    showSnackBar(companyAnalysisView, "Start date should be less than End Date")
                }
            }else{
                findViewById<LinearLayout>(R.id.ll_date_picker_layout).visibility = View.VISIBLE
                showSnackBar(companyAnalysisView, "Please select start and end date from calendar to proceed")
            }
        }

        findViewById<Button>(R.id.btn_refresh).setOnClickListener {
            refreshAnalysisReport()
        }
        findViewById<TextView>(R.id.tv_select_all).setOnClickListener{
            analysisCardSelectAll()
        }
        findViewById<ImageView>(R.id.imv_unselect).setOnClickListener{
            analysisCardUnSelectAll()
        }
        // The filter branch list is loaded once here; later changes to the stored branches are not
        // picked up while the activity lives.
        getBranchesListForFilter()
    }

    /**
     * joinToString separates items with ", " and the regex then removes every whitespace
     * character, so ["A", "B"] gives "A,B"; whitespace inside a code is removed as well.
     */
    private fun convertListToCommaSeparatedString(list: MutableList<String>): String {
        return list.joinToString().replace("\\s".toRegex(), "")
    }

    private fun getBranchesListForFilter() {
        // When preferences hold no branches, branchesList stays as it was, which is empty on first
        // call.
        if(AppPreferences.getBranches().isNotEmpty()){
            branchesList.clear()
            branchesList.addAll(AppPreferences.getBranches())
        }
    }

    /**
     * The settings item is stored so onStartViewCreation can show it once the first company list
     * has loaded.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.team_hierarchy_menu, menu)
        settingsMenuItem = menu!!.findItem(R.id.menu_settings)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * The calendar item toggles the date panel and Done, showing Refresh only after a valid Done;
     * the tax items set the global App.SALES_TAX_TYPE, which later refreshItems calls pass, and
     * push the new type to each adapter that currently has items.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_calendar -> {
                if (findViewById<LinearLayout>(R.id.ll_date_picker_layout).visibility == View.VISIBLE){
                    findViewById<LinearLayout>(R.id.ll_date_picker_layout).visibility = View.GONE
                    findViewById<Button>(R.id.btn_refresh).visibility = View.GONE
                    findViewById<Button>(R.id.btn_done).visibility = View.GONE
                }else {
                    findViewById<LinearLayout>(R.id.ll_date_picker_layout).visibility = View.VISIBLE
                    findViewById<Button>(R.id.btn_done).visibility = View.VISIBLE
                    if(isDoneClick){
                        findViewById<Button>(R.id.btn_refresh).visibility = View.VISIBLE
                    }
                }
                return true
            }
            R.id.sub_item_exclusive -> {
                App.SALES_TAX_TYPE = "Exclusive"
                adapter!!.setSettingsType("Exclusive")
                if(branchAdapter!!.getItems()!!.isNotEmpty()){
                    branchAdapter!!.setSettingsType("Exclusive")
                }
                if(channelAdapter!!.getItems()!!.isNotEmpty()){
                    channelAdapter!!.setSettingsType("Exclusive")
                }
                return true
            }
            R.id.sub_item_inclusive -> {
                App.SALES_TAX_TYPE = "Inclusive"
                adapter!!.setSettingsType("Inclusive")
                if(branchAdapter!!.getItems()!!.isNotEmpty()){
                    branchAdapter!!.setSettingsType("Inclusive")
                }
                if(channelAdapter!!.getItems()!!.isNotEmpty()){
                    channelAdapter!!.setSettingsType("Inclusive")
                }
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Validates and stores a picked date: future dates are rejected, then a start must be on or
     * before the current end and an end on or after the current start. With nothing chosen yet
     * both bounds default to today, so any past start passes and the end must then fall between
     * that start and today.
     */
    private fun setSelectedDate(selectedDate: String, dateType: String) {
        val formatter = SimpleDateFormat("yyyy-MM-dd")
        val date: Date = formatter.parse(selectedDate)
        // Today is formatted by AppUtils in the time zone it returns and parsed with the same
        // pattern, so both Dates are midnight of their day and compare by day only.
        val today: Date = formatter.parse(AppUtils.getDate(AppUtils.pakistanDateTime))
        val isGreaterThanToday: Boolean = date.after(today)
        if(isGreaterThanToday){
            showSnackBar(companyAnalysisView, "Date should be less than today Date")
        }else {
            if(parsedStartDate == null) {
                parsedStartDate = today
            }
            if(parsedEndDate == null){
                parsedEndDate = today
            }
            if (dateType == "S") {
                // Date equality compares milliseconds, which works here because every value was
                // parsed at midnight with the same formatter.
                if (date.before(parsedEndDate) || date == parsedEndDate) {
                    parsedStartDate = date
                    start_date = selectedDate
                    findViewById<TextView>(R.id.tv_start_date).text = start_date
                }else{
                    showSnackBar(companyAnalysisView, "Start date should be less than End Date")
                }
            } else if (dateType == "E") {
                if (date.after(parsedStartDate) || date == parsedStartDate) {
                    parsedEndDate = date
                    end_date = selectedDate
                    findViewById<TextView>(R.id.tv_end_date).text = end_date
                }else{
                    showSnackBar(companyAnalysisView, "Start date should be less than End Date")
                }
            }
        }
    }

    /**
     * Builds and shows a picker opened at today's date only when none is open; the dateType
     * captured by the callback is why the picker is recreated for each call rather than reused.
     */
    private fun openDatePicker(dateType: String) {
        if (datePickerDialog == null) {
            val calNow = Calendar.getInstance()
            datePickerDialog = DatePickerDialog.newInstance({ _, year, monthOfYear, dayOfMonth ->
                var month = "" + (monthOfYear + 1)
                var day = "" + dayOfMonth
                // monthOfYear counts from zero, so it is shifted by one and padded; for example
                // monthOfYear 2 and day 5 become "03" and "05", giving year-03-05.
                if (monthOfYear < 9) {
                    month = "0$month"
                }
                if (dayOfMonth < 10) {
                    day = "0$day"
                }
                val selectedDate = "$year-$month-$day"
                setSelectedDate(selectedDate, dateType)
                // Clearing the reference lets the next openDatePicker call build a fresh picker
                // with its own dateType.
                datePickerDialog = null
            }, calNow.get(Calendar.YEAR), calNow.get(Calendar.MONTH), calNow.get(Calendar.DAY_OF_MONTH))
            datePickerDialog!!.setOnCancelListener{
                datePickerDialog = null
            }
            datePickerDialog!!.autoDismiss(true)
            datePickerDialog!!.show(fragmentManager, "Datepickerdialog") }
    }

    /**
     * Builds the card adapter with three callbacks: a card tap opens the next-level dialog with
     * that card's code, a checkbox change updates count and the selection views, and a label tap
     * loads the branches or channels panel for that card.
     */
    private fun getAdapter(): ExecutionCompanyAdapter {
        return ExecutionCompanyAdapter(analysisList = ArrayList(),
            context = this,
            listener = object : IClickListener {
                override fun onItemClick(pos: Int, view: View) {
                    // Resetting both flags means the response to this drill-down appends a
                    // breadcrumb; a product card has no case, so tapping it does nothing.
                    isNavigateBack = false
                    isRefreshCall = false
                    when (val item = adapter!!.getItemAt(pos)) {
                        is CompanyAnalysis -> {
                            showItemSelectionDialog(getString(R.string.company), item.companyCode)
                        }
                        is CompanyDivisionAnalysis -> {
                            showItemSelectionDialog(getString(R.string.division), item.divisionCode)
                        }
                        is CompanyCategoryAnalysis -> {
                            showItemSelectionDialog(getString(R.string.category), item.categoryCode)
                        }
                        is CompanySubCategory -> {
                            showItemSelectionDialog(getString(R.string.sub_category), item.subCategoryCode)
                        }
                        is CompanyBrand -> {
                            showItemSelectionDialog(getString(R.string.brand), item.brandCode)
                        }
                    }
                }
                // A count of zero or more from the adapter replaces the total, as after select
                // all; -1 means a single toggle. For example, with count 2, unchecking one card
                // gives 1 and the views stay, and unchecking another gives 0 and hides them.
                override fun onCheckBoxClick(isChecked: Boolean, count: Int) {
                    isNavigateBack = false
                    if(count>-1){
                        this@ExecutionCompanyAnalysisActivity.count = count
                    }else{
                        if (isChecked) {
                            this@ExecutionCompanyAnalysisActivity.count++
                        } else {
                            // Unchecking any card clears the global App.allSelected flag.
                            this@ExecutionCompanyAnalysisActivity.count--
                            App.isAllSelected = false
                        }
                    }
                    if (this@ExecutionCompanyAnalysisActivity.count > 0) {
                        findViewById<RelativeLayout>(R.id.rl_analysis_selection_view).visibility = View.VISIBLE
                        findViewById<Button>(R.id.btn_done).visibility = View.VISIBLE
                    }else {
                        findViewById<RelativeLayout>(R.id.rl_analysis_selection_view).visibility = View.GONE
                        findViewById<Button>(R.id.btn_done).visibility = View.GONE
                    }
                }
            },
            labelClickListener = object : LabelClickListener {
                // labelType is matched against the literal strings "Get Branches" and "Get
                // Channel"; the card's code goes into the argument slot of its level and every
                // other slot is null.
                override fun onItemLabelClick(pos: Int, view: View, labelType: String) {
                    when (val item = adapter!!.getItemAt(pos)) {
                        is CompanyAnalysis -> {
                            if(labelType =="Get Branches"){
                                getBranches(employeeCode, start_date, end_date, item.companyCode, null,
                                    null, null, null, null)
                            }else if(labelType == "Get Channel"){
                                // isEmployeeTypeDialogEnable turns false only after the dialog's
                                // yes button stored a non-empty permanentEmployeeType, so the
                                // empty check below passes in that case.
                                if(isEmployeeTypeDialogEnable){
                                    showEmployeeTypeDialog(getString(R.string.company), item.companyCode)
                                }else{
                                    if (permanentEmployeeType.isNotEmpty()){
                                        getChannels(employeeCode, start_date, end_date, item.companyCode, null,
                                            null, null, null, null, permanentEmployeeType)
                                    }
                                }
                            }
                        }
                        is CompanyDivisionAnalysis -> {
                            if(labelType =="Get Branches"){
                                getBranches(employeeCode, start_date, end_date, null, item.divisionCode,
                                    null, null, null, null)
                            }else if(labelType == "Get Channel"){
                                if(isEmployeeTypeDialogEnable){
                                    showEmployeeTypeDialog(getString(R.string.division), item.divisionCode)
                                }else{
                                    if (permanentEmployeeType.isNotEmpty()){
                                        getChannels(employeeCode, start_date, end_date, null, item.divisionCode,
                                            null, null, null, null, permanentEmployeeType)
                                    }
                                }
                            }
                        }
                        is CompanyCategoryAnalysis -> {
                            if(labelType =="Get Branches"){
                                getBranches(employeeCode, start_date, end_date, null, null,
                                    item.categoryCode, null, null, null)
                            }else if(labelType == "Get Channel"){
                                if(isEmployeeTypeDialogEnable){
                                    showEmployeeTypeDialog(getString(R.string.category), item.categoryCode)
                                }else{
                                    if (permanentEmployeeType.isNotEmpty()){
                                        getChannels(employeeCode, start_date, end_date, null, null,
                                            item.categoryCode, null, null, null, permanentEmployeeType)
                                    }
                                }
                            }
                        }
                        is CompanySubCategory -> {
                            if(labelType =="Get Branches"){
                                getBranches(employeeCode, start_date, end_date, null, null, null,
                                    item.subCategoryCode, null, null)
                            }else if(labelType == "Get Channel"){
                                if(isEmployeeTypeDialogEnable){
                                    showEmployeeTypeDialog(getString(R.string.sub_category), item.subCategoryCode)
                                }else{
                                    if (permanentEmployeeType.isNotEmpty()){
                                        getChannels(employeeCode, start_date, end_date, null, null, null,
                                            item.subCategoryCode, null, null, permanentEmployeeType)
                                    }
                                }
                            }
                        }
                        is CompanyBrand -> {
                            if(labelType =="Get Branches"){
                                getBranches(employeeCode, start_date, end_date, null, null, null,
                                    null, item.brandCode, null)
                            }else if(labelType == "Get Channel"){
                                if(isEmployeeTypeDialogEnable){
                                    showEmployeeTypeDialog(getString(R.string.brand), item.brandCode)
                                }else{
                                    if (permanentEmployeeType.isNotEmpty()){
                                        getChannels(employeeCode, start_date, end_date, null, null, null,
                                            null, item.brandCode, null, permanentEmployeeType)
                                    }
                                }
                            }
                        }
                        is CompanyProduct -> {
                            if(labelType =="Get Branches"){
                                getBranches(employeeCode, start_date, end_date, null, null, null,
                                    null, null, item.productCode)
                            }else if(labelType == "Get Channel"){
                                if(isEmployeeTypeDialogEnable){
                                    showEmployeeTypeDialog(getString(R.string.product), item.productCode)
                                }else{
                                    if (permanentEmployeeType.isNotEmpty()){
                                        getChannels(employeeCode, start_date, end_date, null, null, null,
                                            null, null, item.productCode, permanentEmployeeType)
                                    }
                                }
                            }
                        }
                    }
                }
            })
    }

    /**
     * Asks for Internal or External before loading channels; the dialog cannot be dismissed by
     * tapping outside. The radio choice is stored in the employeeType field, so a choice from an
     * earlier dialog still counts if no radio is tapped this time.
     */
    private fun showEmployeeTypeDialog(clickCardType: String,
                                       clickCardTypeValue: String) {
        val mDialogView = LayoutInflater.from(this).inflate(R.layout.dialog_employee_type, null)
        val mBuilder = AlertDialog.Builder(this).setView(mDialogView).setCancelable(false)
        val mAlertDialog = mBuilder.show()
        mDialogView.findViewById<RadioGroup>(R.id.employeeTypeRadioGroup).setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.radioBtnExternal -> {
                    employeeType = "External"
                }
                R.id.radioBtnInternal -> {
                    employeeType = "Internal"
                }
            }
        }
        // Yes remembers the type so later channel requests skip this dialog.
        mDialogView.findViewById<Button>(R.id.btn_dialog_yes).setOnClickListener {
            if(employeeType.isNotEmpty()){
                permanentEmployeeType = employeeType
                callGetChannelsAPI(clickCardType,clickCardTypeValue,permanentEmployeeType)
                isEmployeeTypeDialogEnable = false
                mAlertDialog.dismiss()
            }else {
                showSnackBar(companyAnalysisView, "Please select employee type to proceed")
            }
        }
        // No uses the type for this request only, clears the remembered type and keeps the dialog
        // enabled.
        mDialogView.findViewById<Button>(R.id.btn_dialog_no).setOnClickListener {
            if(employeeType.isNotEmpty()){
                permanentEmployeeType = ""
                callGetChannelsAPI(clickCardType,clickCardTypeValue,employeeType)
                isEmployeeTypeDialogEnable = true
                mAlertDialog.dismiss()
            }else {
                showSnackBar(companyAnalysisView, "Please select employee type to proceed")
            }
        }
    }

    /**
     * Maps a level label to its argument slot of getChannels; a label that matches none of the six
     * does nothing.
     */
    private fun callGetChannelsAPI(clickCardType: String, clickCardTypeValue: String, employeeType: String) {
        when(clickCardType){
            getString(R.string.company) -> {
                getChannels(employeeCode, start_date, end_date, clickCardTypeValue, null,
                    null, null, null, null, employeeType)
            }
            getString(R.string.division) -> {
                getChannels(employeeCode, start_date, end_date, null, clickCardTypeValue,
                    null, null, null, null, employeeType)
            }
            getString(R.string.category) -> {
                getChannels(employeeCode, start_date, end_date, null, null,
                    clickCardTypeValue, null, null, null, employeeType)
            }
            getString(R.string.sub_category) -> {
                getChannels(employeeCode, start_date, end_date, null, null,
                    null, clickCardTypeValue, null, null, employeeType)
            }
            getString(R.string.brand) -> {
                getChannels(employeeCode, start_date, end_date, null, null,
                    null, null, clickCardTypeValue, null, employeeType)
            }
            getString(R.string.product) -> {
                getChannels(employeeCode, start_date, end_date, null, null,
                    null, null, null, clickCardTypeValue, employeeType)
            }
        }
    }

    /**
     * Run after every level response: hides Done and the selection bar, leaves multi-select mode
     * and sets the global App.allSelected to true.
     */
    private fun defaultAnalysisSelection() {
        App.isAllSelected = true
        findViewById<Button>(R.id.btn_done).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.rl_analysis_selection_view).visibility = View.GONE
        isMultiSelect = false
    }

    /**
     * Asks the adapter to check all cards and shows Done; count is then updated through the
     * adapter's checkbox callback.
     */
    private fun analysisCardSelectAll(){
        adapter?.selectAllItems()
        findViewById<Button>(R.id.btn_done).visibility = View.VISIBLE
    }
    private fun analysisCardUnSelectAll(){
        adapter?.unSelectAllItems()
        findViewById<Button>(R.id.btn_done).visibility = View.GONE
        isMultiSelect = false
    }

    /**
     * Loads the top level. Success fills the list and, for a forward load, reveals the breadcrumb
     * bar and appends a "Company" breadcrumb with no codes; 401 sends the user to login; other
     * failures show the parsed server message in the empty view and a dialog; a thrown
     * UnknownHostException shows the connect message and any other throwable the try-later
     * message.
     */
    private fun getCompanyAnalysis(empCode: String, startDate: String, endDate: String) {
        showProgressDialog(null, "Loading", getString(R.string.loading_company_analysis))
        val disposable = executionCompanyAnalysisAPI.getCompanyAnalysis(
            token = "bearer $token", employee_code = empCode,
            start_date = startDate, end_date = endDate, branchCodes = commaSeparatedFilterBranchCodes)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                defaultAnalysisSelection()
                if (it.isSuccessful) {
                    hideProgressDialog()
                    // The body is treated as a list of Any because the adapter holds cards of
                    // every level and tells them apart later by type.
                    val responseList: MutableList<Any> = it.body() as MutableList<Any>
                    // Back navigation and refresh reload a level that already has a breadcrumb, so
                    // only forward loads create one.
                    if (!isNavigateBack && !isRefreshCall) {
                        onStartViewCreation()
                        createBreadCrumbItem(getString(R.string.company), "", "")
                    }
                    onServerResponse(responseList)
                } else if (it.code() == 401) {
                    hideProgressDialog()
                    AppUtils.moveToLoginActivity(this@ExecutionCompanyAnalysisActivity)
                } else {
                    defaultAnalysisSelection()
                    val error = ErrorUtils.parseError(it)
                    val message = error.message()!!
                    onErrorResponse(message)
                    hideProgressDialog(getString(R.string.loading_company_analysis), message, false, SweetAlertDialog.ERROR_TYPE)
                }
            }, { t ->
                defaultAnalysisSelection()
                when (t) {
                    is UnknownHostException -> hideProgressDialog("Error", getString(R.string.please_connect_with_internet),
                        false, SweetAlertDialog.ERROR_TYPE)
                    else -> hideProgressDialog("Error", getString(R.string.please_try_later), false, SweetAlertDialog.ERROR_TYPE)
                } })
        // The disposable is handed to BaseActivity's subscribe.
        subscribe(disposable)
    }
    /**
     * Loads divisions for the given company codes, with the same response handling as
     * getCompanyAnalysis. The codes always go in companyCode because the division option is
     * visible in showItemSelectionDialog only for a company card; codeType is stored in the
     * breadcrumb for later reloads.
     */
    private fun getDivision(empCode: String, startDate: String, endDate: String,
                            codeType:String, stringOfCodes: String) {
        showProgressDialog(null, "Loading", getString(R.string.loading_division_analysis))
        val disposable = executionCompanyAnalysisAPI.getDivisionAnalysis(
            token = "bearer $token", employee_code = empCode, start_date = startDate,
            end_date = endDate, companyCode = stringOfCodes, branchCodes = commaSeparatedFilterBranchCodes)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                defaultAnalysisSelection()
                if (it.isSuccessful) {
                    hideProgressDialog()
                    val responseList: MutableList<Any> = it.body() as MutableList<Any>
                    onServerResponse(responseList)
                    if (!isNavigateBack && !isRefreshCall) {
                        createBreadCrumbItem(getString(R.string.division), codeType, stringOfCodes)
                    }
                } else if (it.code() == 401) {
                    hideProgressDialog()
                    AppUtils.moveToLoginActivity(this@ExecutionCompanyAnalysisActivity)
                } else {
                    defaultAnalysisSelection()
                    val error = ErrorUtils.parseError(it)
                    val message = error.message()!!
                    onErrorResponse(message)
                    hideProgressDialog(getString(R.string.loading_company_analysis), message, false, SweetAlertDialog.ERROR_TYPE)
                }
            }, { t ->
                defaultAnalysisSelection()
                when (t) {
                    is UnknownHostException -> hideProgressDialog("Error", getString(R.string.please_connect_with_internet),
                        false, SweetAlertDialog.ERROR_TYPE)
                    else -> hideProgressDialog("Error", getString(R.string.please_try_later), false, SweetAlertDialog.ERROR_TYPE)
                } })
        subscribe(disposable)
    }
    /**
     * Loads categories under the parent codes, with the same response handling as
     * getCompanyAnalysis; codeType picks which parameter carries the codes, and any other level
     * leaves both null.
     */
    private fun getCategory(empCode: String, startDate: String, endDate: String,
                            codeType: String, stringOfCodes: String) {
        var companyCode: String? = null
        var divisionCode: String? = null
        when(codeType){
            getString(R.string.company) -> {
                companyCode = stringOfCodes
            }
            getString(R.string.division) -> {
                divisionCode = stringOfCodes
            }
            else -> {
            }
        }
        showProgressDialog(null, "Loading", getString(R.string.loading_category_analysis))
        val disposable = executionCompanyAnalysisAPI.getCategoryAnalysis(
            token = "bearer $token", employee_code = empCode, start_date = startDate, end_date = endDate,
            branchCodes = commaSeparatedFilterBranchCodes, companyCode = companyCode,
            divisionCode = divisionCode, categoryCode = null, subCategoryCode = null,
            brandCode = null)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                defaultAnalysisSelection()
                if (it.isSuccessful) {
                    hideProgressDialog()
                    val responseList: MutableList<Any> = it.body() as MutableList<Any>
                    onServerResponse(responseList)
                    if (!isNavigateBack && !isRefreshCall) {
                        createBreadCrumbItem(getString(R.string.category), codeType, stringOfCodes)
                    }
                } else if (it.code() == 401) {
                    hideProgressDialog()
                    AppUtils.moveToLoginActivity(this@ExecutionCompanyAnalysisActivity)
                } else {
                    defaultAnalysisSelection()
                    val error = ErrorUtils.parseError(it)
                    val message = error.message()!!
                    onErrorResponse(message)
                    hideProgressDialog(getString(R.string.loading_company_analysis), message, false, SweetAlertDialog.ERROR_TYPE)
                }
            }, { t ->
                defaultAnalysisSelection()
                when (t) {
                    is UnknownHostException -> hideProgressDialog("Error", getString(R.string.please_connect_with_internet),
                        false, SweetAlertDialog.ERROR_TYPE)
                    else -> hideProgressDialog("Error", getString(R.string.please_try_later), false, SweetAlertDialog.ERROR_TYPE)
                } })
        subscribe(disposable)
    }
    /**
     * Loads sub-categories under a company, division or category; for example codeType of the
     * category label with codes "C1,C2" sends categoryCode "C1,C2" and nulls for company and
     * division.
     */
    private fun getSubCategory(empCode: String, startDate: String, endDate: String,
                               codeType: String, stringOfCodes: String) {
        var companyCode: String? = null
        var divisionCode: String? = null
        var categoryCode: String? = null
        when(codeType){
            getString(R.string.company) -> {
                companyCode = stringOfCodes
            }
            getString(R.string.division) -> {
                divisionCode = stringOfCodes
            }
            getString(R.string.category) -> {
                categoryCode = stringOfCodes
            }
        }
        showProgressDialog(null, "Loading", getString(R.string.loading_sub_category_analysis))
        val disposable = executionCompanyAnalysisAPI.getSubCategoryAnalysis(
            token = "bearer $token", employee_code = empCode, start_date = startDate, end_date = endDate,
            branchCodes = commaSeparatedFilterBranchCodes, companyCode = companyCode,
            divisionCode = divisionCode, categoryCode = categoryCode, subCategoryCode = null, brandCode = null)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                defaultAnalysisSelection()
                if (it.isSuccessful) {
                    hideProgressDialog()
                    val responseList: MutableList<Any> = it.body() as MutableList<Any>
                    onServerResponse(responseList)
                    if (!isNavigateBack && !isRefreshCall) {
                        createBreadCrumbItem(getString(R.string.sub_category), codeType, stringOfCodes)
                    }
                } else if (it.code() == 401) {
                    hideProgressDialog()
                    AppUtils.moveToLoginActivity(this@ExecutionCompanyAnalysisActivity)
                } else {
                    defaultAnalysisSelection()
                    val error = ErrorUtils.parseError(it)
                    val message = error.message()!!
                    onErrorResponse(message)
                    hideProgressDialog(getString(R.string.loading_company_analysis), message, false, SweetAlertDialog.ERROR_TYPE)
                }
            }, { t ->
                defaultAnalysisSelection()
                when (t) {
                    is UnknownHostException -> hideProgressDialog("Error", getString(R.string.please_connect_with_internet),
                        false, SweetAlertDialog.ERROR_TYPE)
                    else -> hideProgressDialog("Error", getString(R.string.please_try_later), false, SweetAlertDialog.ERROR_TYPE)
                } })
        subscribe(disposable)
    }
    /**
     * Loads brands under any of the four higher levels, with codeType choosing the single
     * parameter that carries the codes and the same response handling as getCompanyAnalysis.
     */
    private fun getBrand(empCode: String, startDate: String, endDate: String, codeType: String,
                         stringOfCodes: String) {
        var companyCode: String? = null
        var divisionCode: String? = null
        var categoryCode: String? = null
        var subCategoryCode: String? = null
        when(codeType){
            getString(R.string.company) -> {
                companyCode = stringOfCodes
            }
            getString(R.string.division) -> {
                divisionCode = stringOfCodes
            }
            getString(R.string.category) -> {
                categoryCode = stringOfCodes
            }
            getString(R.string.sub_category) -> {
                subCategoryCode = stringOfCodes
            }
        }
        showProgressDialog(null, "Loading", getString(R.string.loading_brand_analysis))
        val disposable = executionCompanyAnalysisAPI.getBrandAnalysis(
            token = "bearer $token", employee_code = empCode, start_date = startDate, end_date = endDate,
            branchCodes = commaSeparatedFilterBranchCodes, companyCode = companyCode,
            divisionCode = divisionCode, categoryCode = categoryCode, subCategoryCode = subCategoryCode, brandCode = null)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                defaultAnalysisSelection()
                if (it.isSuccessful) {
                    hideProgressDialog()
                    val responseList: MutableList<Any> = it.body() as MutableList<Any>
                    onServerResponse(responseList)
                    if (!isNavigateBack && !isRefreshCall) {
                        createBreadCrumbItem(getString(R.string.brand), codeType, stringOfCodes)
                    }
                } else if (it.code() == 401) {
                    hideProgressDialog()
                    AppUtils.moveToLoginActivity(this@ExecutionCompanyAnalysisActivity)
                } else {
                    defaultAnalysisSelection()
                    val error = ErrorUtils.parseError(it)
                    val message = error.message()!!
                    onErrorResponse(message)
                    hideProgressDialog(getString(R.string.loading_company_analysis), message, false, SweetAlertDialog.ERROR_TYPE)
                }
            }, { t ->
                defaultAnalysisSelection()
                when (t) {
                    is UnknownHostException -> hideProgressDialog("Error", getString(R.string.please_connect_with_internet),
                        false, SweetAlertDialog.ERROR_TYPE)
                    else -> hideProgressDialog("Error", getString(R.string.please_try_later), false, SweetAlertDialog.ERROR_TYPE)
                } })
        subscribe(disposable)
    }
    /**
     * Loads products under any of the five higher levels; the product breadcrumb it appends has no
     * trailing arrow, since product is the deepest level.
     */
    private fun getProduct(empCode: String, startDate: String, endDate: String, codeType: String,
                           stringOfCodes: String) {
        var companyCode: String? = null
        var divisionCode: String? = null
        var categoryCode: String? = null
        var subCategoryCode: String? = null
        var brandCode: String? = null
        when(codeType){
            getString(R.string.company) -> {
                companyCode = stringOfCodes
            }
            getString(R.string.division) -> {
                divisionCode = stringOfCodes
            }
            getString(R.string.category) -> {
                categoryCode = stringOfCodes
            }
            getString(R.string.sub_category) -> {
                subCategoryCode = stringOfCodes
            }
            getString(R.string.brand) -> {
                brandCode = stringOfCodes
            }
        }
        showProgressDialog(null, "Loading", getString(R.string.loading_product_analysis))
        val disposable = executionCompanyAnalysisAPI.getProductAnalysis(
            token = "bearer $token", employee_code = empCode, start_date = startDate, end_date = endDate,
            branchCodes = commaSeparatedFilterBranchCodes, companyCode = companyCode,
            divisionCode = divisionCode, categoryCode = categoryCode, subCategoryCode = subCategoryCode,
            brandCode = brandCode)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                defaultAnalysisSelection()
                if (it.isSuccessful) {
                    hideProgressDialog()
                    val responseList: MutableList<Any> = it.body() as MutableList<Any>
                    onServerResponse(responseList)
                    if (!isNavigateBack && !isRefreshCall) {
                        createBreadCrumbItem(getString(R.string.product), codeType, stringOfCodes)
                    }
                } else if (it.code() == 401) {
                    hideProgressDialog()
                    AppUtils.moveToLoginActivity(this@ExecutionCompanyAnalysisActivity)
                } else {
                    defaultAnalysisSelection()
                    val error = ErrorUtils.parseError(it)
                    val message = error.message()!!
                    onErrorResponse(message)
                    hideProgressDialog(getString(R.string.loading_company_analysis), message, false, SweetAlertDialog.ERROR_TYPE)
                }
            }, { t ->
                defaultAnalysisSelection()
                when (t) {
                    is UnknownHostException -> hideProgressDialog("Error", getString(R.string.please_connect_with_internet),
                        false, SweetAlertDialog.ERROR_TYPE)
                    else -> hideProgressDialog("Error", getString(R.string.please_try_later), false, SweetAlertDialog.ERROR_TYPE)
                } })
        subscribe(disposable)
    }

    /**
     * A non-empty response replaces the cards with the current tax type and hides the date panel,
     * Done and Refresh; an empty one hides the list and shows the empty message while the adapter
     * keeps its old items.
     */
    private fun onServerResponse(responseList: MutableList<Any>) {
        if(responseList.isNotEmpty()){
            findViewById<RecyclerView>(R.id.recycler_view).visibility = View.VISIBLE
            findViewById<TextView>(R.id.empty_data_msg).visibility = View.GONE
            adapter!!.refreshItems(responseList, App.SALES_TAX_TYPE)
            adapter!!.notifyDataSetChanged()
            findViewById<LinearLayout>(R.id.ll_date_picker_layout).visibility = View.GONE
            findViewById<Button>(R.id.btn_done).visibility = View.GONE
            findViewById<Button>(R.id.btn_refresh).visibility = View.GONE
        }else{
            findViewById<RecyclerView>(R.id.recycler_view).visibility = View.GONE
            findViewById<TextView>(R.id.empty_data_msg).visibility = View.VISIBLE
        }
    }

    /**
     * Hides the list in every case; the message view is shown and updated only for a non-empty
     * message, otherwise it keeps its earlier state.
     */
    private fun onErrorResponse(errorMessage: String) {
        findViewById<RecyclerView>(R.id.recycler_view).visibility = View.GONE
        if(errorMessage.isNotEmpty()){
            findViewById<TextView>(R.id.empty_data_msg).visibility = View.VISIBLE
            findViewById<TextView>(R.id.empty_data_msg).text = errorMessage
        }
    }

    /**
     * Run on the first forward company load: shows the breadcrumb bar, the list and the settings
     * item, hides the prompt and empty message, and resets the checked count.
     */
    private fun onStartViewCreation(){
        toolbar.findViewById<ImageView>(R.id.imv_share).visibility = View.GONE
        settingsMenuItem.isVisible = true
        findViewById<RecyclerView>(R.id.recycler_view).visibility = View.VISIBLE
        findViewById<HorizontalScrollView>(R.id.horizontal_scroll_view).visibility = View.VISIBLE
        findViewById<TextView>(R.id.empty_data_msg).visibility = View.GONE
        findViewById<TextView>(R.id.tv_msg_select_date).visibility = View.GONE
        count = 0
        defaultAnalysisSelection()
    }
    /**
     * Appends a breadcrumb made of the level label plus an arrow (left out for product) to the
     * horizontal bar, tags it with a BreadCrumbItem holding its position, level, codeType and
     * codes, and makes a tap navigate back to it.
     */
    private fun createBreadCrumbItem(itemType: String,
                                     codeType: String,
                                     stringOfCodes: String) {
        val itemLayout = LinearLayout(this)
        var tagCode = ""
        var tagStringOfCodes = ""
        itemLayout.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        itemLayout.orientation = LinearLayout.HORIZONTAL
        val itemTextView = TextView(this)
        itemTextView.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        itemTextView.setPadding(16, 16, 16, 16)
        itemTextView.textSize = 16f
        itemTextView.setTextColor(Color.WHITE)
        itemTextView.text = itemType
        selectedBreadCrumb = itemType
        itemLayout.addView(itemTextView)
        if(itemType != getString(R.string.product)){
            val imageView = ImageView(this)
            imageView.layoutParams = LinearLayout.LayoutParams(24, LinearLayout.LayoutParams.MATCH_PARENT)
            imageView.setPadding(0, 12, 0, 12)
            imageView.setImageResource(R.drawable.ic_forward_arrow)
            itemLayout.addView(imageView)
        }
        findViewById<LinearLayout>(R.id.ll_horizontal_scroll_view).addView(itemLayout)
        // The tag stores codeType and codes only when both are non-empty; otherwise both fields
        // are empty, so the company breadcrumb gets ("", "").
        tagCode = if (codeType.isNotEmpty() && stringOfCodes.isNotEmpty()) {
            tagStringOfCodes = stringOfCodes
            codeType
        } else {
            tagStringOfCodes
        }
        // viewPosition is the child index at creation time; removeItem and onNavigateBack rely on
        // it staying valid, which holds because breadcrumbs are only removed from the right.
        itemLayout.tag = BreadCrumbItem(
            viewPosition = findViewById<LinearLayout>(R.id.ll_horizontal_scroll_view).indexOfChild(itemLayout),
            breadCrumbItemCode = tagStringOfCodes, breadCrumbItemTagCodeType =  tagCode,
            breadCrumbItemType = itemType)
        // Posting waits until layout has measured the new child, so the scroll reaches the true
        // right edge.
        findViewById<HorizontalScrollView>(R.id.horizontal_scroll_view).post {
            findViewById<HorizontalScrollView>(R.id.horizontal_scroll_view).fullScroll(HorizontalScrollView.FOCUS_RIGHT)
        }
        // isLastItem is cleared so onNavigateBack removes the breadcrumbs right of the tapped one.
        itemLayout.setOnClickListener {
            isLastItem = false
            onNavigateBack(it)
        }
    }

    /**
     * Removes every breadcrumb after position; it does nothing when there is only one child or
     * position is already the last.
     */
    private fun removeItem(position: Int) {
        if (findViewById<LinearLayout>(R.id.ll_horizontal_scroll_view).childCount > 1) {
            if (position != findViewById<LinearLayout>(R.id.ll_horizontal_scroll_view).childCount - 1) {
                if (position < findViewById<LinearLayout>(R.id.ll_horizontal_scroll_view).childCount) {
                    val start = position + 1
                    val end = findViewById<LinearLayout>(R.id.ll_horizontal_scroll_view).childCount
                    // Children shift left after each removal, so index start is removed end -
                    // start times. For example, with 4 children and position 1, index 2 is removed
                    // twice, leaving 2.
                    for (i in start until end) {
                        findViewById<LinearLayout>(R.id.ll_horizontal_scroll_view).removeViewAt(start)
                    }
                }
            }
        }
    }
    /**
     * Removes the rightmost breadcrumb and marks that the tail is already trimmed for the
     * onNavigateBack call that follows.
     */
    private fun removeLastItem() {
        isLastItem = true
        findViewById<LinearLayout>(R.id.ll_horizontal_scroll_view).removeViewAt(
            findViewById<LinearLayout>(R.id.ll_horizontal_scroll_view).childCount - 1)
    }
    /**
     * Returns to a breadcrumb: resets selection, Refresh and count, trims breadcrumbs to its right
     * unless a back press already did, and reloads that level from its stored codeType and codes;
     * isNavigateBack keeps the response from adding a breadcrumb. A product breadcrumb has no case
     * here, so tapping it only resets the selection state.
     */
    private fun onNavigateBack(view: View) {
        isNavigateBack = true
        isDoneClick = false
        findViewById<Button>(R.id.btn_refresh).visibility = View.GONE
        defaultAnalysisSelection()
        count = 0
        val breadCrumbMetaData: BreadCrumbItem = view.tag as BreadCrumbItem
        val viewPosition = breadCrumbMetaData.viewPosition
        if (!isLastItem) {
            removeItem(viewPosition)
        }
        when (breadCrumbMetaData.breadCrumbItemType) {
            getString(R.string.company) -> {
                selectedBreadCrumb = getString(R.string.company)
                getCompanyAnalysis(employeeCode, start_date, end_date)
            }
            getString(R.string.division) -> {
                selectedBreadCrumb = getString(R.string.division)
                getDivision(employeeCode, start_date, end_date, breadCrumbMetaData.breadCrumbItemTagCodeType,
                    breadCrumbMetaData.breadCrumbItemCode)
            }
            getString(R.string.category) -> {
                selectedBreadCrumb = getString(R.string.category)
                getCategory(employeeCode, start_date, end_date, breadCrumbMetaData.breadCrumbItemTagCodeType,
                    breadCrumbMetaData.breadCrumbItemCode)
            }
            getString(R.string.sub_category) -> {
                selectedBreadCrumb = getString(R.string.sub_category)
                getSubCategory(employeeCode, start_date, end_date, breadCrumbMetaData.breadCrumbItemTagCodeType,
                    breadCrumbMetaData.breadCrumbItemCode)
            }
            getString(R.string.brand) -> {
                selectedBreadCrumb = getString(R.string.brand)
                getBrand(employeeCode, start_date, end_date, breadCrumbMetaData.breadCrumbItemTagCodeType,
                    breadCrumbMetaData.breadCrumbItemCode)
            }
        }
    }

    /**
     * Back first closes an open branches panel; otherwise, with more than one breadcrumb, it drops
     * the last and reloads the one before it, and with one or none it leaves the screen. For
     * example, Company, Division, Brand becomes Company, Division, and divisions are reloaded with
     * their stored company codes.
     */
    override fun onBackPressed() {
        if(findViewById<LinearLayout>(R.id.ll_branches_view).visibility==View.VISIBLE){
            findViewById<LinearLayout>(R.id.ll_branches_view).visibility = View.GONE
        }else{
            isDoneClick = false
            findViewById<Button>(R.id.btn_refresh).visibility = View.GONE
            if (findViewById<LinearLayout>(R.id.ll_horizontal_scroll_view).childCount > 1) {
                // The target is read before removeLastItem changes the child count.
                val linearLayout = findViewById<LinearLayout>(R.id.ll_horizontal_scroll_view).getChildAt(
                    findViewById<LinearLayout>(R.id.ll_horizontal_scroll_view).childCount - 2)
                removeLastItem()
                onNavigateBack(linearLayout)
            } else {
                super.onBackPressed()
            }
        }

    }

    /**
     * Clears the breadcrumb views when the activity is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        if(findViewById<LinearLayout>(R.id.ll_horizontal_scroll_view).childCount >= 1){
            findViewById<LinearLayout>(R.id.ll_horizontal_scroll_view).removeAllViews()
        }
    }

    /**
     * Opens the branch filter: a new adapter over branchesList lists the branches, checkbox
     * changes keep selectedBranchesList and the selected-branch views in step, and the search view
     * filters the adapter. Done stores the adapter's list, rebuilds the branch code string and
     * reloads the current breadcrumb level when the date range is valid.
     */
    private fun showFilterDialog() {
        val mDialogView = LayoutInflater.from(this).inflate(R.layout.popup_filter, null)
        val mBuilder = AlertDialog.Builder(this).setView(mDialogView).setCancelable(false)
        val mAlertDialog = mBuilder.show()
        filterLinearLayoutManager = LinearLayoutManager(this)
        mDialogView.findViewById<RecyclerView>(R.id.filter_recycler_view).layoutManager = filterLinearLayoutManager
        filterAdapter = FilterBranchAdapter(branchesList as ArrayList<Branch>, this, object : FilterClickListener {
            override fun onCheckBoxClick(isChecked: Boolean, pos: Int) {
                val model = filterAdapter.getItemAt(pos)
                // isSelected already holds the new state here, so it decides whether the branch is
                // added or removed.
                if(model.isSelected){
                    selectedBranchesList.add(model)
                    inflateSelectedBranchesView(mDialogView, model)
                }else{
                    selectedBranchesList.remove(model)
                    removeSelectedBranchView(mDialogView, model)
                }
            }
        })
        mDialogView.findViewById<RecyclerView>(R.id.filter_recycler_view).adapter = filterAdapter
        mDialogView.findViewById<TextView>(R.id.tv_popup_title).text = "Filter Branches"
        mDialogView.findViewById<TextView>(R.id.tv_selected_items).text = "Selected Branches"
        mDialogView.findViewById<SearchView>(R.id.search_view).setOnQueryTextListener(object :
            SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                filterAdapter.filter.filter(query)
                return false
            }
            override fun onQueryTextChange(newText: String?): Boolean {
                filterAdapter.filter.filter(newText)
                return false
            }
        })
        // Branches selected in earlier openings get their views rebuilt so the dialog starts in
        // step with selectedBranchesList.
        if (selectedBranchesList.isNotEmpty()) {
            if (selectedBranchesList.isNotEmpty() && selectedBranchesList.size > 0) {
                for (i in selectedBranchesList) {
                    inflateSelectedBranchesView(mDialogView, i)
                }
            }
        }
        mDialogView.findViewById<ImageView>(R.id.tv_close).setOnClickListener {
            mAlertDialog.dismiss()
        }
        // Clear all unchecks every branch in the adapter and empties both selectedBranchesList and
        // the selected-branch views.
        mDialogView.findViewById<ImageView>(R.id.tv_clear_all).setOnClickListener {
            filterAdapter.unSelectAllItems()
            removeAllChildViews(mDialogView)
        }
        mDialogView.findViewById<LinearLayout>(R.id.btn_filter_done).setOnClickListener {
            // The search query is cleared before the adapter's items are read.
            mDialogView.findViewById<SearchView>(R.id.search_view).setQuery("",false)
            mDialogView.findViewById<SearchView>(R.id.search_view).clearFocus()
            val list = filterAdapter.getItems()
            // Keeping the adapter's list preserves each branch's isSelected flag for the next time
            // the dialog opens.
            branchesList = list as MutableList<Branch>
            commaSeparatedFilterBranchCodes =  getStringOfSelectedBranches(list)
            mAlertDialog.dismiss()
            if(start_date.isNotEmpty() && end_date.isNotEmpty()){
                if(parsedStartDate!!.before(parsedEndDate) || parsedStartDate == parsedEndDate){
                    refreshAnalysisReport()
                }else{
                    findViewById<LinearLayout>(R.id.ll_date_picker_layout).visibility = View.VISIBLE
                    showSnackBar(companyAnalysisView, "Start date should be less than End Date")
                }
            }else{
                findViewById<LinearLayout>(R.id.ll_date_picker_layout).visibility = View.VISIBLE
                showSnackBar(companyAnalysisView, "Please select start and end date from calendar to proceed")
            }
        }
    }
    /**
     * Joins the codes of selected branches without whitespace; for example selected codes 12 and
     * 40 give "12,40", and no selection gives "", which drops the branch filter from later
     * requests.
     */
    private fun getStringOfSelectedBranches(list: List<Branch>): String {
        val selectedBranchList : MutableList<Int> = mutableListOf()
        if(list.isNotEmpty()){
            for(i in list){
                if(i.isSelected){
                    selectedBranchList.add(i.BranchCode)
                }
            }
        }
      return if(selectedBranchList.isNotEmpty()){
          selectedBranchList.joinToString().replace("\\s".toRegex(), "")
      }else{
          ""
      }
    }
    /**
     * Each selected-branch view is tagged with the branch name so removeSelectedBranchView can
     * find it again.
     */
    private fun inflateSelectedBranchesView(mDialogView: View, obj: Branch) {
        val itemView = LayoutInflater.from(this).inflate(R.layout.item_selected, null, false)
        itemView.findViewById<TextView>(R.id.tv_selected_company_name).text = obj.BranchName
        itemView.tag = obj.BranchName
        mDialogView.findViewById<LinearLayout>(R.id.ll_selected_container).addView(itemView)
    }
    /**
     * Looks the view up by branch name, so when two selected branches share a name the first
     * matching view is removed.
     */
    private fun removeSelectedBranchView(mDialogView: View, obj: Branch) {
        val childView = mDialogView.findViewById<LinearLayout>(R.id.ll_selected_container).findViewWithTag<View>(obj.BranchName)
        mDialogView.findViewById<LinearLayout>(R.id.ll_selected_container).removeView(childView)
    }
    private fun removeAllChildViews(mDialogView: View) {
        if (selectedBranchesList.isNotEmpty()) {
            // Removing the list from itself empties it.
            selectedBranchesList.removeAll(selectedBranchesList)
        }
        mDialogView.findViewById<LinearLayout>(R.id.ll_selected_container).removeAllViews()
    }
    /**
     * Reloads the level of the rightmost breadcrumb with its stored codes and the current dates
     * and branch filter; isRefreshCall keeps the response from appending a breadcrumb. With no
     * breadcrumb yet, nothing is requested.
     */
    private fun refreshAnalysisReport() {
        if(findViewById<LinearLayout>(R.id.ll_horizontal_scroll_view).childCount >= 1){
            isRefreshCall = true
            val linearLayout = findViewById<LinearLayout>(R.id.ll_horizontal_scroll_view).getChildAt(
                findViewById<LinearLayout>(R.id.ll_horizontal_scroll_view).childCount -1)
            val breadCrumbMetaData = linearLayout.tag as BreadCrumbItem
            when (breadCrumbMetaData.breadCrumbItemType) {
                getString(R.string.company) -> {
                    selectedBreadCrumb = getString(R.string.company)
                    getCompanyAnalysis(employeeCode, start_date, end_date)
                }
                getString(R.string.division) -> {
                    selectedBreadCrumb = getString(R.string.division)
                    getDivision(employeeCode, start_date, end_date, breadCrumbMetaData.breadCrumbItemTagCodeType,
                        breadCrumbMetaData.breadCrumbItemCode)
                }
                getString(R.string.category) -> {
                    selectedBreadCrumb = getString(R.string.category)
                    getCategory(employeeCode, start_date, end_date, breadCrumbMetaData.breadCrumbItemTagCodeType,
                        breadCrumbMetaData.breadCrumbItemCode)
                }
                getString(R.string.sub_category) -> {
                    selectedBreadCrumb = getString(R.string.sub_category)
                    getSubCategory(employeeCode, start_date, end_date, breadCrumbMetaData.breadCrumbItemTagCodeType,
                        breadCrumbMetaData.breadCrumbItemCode)
                }
                getString(R.string.brand) -> {
                    selectedBreadCrumb = getString(R.string.brand)
                    getBrand(employeeCode, start_date, end_date, breadCrumbMetaData.breadCrumbItemTagCodeType,
                        breadCrumbMetaData.breadCrumbItemCode)
                }
                getString(R.string.product) -> {
                    selectedBreadCrumb = getString(R.string.product)
                    getProduct(employeeCode, start_date, end_date, breadCrumbMetaData.breadCrumbItemTagCodeType,
                        breadCrumbMetaData.breadCrumbItemCode)
                }
            }
        }
    }
    /**
     * Loads the branch breakdown for one card, with its code in the slot of its level and
     * productCode sent as itemCode. Success shows the branches panel and hides the channels panel;
     * a null body keeps the panel's old items. Unlike the level loads, the card selection state is
     * left as it is.
     */
    private fun getBranches(empCode: String, startDate: String, endDate: String,
                            companyCode: String?, divisionCode: String?, categoryCode: String?,
                            subCategoryCode: String?, brandCode: String?, productCode: String?) {
        showProgressDialog(null, "Loading", getString(R.string.loading_branches))
        val disposable = executionCompanyAnalysisAPI.getBranches(
            token = "bearer $token", employee_code = empCode, start_date = startDate, end_date = endDate,
            branchCodes = commaSeparatedFilterBranchCodes, companyCode = companyCode, divisionCode = divisionCode,
            categoryCode = categoryCode, subCategoryCode = subCategoryCode, brandCode = brandCode, itemCode = productCode)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (it.isSuccessful) {
                    hideProgressDialog()
                    val responseList = it.body()
                    findViewById<LinearLayout>(R.id.ll_branches_view).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.ll_channels_view).visibility = View.GONE
                    if(responseList!=null){
                        branchAdapter!!.refreshItems(responseList as MutableList<Any>, App.SALES_TAX_TYPE)
                        branchAdapter!!.notifyDataSetChanged()
                    }
                } else if (it.code() == 401) {
                    hideProgressDialog()
                    AppUtils.moveToLoginActivity(this@ExecutionCompanyAnalysisActivity)
                } else {
                    val error = ErrorUtils.parseError(it)
                    hideProgressDialog(getString(R.string.loading_company_analysis), error.message()!!, false, SweetAlertDialog.ERROR_TYPE)
                }
            }, { t ->
                when (t) {
                    is UnknownHostException -> hideProgressDialog("Error", getString(R.string.please_connect_with_internet),
                        false, SweetAlertDialog.ERROR_TYPE)
                    else -> hideProgressDialog("Error", getString(R.string.please_try_later), false, SweetAlertDialog.ERROR_TYPE)
                } })
        subscribe(disposable)
    }
    /**
     * The branches panel adapter has no-op callbacks, so its rows respond to no taps.
     */
    private fun getBranchAdapter(): ExecutionCompanyBranchAdapter {
        return ExecutionCompanyBranchAdapter(analysisList = ArrayList(), context = this,
            listener = object : IClickListener {
                override fun onItemClick(pos: Int, view: View) {
                }
                override fun onCheckBoxClick(isChecked: Boolean, pCount: Int) {
                }
            })
    }
    /**
     * Offers the levels below the tapped card's level and loads the chosen one for cardCode. For
     * example, a brand card hides division, category, sub-category and brand, leaving only
     * product, while a company card shows all five. Each option highlights itself and resets the
     * others, and Done without a choice only shows a snackbar.
     */
    private fun showItemSelectionDialog(clickCardType: String, cardCode: String) {
        var selectedType: String = ""
        val mDialogView = LayoutInflater.from(this).inflate(R.layout.dialog_execution_company, null)
        val mAlertDialog = android.app.AlertDialog.Builder(this).setView(mDialogView).show()
        mAlertDialog.setCancelable(false)
        // Each deeper card level hides its own option and every option above it, so the dialog
        // never offers a level at or above the card.
        if(clickCardType == getString(R.string.division)){
            mDialogView.findViewById<TextView>(R.id.tv_division).visibility = View.GONE
        }else if(clickCardType == getString(R.string.category)){
            mDialogView.findViewById<TextView>(R.id.tv_division).visibility = View.GONE
            mDialogView.findViewById<TextView>(R.id.tv_category).visibility = View.GONE
        }else if(clickCardType == getString(R.string.sub_category)){
            mDialogView.findViewById<TextView>(R.id.tv_division).visibility = View.GONE
            mDialogView.findViewById<TextView>(R.id.tv_category).visibility = View.GONE
            mDialogView.findViewById<TextView>(R.id.tv_sub_category).visibility = View.GONE
        }else if(clickCardType == getString(R.string.brand)){
            mDialogView.findViewById<TextView>(R.id.tv_division).visibility = View.GONE
            mDialogView.findViewById<TextView>(R.id.tv_category).visibility = View.GONE
            mDialogView.findViewById<TextView>(R.id.tv_sub_category).visibility = View.GONE
            mDialogView.findViewById<TextView>(R.id.tv_brand).visibility = View.GONE
        }else if(clickCardType == getString(R.string.product)){
            mDialogView.findViewById<TextView>(R.id.tv_division).visibility = View.GONE
            mDialogView.findViewById<TextView>(R.id.tv_category).visibility = View.GONE
            mDialogView.findViewById<TextView>(R.id.tv_sub_category).visibility = View.GONE
            mDialogView.findViewById<TextView>(R.id.tv_brand).visibility = View.GONE
            mDialogView.findViewById<TextView>(R.id.tv_product).visibility = View.GONE
        }
        mDialogView.findViewById<TextView>(R.id.tv_division).setOnClickListener{
            mDialogView.findViewById<TextView>(R.id.tv_division).setTextColor(Color.parseColor("#FFFFFF"))
            mDialogView.findViewById<TextView>(R.id.tv_division).setBackgroundColor(Color.parseColor("#679149"))
            mDialogView.findViewById<TextView>(R.id.tv_category).setTextColor(Color.parseColor("#679149"))
            // A background color of 0 is fully transparent, which removes the highlight from the
            // options not chosen.
            mDialogView.findViewById<TextView>(R.id.tv_category).setBackgroundColor(Color.TRANSPARENT)
            mDialogView.findViewById<TextView>(R.id.tv_sub_category).setTextColor(Color.parseColor("#679149"))
            mDialogView.findViewById<TextView>(R.id.tv_sub_category).setBackgroundColor(Color.TRANSPARENT)
            mDialogView.findViewById<TextView>(R.id.tv_brand).setTextColor(Color.parseColor("#679149"))
            mDialogView.findViewById<TextView>(R.id.tv_brand).setBackgroundColor(Color.TRANSPARENT)
            mDialogView.findViewById<TextView>(R.id.tv_product).setTextColor(Color.parseColor("#679149"))
            mDialogView.findViewById<TextView>(R.id.tv_product).setBackgroundColor(Color.TRANSPARENT)
            selectedType = getString(R.string.division)
        }
        mDialogView.findViewById<TextView>(R.id.tv_category).setOnClickListener{
            mDialogView.findViewById<TextView>(R.id.tv_category).setTextColor(Color.parseColor("#FFFFFF"))
            mDialogView.findViewById<TextView>(R.id.tv_category).setBackgroundColor(Color.parseColor("#679149"))
            mDialogView.findViewById<TextView>(R.id.tv_division).setTextColor(Color.parseColor("#679149"))
            mDialogView.findViewById<TextView>(R.id.tv_division).setBackgroundColor(Color.TRANSPARENT)
            mDialogView.findViewById<TextView>(R.id.tv_sub_category).setTextColor(Color.parseColor("#679149"))
            mDialogView.findViewById<TextView>(R.id.tv_sub_category).setBackgroundColor(Color.TRANSPARENT)
            mDialogView.findViewById<TextView>(R.id.tv_brand).setTextColor(Color.parseColor("#679149"))
            mDialogView.findViewById<TextView>(R.id.tv_brand).setBackgroundColor(Color.TRANSPARENT)
            mDialogView.findViewById<TextView>(R.id.tv_product).setTextColor(Color.parseColor("#679149"))
            mDialogView.findViewById<TextView>(R.id.tv_product).setBackgroundColor(Color.TRANSPARENT)
            selectedType = getString(R.string.category)
        }
        mDialogView.findViewById<TextView>(R.id.tv_sub_category).setOnClickListener{
            mDialogView.findViewById<TextView>(R.id.tv_sub_category).setTextColor(Color.parseColor("#FFFFFF"))
            mDialogView.findViewById<TextView>(R.id.tv_sub_category).setBackgroundColor(Color.parseColor("#679149"))
            mDialogView.findViewById<TextView>(R.id.tv_division).setTextColor(Color.parseColor("#679149"))
            mDialogView.findViewById<TextView>(R.id.tv_division).setBackgroundColor(Color.TRANSPARENT)
            mDialogView.findViewById<TextView>(R.id.tv_category).setTextColor(Color.parseColor("#679149"))
            mDialogView.findViewById<TextView>(R.id.tv_category).setBackgroundColor(Color.TRANSPARENT)
            mDialogView.findViewById<TextView>(R.id.tv_brand).setTextColor(Color.parseColor("#679149"))
            mDialogView.findViewById<TextView>(R.id.tv_brand).setBackgroundColor(Color.TRANSPARENT)
            mDialogView.findViewById<TextView>(R.id.tv_product).setTextColor(Color.parseColor("#679149"))
            mDialogView.findViewById<TextView>(R.id.tv_product).setBackgroundColor(Color.TRANSPARENT)
            selectedType = getString(R.string.sub_category)
        }
        mDialogView.findViewById<TextView>(R.id.tv_brand).setOnClickListener{
            mDialogView.findViewById<TextView>(R.id.tv_brand).setTextColor(Color.parseColor("#FFFFFF"))
            mDialogView.findViewById<TextView>(R.id.tv_brand).setBackgroundColor(Color.parseColor("#679149"))
            mDialogView.findViewById<TextView>(R.id.tv_division).setTextColor(Color.parseColor("#679149"))
            mDialogView.findViewById<TextView>(R.id.tv_division).setBackgroundColor(Color.TRANSPARENT)
            mDialogView.findViewById<TextView>(R.id.tv_category).setTextColor(Color.parseColor("#679149"))
            mDialogView.findViewById<TextView>(R.id.tv_category).setBackgroundColor(Color.TRANSPARENT)
            mDialogView.findViewById<TextView>(R.id.tv_sub_category).setTextColor(Color.parseColor("#679149"))
            mDialogView.findViewById<TextView>(R.id.tv_sub_category).setBackgroundColor(Color.TRANSPARENT)
            mDialogView.findViewById<TextView>(R.id.tv_product).setTextColor(Color.parseColor("#679149"))
            mDialogView.findViewById<TextView>(R.id.tv_product).setBackgroundColor(Color.TRANSPARENT)
            selectedType = getString(R.string.brand)
        }
        mDialogView.findViewById<TextView>(R.id.tv_product).setOnClickListener{
            mDialogView.findViewById<TextView>(R.id.tv_product).setTextColor(Color.parseColor("#FFFFFF"))
            mDialogView.findViewById<TextView>(R.id.tv_product).setBackgroundColor(Color.parseColor("#679149"))
            mDialogView.findViewById<TextView>(R.id.tv_division).setTextColor(Color.parseColor("#679149"))
            mDialogView.findViewById<TextView>(R.id.tv_division).setBackgroundColor(Color.TRANSPARENT)
            mDialogView.findViewById<TextView>(R.id.tv_category).setTextColor(Color.parseColor("#679149"))
            mDialogView.findViewById<TextView>(R.id.tv_category).setBackgroundColor(Color.TRANSPARENT)
            mDialogView.findViewById<TextView>(R.id.tv_sub_category).setTextColor(Color.parseColor("#679149"))
            mDialogView.findViewById<TextView>(R.id.tv_sub_category).setBackgroundColor(Color.TRANSPARENT)
            mDialogView.findViewById<TextView>(R.id.tv_brand).setTextColor(Color.parseColor("#679149"))
            mDialogView.findViewById<TextView>(R.id.tv_brand).setBackgroundColor(Color.TRANSPARENT)
            selectedType = getString(R.string.product)
        }

        // clickCardType becomes codeType of the request, which tells it which parameter carries
        // cardCode, and is stored in the new breadcrumb.
        mDialogView.findViewById<Button>(R.id.btn_dialog_done).setOnClickListener{
            if(selectedType.isEmpty()){
                showSnackBar(companyAnalysisView, "Please select any option to continue")
            }else{
                selectedBreadCrumb = selectedType
                when {
                    selectedBreadCrumb == getString(R.string.division) -> {
                        getDivision(employeeCode, start_date, end_date, clickCardType, cardCode)
                    }
                    selectedBreadCrumb == getString(R.string.category) -> {
                        getCategory(employeeCode, start_date, end_date, clickCardType, cardCode)
                    }
                    selectedBreadCrumb == getString(R.string.sub_category) -> {
                        getSubCategory(employeeCode, start_date, end_date, clickCardType, cardCode)
                    }
                    selectedBreadCrumb == getString(R.string.brand) -> {
                        getBrand(employeeCode, start_date, end_date, clickCardType, cardCode)
                    }
                    selectedBreadCrumb == getString(R.string.product) -> {
                        getProduct(employeeCode, start_date, end_date, clickCardType, cardCode)
                    }
                }
                mAlertDialog.dismiss()
            }
        }
        mDialogView.findViewById<Button>(R.id.btn_dialog_cancel).setOnClickListener{
            mAlertDialog.dismiss()
        }
    }
    /**
     * Loads the channel breakdown for one card and employee type, with the same code slots as
     * getBranches; success shows the channels panel, hides the branches panel and leaves the card
     * selection untouched.
     */
    private fun getChannels(empCode: String, startDate: String, endDate: String,
                            companyCode: String?, divisionCode: String?, categoryCode: String?,
                            subCategoryCode: String?, brandCode: String?, itemCode: String?, employeeType: String) {
        showProgressDialog(null, "Loading", getString(R.string.loading_channels))
        val disposable = executionCompanyAnalysisAPI.getChannels(
            token = "bearer $token", employee_code = empCode, start_date = startDate, end_date = endDate,
            branchCodes = commaSeparatedFilterBranchCodes, companyCode = companyCode, divisionCode = divisionCode,
            categoryCode = categoryCode, subCategoryCode = subCategoryCode, brandCode = brandCode,
            itemCode = itemCode, employeeType = employeeType)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (it.isSuccessful) {
                    hideProgressDialog()
                    val responseList = it.body()
                    findViewById<LinearLayout>(R.id.ll_branches_view).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.ll_channels_view).visibility = View.VISIBLE
                    if (responseList != null) {
                        channelAdapter!!.refreshItems(responseList, App.SALES_TAX_TYPE)
                        channelAdapter!!.notifyDataSetChanged()
                    }
                } else if (it.code() == 401) {
                    hideProgressDialog()
                    AppUtils.moveToLoginActivity(this@ExecutionCompanyAnalysisActivity)
                } else {
                    val error = ErrorUtils.parseError(it)
                    hideProgressDialog(getString(R.string.loading_channels), error.message()!!, false, SweetAlertDialog.ERROR_TYPE)
                }
            }, { t ->
                when (t) {
                    is UnknownHostException -> hideProgressDialog("Error", getString(R.string.please_connect_with_internet),
                        false, SweetAlertDialog.ERROR_TYPE)
                    else -> hideProgressDialog("Error", getString(R.string.please_try_later), false, SweetAlertDialog.ERROR_TYPE)
                } })
        subscribe(disposable)
    }
    /**
     * The channels panel adapter has no-op callbacks, so its rows respond to no taps.
     */
    private fun getChannelsAdapter(): ChannelsAdapter {
        return ChannelsAdapter(channelList = ArrayList(), context = this,
            listener = object : IClickListener {
                override fun onItemClick(pos: Int, view: View) {
                }
                override fun onCheckBoxClick(isChecked: Boolean, pCount: Int) {
                }
            })
    }
}
