/*
 * Drives a drill-down report over four levels (Region, Zone, City, Branch) for a chosen date
 * range, loading each level from ExecutionBranchAnalysisAPI with RxJava and showing it in one
 * shared recycler. A tap or a multi-selection opens a dialog to choose the next, deeper level.
 * Each fresh load appends a breadcrumb view whose BreadCrumbItem tag keeps the level type and
 * codes needed to reload it. Back presses and breadcrumb taps trim that strip and reload, while
 * isNavigateBack and isRefreshCall stop those reloads from adding crumbs. Per-item labels load
 * companies or channels into side panels, and a filter dialog builds the company codes sent with
 * every request. settingsMenuItem must exist (onCreateOptionsMenu) before any load succeeds or the
 * screen resets.
 */
package com.zenvetec.premierpulse.view.execution_analysis

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager

import cn.pedant.SweetAlert.SweetAlertDialog
import cn.pedant.SweetAlert.showConfirmButton

import com.zenvetec.premierpulse.App
import com.zenvetec.premierpulse.R
import com.zenvetec.premierpulse.data.api.ExecutionBranchAnalysisAPI
import com.zenvetec.premierpulse.data.model.BreadCrumbItem
import com.zenvetec.premierpulse.data.model.GenericCompany
import com.zenvetec.premierpulse.data.model.responses.executionBranchAnalysis.Branch
import com.zenvetec.premierpulse.data.model.responses.executionBranchAnalysis.City
import com.zenvetec.premierpulse.data.model.responses.executionBranchAnalysis.Region
import com.zenvetec.premierpulse.data.model.responses.executionBranchAnalysis.Zone
import com.zenvetec.premierpulse.error.ErrorUtils
import com.zenvetec.premierpulse.utilities.ScalingView
import com.zenvetec.premierpulse.utilities.preferences.AppPreferences
import com.zenvetec.premierpulse.utils.AppUtils
import com.zenvetec.premierpulse.view.BaseActivity
import com.zenvetec.premierpulse.view.execution_analysis.adapter.ChannelsAdapter
import com.zenvetec.premierpulse.view.execution_analysis.adapter.ExecutionBranchAnalysisAdapter
import com.zenvetec.premierpulse.view.execution_analysis.adapter.ExecutionBranchCompanyAdapter
import com.zenvetec.premierpulse.view.execution_analysis.adapter.FilterAdapter
import com.zenvetec.premierpulse.view.listener.FilterClickListener
import com.zenvetec.premierpulse.view.listener.IClickListener
import com.zenvetec.premierpulse.view.listener.LabelClickListener
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.net.UnknownHostException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date

import kotlinx.android.synthetic.main.activity_execution_branch_analysis.*
import kotlinx.android.synthetic.main.dialog_employee_type.view.*
import kotlinx.android.synthetic.main.dialog_execution_branch_analysis.view.*
import kotlinx.android.synthetic.main.item_selected.view.*
import kotlinx.android.synthetic.main.popup_filter.view.*

class ExecutionBranchAnalysisActivity : BaseActivity() {
    private lateinit var toolbar: Toolbar
    // Root view inflated in onCreate; every snackbar in this class is anchored to it.
    private lateinit var branchAnalysisView: View
    // Holds one level at a time, so its items are all Region, all Zone, all City or all Branch;
    // the done button and label callbacks branch on the runtime type of these items.
    private lateinit var adapter: ExecutionBranchAnalysisAdapter
    // Fills the companies side panel (ll_companies_view) after a "Get Company" label tap.
    private lateinit var companiesAdapter: ExecutionBranchCompanyAdapter
    // Fills the channels side panel (ll_channels_view) after a channel label request.
    private lateinit var channelAdapter: ChannelsAdapter
    private lateinit var linearLayoutManager: LinearLayoutManager
    private lateinit var companiesLinearLayoutManager: LinearLayoutManager
    private lateinit var channelLinearLayoutManager: LinearLayoutManager
    // Non-null while a picker is showing; openDatePicker opens nothing while it is set, and the
    // pick and cancel callbacks null it again.
    var datePickerDialog: DatePickerDialog? = null
    // Set in onCreateOptionsMenu and made visible only once a level list is shown; touching it
    // earlier throws because it is lateinit.
    private lateinit var settingsMenuItem: MenuItem

    // These hold parsed Date values; both stay null until the first pick, when setSelectedDate
    // defaults them to today.
    private var parsedStartDate: Date? = null
    private var parsedEndDate: Date? = null

    // Number of checked rows in the main list; above zero it shows the selection bar and the done
    // button.
    var count: Int = 0
    // Read by the done button to choose the multi-selection path; public so code holding this
    // activity can set it, while this class resets it to false.
    var isMultiSelect: Boolean = false

    // Retrofit-style service whose calls return Response objects wrapped in RxJava streams.
    var executionBranchAnalysisAPI: ExecutionBranchAnalysisAPI = App.injectExecutionBranchAPI()

    // Read once in onCreate and sent as "bearer <token>" on every request.
    private var token: String = ""
    private var employeeCode: String = ""

    // Dates as "yyyy-MM-dd" text sent to the API; empty until picked, and emptiness blocks the end
    // picker, the done button and the filter refresh.
    private var start_date: String = ""
    private var end_date: String = ""

    // Level type of the list on screen; refreshAnalysisReport takes it from the last crumb to pick
    // which loader to call again.
    private var selectedBreadCrumb: String = ""
    private var selectedMenuOption: String = ""
    // True during breadcrumb or back navigation so the loaders reload without appending another
    // crumb.
    private var isNavigateBack: Boolean = false
    // Set by removeLastItem so onNavigateBack skips trimming a strip that was already shortened.
    private var isLastItem: Boolean = false
    // Set by refreshAnalysisReport so a reload keeps the breadcrumb strip as is; it stays true
    // until an item tap, a multi-selection's done or setAllDataToDefaultState clears it.
    private var isRefreshCall: Boolean = false
    // Set by a top-level card tap; the next done click then loads that level with no parent codes.
    private var isFromMainMenuCall: Boolean = false
    // Turned on by a valid done click and off by navigation; the calendar menu shows btn_refresh
    // only while it is true.
    var isDoneClick: Boolean = false

    // Companies listed in the filter dialog; seeded from preferences and replaced by the filter
    // adapter's items when the filter is confirmed.
    private var companiesList = mutableListOf<GenericCompany>()
    // Selected company codes joined with commas and no spaces, sent with every request; empty
    // means no company filter, and External channel requests refuse to run while it is empty.
    private var commaSeparatedFilterCompanyCodes: String = ""

    // Latest radio choice in the employee-type dialog; it is never reset, so a later dialog reuses
    // it if the radio is left untouched.
    var employeeType: String = ""
    // Type kept after the dialog's yes button; while set, channel label taps skip the dialog and
    // use it.
    var permanentEmployeeType: String = ""
    // True until the yes button stores a type; the no button sets it back to true so the dialog
    // appears next time.
    var isEmployeeTypeDialogEnable: Boolean = true


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val inflater: LayoutInflater = layoutInflater
        @SuppressLint("InflateParams")
        val v: View = inflater.inflate(R.layout.activity_execution_branch_analysis, null)
        // Scales the inflated tree before it is attached, so views are sized by ScalingView and
        // not by raw layout values.
        ScalingView(this).scaleRootView(v)
        setContentView(v)

        branchAnalysisView = v

        toolbar = findViewById(R.id.toolbar)
        toolbar.let { setSupportActionBar(it) }
        supportActionBar?.setDisplayShowTitleEnabled(false)
        val toolbarTitle: TextView = toolbar.findViewById(R.id.toolbar_title)
        toolbarTitle.text = getString(R.string.execution_branch_analysis)

        val imvFilter: ImageView = toolbar.findViewById(R.id.imv_filter)
        imvFilter.visibility = View.VISIBLE

        //Initializing User Preferences
        token = AppPreferences.getString("token", "")!!
        // Both preference reads default to empty text; the token read above fills the header used
        // by every API call.
        employeeCode = AppPreferences.getString("employeeCode", "")!!

        // Three recyclers each need their own LinearLayoutManager, since a layout manager can
        // serve only one RecyclerView.
        linearLayoutManager = LinearLayoutManager(this)
        recycler_view.layoutManager = linearLayoutManager
        // The adapter's callbacks read this adapter field, which is assigned here before any row
        // can be tapped.
        adapter = getAdapter()
        recycler_view.adapter = adapter

        companiesLinearLayoutManager = LinearLayoutManager(this)
        recycler_view_companies.layoutManager = companiesLinearLayoutManager
        companiesAdapter = getCompaniesAdapter()
        recycler_view_companies.adapter = companiesAdapter

        channelLinearLayoutManager = LinearLayoutManager(this)
        recycler_view_channels.layoutManager = channelLinearLayoutManager
        channelAdapter = getChannelsAdapter()
        recycler_view_channels.adapter = channelAdapter

        // Back arrow closes the companies panel if open and otherwise ends the screen; the
        // channels panel has its own close icon.
        toolbar.findViewById<ImageView>(R.id.imv_back).setOnClickListener {
            if (ll_companies_view.visibility == View.VISIBLE) {
                ll_companies_view.visibility = View.GONE
            } else {
                finish()
            }
        }
        imv_close_companies_view.setOnClickListener {
            if (ll_companies_view.visibility == View.VISIBLE) {
                ll_companies_view.visibility = View.GONE
            }
        }
        imv_close_channels_view.setOnClickListener {
            if (ll_channels_view.visibility == View.VISIBLE) {
                ll_channels_view.visibility = View.GONE
            }
        }
        toolbar.findViewById<ImageView>(R.id.imv_filter).setOnClickListener {
            showFilterDialog()
        }
        ll_start_date.setOnClickListener {
            // "S" and "E" tell setSelectedDate which bound the picked date updates.
            openDatePicker("S")
        }

        ll_end_date.setOnClickListener {
            // The end date is only pickable after a start date, since the end check compares
            // against parsedStartDate.
            if (start_date.isNotEmpty()) {
                openDatePicker("E")
            } else {
                showSnackBar(branchAnalysisView, "Please select start date from calendar to proceed")
            }
        }
        btn_goto_menu.setOnClickListener {
            showGoToMenuConfirmationDialog(null, "Menu Confirmation", "Do you want to go to Menu?")
        }
        cardView_region.setOnClickListener {
            handleDashboardMenuUI(getString(R.string.region))
        }
        cardView_zone.setOnClickListener {
            handleDashboardMenuUI(getString(R.string.zone))
        }
        cardView_city.setOnClickListener {
            handleDashboardMenuUI(getString(R.string.city))
        }
        cardView_branch.setOnClickListener {
            handleDashboardMenuUI(getString(R.string.branch))
        }
        // Done validates the range, then either loads the level picked from the menu cards or
        // gathers a multi-selection into the next-level dialog.
        btn_done.setOnClickListener {
            if (start_date.isNotEmpty() && end_date.isNotEmpty()) {
                // Accepts start before or equal to end; Date equality compares the millisecond
                // value, so two picks of the same day pass.
                if (parsedStartDate!!.before(parsedEndDate) || parsedStartDate == parsedEndDate) {
                    isDoneClick = true
                    // From the menu cards the level loads unrestricted: empty codeType and codes
                    // leave every parent filter null or empty, and a fresh crumb is added since
                    // neither flag is set.
                    if (isFromMainMenuCall) {
                        if (selectedMenuOption == getString(R.string.region)) {
                            getRegions(employeeCode, start_date, end_date)
                        } else if (selectedMenuOption == getString(R.string.zone)) {
                            getZones(employeeCode, start_date, end_date, "", "")
                        } else if (selectedMenuOption == getString(R.string.city)) {
                            getCities(employeeCode, start_date, end_date, "", "")
                        } else if (selectedMenuOption == getString(R.string.branch)) {
                            getBranches(employeeCode, start_date, end_date, "", "")
                        }
                        // Cleared so the next done click goes to the multi-selection path instead
                        // of reloading the top level.
                        isFromMainMenuCall = false
                    } else {
                        if (isMultiSelect) {
                            isFromMainMenuCall = false
                            isRefreshCall = false
                            val selectedNames = arrayListOf<String>()
                            // The first row decides the level type; names of checked rows are
                            // gathered and joined, and nothing opens if none are checked. Branch
                            // rows are not matched here.
                            val items = adapter.getItems()
                            when (items[0]) {
                                is Region -> {
                                    // Unchecked cast is sound only because the adapter holds a
                                    // single level type at a time.
                                    for (region in items as MutableList<Region>) {
                                        if (region.isSelected) {
                                            selectedNames.add(region.region)
                                        }
                                    }
                                    if (selectedNames.isNotEmpty()) {
                                        showItemSelectionDialog(
                                            getString(R.string.region),
                                            convertListToCommaSeparatedString(selectedNames)
                                        )
                                    }
                                }
                                is Zone -> {
                                    for (zone in items as MutableList<Zone>) {
                                        if (zone.isSelected) {
                                            selectedNames.add(zone.zone)
                                        }
                                    }
                                    if (selectedNames.isNotEmpty()) {
                                        showItemSelectionDialog(
                                            getString(R.string.zone),
                                            convertListToCommaSeparatedString(selectedNames)
                                        )
                                    }
                                }
                                is City -> {
                                    for (city in items as MutableList<City>) {
                                        if (city.isSelected) {
                                            selectedNames.add(city.city)
                                        }
                                    }
                                    if (selectedNames.isNotEmpty()) {
                                        showItemSelectionDialog(
                                            getString(R.string.city),
                                            convertListToCommaSeparatedString(selectedNames)
                                        )
                                    }

                                }

                            }
                        }
                    }
                } else {
                    // Reopens the date panel so the user can correct the bounds.
                    ll_date_picker_layout.visibility = View.VISIBLE
                    showSnackBar(branchAnalysisView, "Start date should be less than End Date")
                }
            } else {
                ll_date_picker_layout.visibility = View.VISIBLE
                showSnackBar(
                    branchAnalysisView,
                    "Please select start and end date from calendar to proceed"
                )
            }
        }

        // Reloads the current level with the last crumb's codes, e.g. after the dates change.
        btn_refresh.setOnClickListener {
            refreshAnalysisReport()
        }
        tv_select_all.setOnClickListener {
            // Checks every row through the adapter and shows done; the adapter's checkbox callback
            // updates count.
            analysisCardSelectAll()
        }
        imv_unselect.setOnClickListener {
            analysisCardUnSelectAll()
        }
        // Preference companies are copied once at start so the filter dialog has data before any
        // request.
        getCompaniesListForFilter()
    }

    // Joins the names with bare commas, keeping the spaces inside them: ["North East", "West"]
    // becomes "North East,West".
    private fun convertListToCommaSeparatedString(list: List<String>): String {
        return list.joinToString(",")
    }

    // Records the top-level choice for the done button, shows the date panel, and highlights only
    // the chosen card with #679149 background and white text while the other three get the inverse
    // colors.
    private fun handleDashboardMenuUI(menuOption: String) {
        isFromMainMenuCall = true
        selectedMenuOption = menuOption
        ll_date_picker_layout.visibility = View.VISIBLE
        btn_done.visibility = View.VISIBLE
        if (menuOption == getString(R.string.region)) {
            cardView_region.setBackgroundColor(Color.parseColor("#679149"))
            tv_region.setTextColor(Color.parseColor("#FFFFFF"))
            cardView_zone.setBackgroundColor(Color.parseColor("#FFFFFF"))
            tv_zone.setTextColor(Color.parseColor("#679149"))
            cardView_city.setBackgroundColor(Color.parseColor("#FFFFFF"))
            tv_city.setTextColor(Color.parseColor("#679149"))
            cardView_branch.setBackgroundColor(Color.parseColor("#FFFFFF"))
            tv_branch.setTextColor(Color.parseColor("#679149"))
        } else if (menuOption == getString(R.string.zone)) {
            cardView_zone.setBackgroundColor(Color.parseColor("#679149"))
            tv_zone.setTextColor(Color.parseColor("#FFFFFF"))
            cardView_region.setBackgroundColor(Color.parseColor("#FFFFFF"))
            tv_region.setTextColor(Color.parseColor("#679149"))
            cardView_city.setBackgroundColor(Color.parseColor("#FFFFFF"))
            tv_city.setTextColor(Color.parseColor("#679149"))
            cardView_branch.setBackgroundColor(Color.parseColor("#FFFFFF"))
            tv_branch.setTextColor(Color.parseColor("#679149"))
        } else if (menuOption == getString(R.string.city)) {
            cardView_city.setBackgroundColor(Color.parseColor("#679149"))
            tv_city.setTextColor(Color.parseColor("#FFFFFF"))
            cardView_zone.setBackgroundColor(Color.parseColor("#FFFFFF"))
            tv_zone.setTextColor(Color.parseColor("#679149"))
            cardView_region.setBackgroundColor(Color.parseColor("#FFFFFF"))
            tv_region.setTextColor(Color.parseColor("#679149"))
            cardView_branch.setBackgroundColor(Color.parseColor("#FFFFFF"))
            tv_branch.setTextColor(Color.parseColor("#679149"))
        } else if (menuOption == getString(R.string.branch)) {
            cardView_branch.setBackgroundColor(Color.parseColor("#679149"))
            tv_branch.setTextColor(Color.parseColor("#FFFFFF"))
            cardView_city.setBackgroundColor(Color.parseColor("#FFFFFF"))
            tv_city.setTextColor(Color.parseColor("#679149"))
            cardView_zone.setBackgroundColor(Color.parseColor("#FFFFFF"))
            tv_zone.setTextColor(Color.parseColor("#679149"))
            cardView_region.setBackgroundColor(Color.parseColor("#FFFFFF"))
            tv_region.setTextColor(Color.parseColor("#679149"))
        }
    }

    // Returns to the four-card menu: hides the list and crumbs, clears navigation and selection
    // flags, and resets card colors. Dates and the company filter are kept, so the next load
    // reuses them. Runs after the go-to-menu confirmation.
    private fun setAllDataToDefaultState() {
        empty_data_msg.visibility = View.GONE
        recycler_view.visibility = View.GONE
        btn_goto_menu.visibility = View.GONE
        ll_menu.visibility = View.VISIBLE
        horizontal_scroll_view.visibility = View.GONE

        // Requires onCreateOptionsMenu to have run, since settingsMenuItem is lateinit.
        settingsMenuItem.isVisible = false
        selectedBreadCrumb = ""
        isNavigateBack = false
        isLastItem = false
        isRefreshCall = false
        isMultiSelect = false
        isFromMainMenuCall = false
        selectedMenuOption = ""
        // Clearing the strip means the next load starts a new breadcrumb trail from index 0.
        if (ll_horizontal_scroll_view.childCount >= 1) {
            ll_horizontal_scroll_view.removeAllViews()
        }
        count = 0
        // Also resets App.isAllSelected, hides done and the selection bar, and clears
        // isMultiSelect.
        defaultAnalysisSelection()

        cardView_region.setBackgroundColor(Color.parseColor("#FFFFFF"))
        tv_region.setTextColor(Color.parseColor("#679149"))
        cardView_zone.setBackgroundColor(Color.parseColor("#FFFFFF"))
        tv_zone.setTextColor(Color.parseColor("#679149"))
        cardView_city.setBackgroundColor(Color.parseColor("#FFFFFF"))
        tv_city.setTextColor(Color.parseColor("#679149"))
        cardView_branch.setBackgroundColor(Color.parseColor("#FFFFFF"))
        tv_branch.setTextColor(Color.parseColor("#679149"))

        if (ll_companies_view.visibility == View.VISIBLE) {
            ll_companies_view.visibility = View.GONE
        }
        if (ll_channels_view.visibility == View.VISIBLE) {
            ll_channels_view.visibility = View.GONE
        }
    }

    // Copies stored filter companies into companiesList; an empty stored list leaves the current
    // contents as they are.
    private fun getCompaniesListForFilter() {
        val list = AppPreferences.getFilterCompanies()
        if (list.isNotEmpty()) {
            companiesList.clear()
            companiesList.addAll(list as MutableList<GenericCompany>)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu) : Boolean {
        menuInflater.inflate(R.menu.team_hierarchy_menu, menu)
        // Kept so list loads can show the tax-type settings and the reset can hide them.
        settingsMenuItem = menu.findItem(R.id.menu_settings)
        return super.onCreateOptionsMenu(menu)
    }

    // Calendar toggles the date panel with its buttons; the two sub-items switch the tax type
    // shown by the adapters.
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.menu_calendar -> {
                if (ll_date_picker_layout.visibility == View.VISIBLE) {
                    ll_date_picker_layout.visibility = View.GONE
                    btn_refresh.visibility = View.GONE
                    btn_done.visibility = View.GONE
                } else {
                    ll_date_picker_layout.visibility = View.VISIBLE
                    btn_done.visibility = View.VISIBLE
                    // Refresh appears only after a done click has loaded data and the menu cards
                    // are gone; while the menu shows, only done applies.
                    if (isDoneClick && ll_menu.visibility != View.VISIBLE) {
                        btn_refresh.visibility = View.VISIBLE
                    }
                }
                true
            }

            R.id.sub_item_exclusive -> {
                // App.SALES_TAX_TYPE is global and every loader passes it to refreshItems, so
                // later loads also use this type.
                App.SALES_TAX_TYPE = "Exclusive"
                adapter.setSettingsType("Exclusive")
                val companyList = companiesAdapter.getItems()
                // Side-panel adapters are updated only when they already hold items; empty ones
                // get the type on their next refreshItems.
                if(companyList!!.isNotEmpty()) {
                    companiesAdapter.setSettingsType("Exclusive")
                }
                val channelList = channelAdapter.getItems()
                if(channelList!!.isNotEmpty()) {
                    channelAdapter.setSettingsType("Exclusive")
                }
                true
            }

            R.id.sub_item_inclusive -> {
                App.SALES_TAX_TYPE = "Inclusive"
                adapter.setSettingsType("Inclusive")
                val companyList = companiesAdapter.getItems()
                if(companyList!!.isNotEmpty()) {
                    companiesAdapter.setSettingsType("Inclusive")
                }
                val channelList = channelAdapter.getItems()
                if(channelList!!.isNotEmpty()) {
                    channelAdapter.setSettingsType("Inclusive")
                }
                true
            }

            else -> return super.onOptionsItemSelected(item)
        }
    }

    // Parses the picked day, rejects days after today, then stores it as start or end if the order
    // holds. Example: no end picked yet and start set to yesterday: parsedEndDate defaults to
    // today, yesterday is before today, so the start is accepted.
    private fun setSelectedDate(selectedDate: String, dateType: String) {
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
        // Both the pick and today's text are parsed with the same pattern, so comparisons are by
        // calendar day and time of day plays no part.
        val selectedDateInMillis: Date = simpleDateFormat.parse(selectedDate)!!
        // Today's date comes as text from AppUtils.pakistanDateTime, the time in GMT+5,
        // not from the device's default zone.
        val todaysDateInString = AppUtils.getDate(AppUtils.pakistanDateTime)
        val todaysDateInMillis: Date = simpleDateFormat.parse(todaysDateInString)!!
        if (selectedDateInMillis.after(todaysDateInMillis)) {
            showSnackBar(branchAnalysisView, "Date should be less than today Date")
            return
        }
        // With no bound set yet, today stands in, so the first start must not be after today and
        // the first end compares against the chosen start.
        if (parsedStartDate == null) {
            parsedStartDate = todaysDateInMillis
        }
        if (parsedEndDate == null) {
            parsedEndDate = todaysDateInMillis
        }
        when (dateType) {
            "S" -> {
                if (selectedDateInMillis.before(parsedEndDate) || selectedDateInMillis == parsedEndDate) {
                    parsedStartDate = selectedDateInMillis
                    start_date = selectedDate
                    tv_start_date.text = start_date
                } else {
                    showSnackBar(branchAnalysisView, "Start date should be less than End Date")
                }
            }

            "E" -> {
                // End must be on or after the stored start; a rejected pick leaves end_date and
                // its label unchanged.
                if (selectedDateInMillis.after(parsedStartDate) || selectedDateInMillis == parsedStartDate) {
                    parsedEndDate = selectedDateInMillis
                    end_date = selectedDate
                    tv_end_date.text = end_date
                } else {
                    showSnackBar(branchAnalysisView, "Start date should be less than End Date")
                }
            }
        }
    }

    // Opens one picker at a time at the device's current date and turns the pick into zero-padded
    // "yyyy-MM-dd" text for setSelectedDate.
    private fun openDatePicker(dateType: String) {
        if (datePickerDialog == null) {
            val calendar = Calendar.getInstance()
            datePickerDialog = DatePickerDialog.newInstance({_, selectedYear, selectedMonth, selectedDay ->
                    //dayOfMonth in Android is 1 base
                    val day = if(selectedDay < 10) {
                        "0$selectedDay"
                    } else {
                        selectedDay.toString()
                    }
                    // The picker's month is zero-based, so index 8 becomes "09" and index 9
                    // becomes "10"; with day 7 the text ends in "-09-07".
                    val month = if(selectedMonth < 9) {
                        "0${selectedMonth+1}"
                    } else {
                        (selectedMonth+1).toString()
                    }
                    setSelectedDate("$selectedYear-$month-$day", dateType)
                    // Cleared on pick as well as on cancel so the next tap can open a new picker.
                    datePickerDialog = null
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
            datePickerDialog!!.setOnCancelListener {
                datePickerDialog = null
            }
            // autoDismiss(true) closes the picker as soon as a day is chosen, with no separate
            // confirm step.
            datePickerDialog!!.autoDismiss(true)
            datePickerDialog!!.show(fragmentManager, "Datepickerdialog")
        }
    }

    // Builds the main-list adapter: a row tap opens the next-level dialog for that item, checkbox
    // changes drive count and the selection bar, and label taps load companies or channels for the
    // item.
    private fun getAdapter(): ExecutionBranchAnalysisAdapter {

        return ExecutionBranchAnalysisAdapter(arrayListOf(), this, object : IClickListener {
            override fun onItemClick(pos: Int, view: View) {
                // A plain tap is fresh navigation, so all three flags are cleared and the
                // following load appends a crumb.
                isNavigateBack = false
                isRefreshCall = false
                isFromMainMenuCall = false
                val obj = adapter.getItemAt(pos)
                // The item's own name is passed as the code string, so the next level is filtered
                // to this one parent.
                when (obj) {
                    is Region -> {
                        showItemSelectionDialog(
                            getString(R.string.region),
                            obj.region
                        )
                    }

                    is Zone -> {
                        showItemSelectionDialog(
                            getString(R.string.zone),
                            obj.zone
                        )
                    }

                    is City -> {
                        showItemSelectionDialog(
                            getString(R.string.city),
                            obj.city
                        )
                    }
                }
            }

            override fun onCheckBoxClick(isChecked: Boolean, pCount: Int) {
                isNavigateBack = false
                when {
                    // A non-negative pCount replaces count (bulk select or unselect); otherwise it
                    // is -1 and count moves by one. Example: count 2, two unchecks bring it to 0,
                    // which hides the bar and done.
                    pCount > -1 -> count = pCount
                    isChecked -> count += 1
                    else -> {
                        count -= 1
                        // Any single uncheck means not everything is selected, so the shared flag
                        // drops to false.
                        App.isAllSelected = false
                    }
                }
                if (count > 0) {
                    rl_analysis_selection_view.visibility = View.VISIBLE
                    btn_done.visibility = View.VISIBLE
                } else {
                    rl_analysis_selection_view.visibility = View.GONE
                    btn_done.visibility = View.GONE
                }
            }

        }, object : LabelClickListener {
            // "Get Company" loads companies for the row with exactly one of region, zone, city or
            // branchCode set; any other label loads channels, asking for an employee type unless
            // one was kept.
            override fun onItemLabelClick(pos: Int, view: View, labelType: String) {
                val obj = adapter.getItemAt(pos)
                when (obj) {
                    is Region -> {
                        if (labelType == "Get Company") {
                            getCompanies(employeeCode, start_date, end_date,obj.region,null,null,null)
                        } else {
                            if(isEmployeeTypeDialogEnable) {
                                showEmployeeTypeDialog(getString(R.string.region),obj.region)
                            } else {
                                 // isEmployeeTypeDialogEnable is false only after the yes button
                                 // stored a type, so this branch normally has one; External still
                                 // needs a company filter first.
                                 if(permanentEmployeeType.isNotEmpty()) {
                                     if(permanentEmployeeType == "External") {
                                         if(commaSeparatedFilterCompanyCodes.isNotEmpty()) {
                                             getChannels(employeeCode, start_date, end_date, obj.region, null, null, null, permanentEmployeeType)
                                         } else {
                                             showSnackBar(branchAnalysisView,"Please select company from filter to proceed")
                                         }
                                     } else {
                                         getChannels(employeeCode, start_date, end_date, obj.region, null, null, null, permanentEmployeeType)
                                     }
                                 }
                            }
                        }
                    }

                    is Zone -> {
                        if (labelType == "Get Company") {
                            getCompanies(employeeCode, start_date, end_date,null,obj.zone,null,null)
                        } else {
                            if(isEmployeeTypeDialogEnable) {
                                showEmployeeTypeDialog(getString(R.string.zone),obj.zone)
                            } else {
                                if(permanentEmployeeType.isNotEmpty()) {
                                    if(permanentEmployeeType == "External") {
                                        if(commaSeparatedFilterCompanyCodes.isNotEmpty()) {
                                            getChannels(employeeCode, start_date, end_date, null, obj.zone, null, null, permanentEmployeeType)
                                        } else {
                                            showSnackBar(branchAnalysisView,"Please select company from filter to proceed")
                                        }
                                    } else {
                                        getChannels(employeeCode, start_date, end_date, null, obj.zone, null, null, permanentEmployeeType)
                                    }
                                }
                            }
                        }
                    }

                    is City -> {
                        if (labelType == "Get Company") {
                            getCompanies(employeeCode, start_date, end_date,null,null,obj.city,null)
                        } else {
                            if(isEmployeeTypeDialogEnable) {
                                showEmployeeTypeDialog(getString(R.string.city),obj.city)
                            } else {
                                if(permanentEmployeeType.isNotEmpty()) {
                                    if(permanentEmployeeType == "External") {
                                        if(commaSeparatedFilterCompanyCodes.isNotEmpty()) {
                                            getChannels(employeeCode, start_date, end_date, null, null, obj.city, null, permanentEmployeeType)
                                        } else {
                                            showSnackBar(branchAnalysisView,"Please select company from filter to proceed")
                                        }
                                    } else {
                                        getChannels(employeeCode, start_date, end_date, null, null, obj.city, null, permanentEmployeeType)
                                    }
                                }
                            }
                        }
                    }

                    is Branch -> {
                        if (labelType == "Get Company") {
                            // Branch rows pass their branchCode as text, since the API takes codes
                            // as strings.
                            getCompanies(employeeCode, start_date, end_date,null,null,null, "${obj.branchCode}")
                        } else {
                            if(isEmployeeTypeDialogEnable) {
                                showEmployeeTypeDialog(getString(R.string.branch),"${obj.branchCode}")
                            } else {
                                if(permanentEmployeeType.isNotEmpty()) {
                                    if(permanentEmployeeType == "External") {
                                        if(commaSeparatedFilterCompanyCodes.isNotEmpty()) {
                                            getChannels(employeeCode, start_date, end_date, null, null, null, "${obj.branchCode}", permanentEmployeeType)
                                        } else {
                                            showSnackBar(branchAnalysisView,"Please select company from filter to proceed")
                                        }
                                    } else {
                                        getChannels(employeeCode, start_date, end_date, null, null, null, "${obj.branchCode}", permanentEmployeeType)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        })
    }
    // Asks for an employee type, then loads channels for the tapped card. Yes keeps the type and
    // skips this dialog next time; no uses it just for this request and re-enables the dialog. The
    // dialog is not cancelable, and with no type chosen both buttons leave it open with a
    // snackbar.
    private fun showEmployeeTypeDialog(clickCardType: String,clickCardTypeValue: String) {
        @SuppressLint("InflateParams")
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_employee_type, null)

        val mBuilder = AlertDialog.Builder(this)
            .setView(view)
            .setCancelable(false)
        val mAlertDialog = mBuilder.show()
        val radioGroup : RadioGroup = view.employeeTypeRadioGroup
        // Only the two radio ids change employeeType; it keeps its earlier value otherwise.
        radioGroup.setOnCheckedChangeListener { _, checkedId ->
            when(checkedId) {
                R.id.radioBtnExternal -> {
                    employeeType = "External"
                }
                R.id.radioBtnInternal -> {
                    employeeType = "Internal"
                }
            }
        }

        view.btn_dialog_yes.setOnClickListener {
            if(employeeType.isNotEmpty()) {
                permanentEmployeeType = employeeType
                when(permanentEmployeeType) {
                    "External" -> {
                        // The type is kept and the dialog is closed even when the missing company
                        // filter stops the request.
                        isEmployeeTypeDialogEnable = false
                        if (commaSeparatedFilterCompanyCodes.isNotEmpty()) {
                            callGetChannelsAPI(clickCardType,clickCardTypeValue,employeeType)
                        } else {
                            showSnackBar(branchAnalysisView, "Please select company from filter to proceed")
                        }
                    }
                    else -> {
                        isEmployeeTypeDialogEnable = false
                        callGetChannelsAPI(clickCardType,clickCardTypeValue, employeeType)
                    }
                }
                mAlertDialog.dismiss()
            } else {
                showSnackBar(branchAnalysisView,"Please select employee type to proceed")
            }
        }

        view.btn_dialog_no.setOnClickListener {
            if(employeeType.isNotEmpty()) {
                permanentEmployeeType = ""
                isEmployeeTypeDialogEnable = true
                when(employeeType) {
                    "External" -> {
                        if (commaSeparatedFilterCompanyCodes.isNotEmpty()) {
                            callGetChannelsAPI(clickCardType,clickCardTypeValue,employeeType)
                        } else {
                            showSnackBar(branchAnalysisView, "Please select company from filter to proceed")
                        }
                    }
                    else -> {
                        callGetChannelsAPI(clickCardType,clickCardTypeValue, employeeType)
                    }
                }
                mAlertDialog.dismiss()
            } else {
                showSnackBar(branchAnalysisView,"Please select employee type to proceed")
            }
        }
    }

    // Maps the card type to the matching argument slot of getChannels, leaving the other three
    // null; an unknown type sends nothing.
    private fun callGetChannelsAPI(clickCardType: String,clickCardTypeValue: String,employeeType: String) {
        if (clickCardType == getString(R.string.region)) {
            getChannels(employeeCode, start_date, end_date, clickCardTypeValue, null, null, null, employeeType)
        } else if (clickCardType == getString(R.string.zone)) {
            getChannels(employeeCode, start_date, end_date, null, clickCardTypeValue, null, null, employeeType)
        } else if (clickCardType == getString(R.string.city)) {
            getChannels(employeeCode, start_date, end_date, null, null, clickCardTypeValue, null, employeeType)
        } else if (clickCardType == getString(R.string.branch)) {
            getChannels(employeeCode, start_date, end_date, null, null, null, clickCardTypeValue, employeeType)
        }
    }
    // Loads companies for one hierarchy item on the io scheduler and shows them on the main thread
    // in the companies panel, hiding the channels panel. A 401 sends the user to login, other HTTP
    // errors show the parsed message, and network failures show a connection or retry message.
    private fun getCompanies(empCode: String, startDate: String, endDate: String, region: String?, zone: String?, city: String?,branchCode: String?) {
        showProgressDialog(null, "Loading", getString(R.string.loading_company_analysis))

        val disposable: Disposable = executionBranchAnalysisAPI.getCompanies("bearer $token", empCode, startDate, endDate,commaSeparatedFilterCompanyCodes,region,zone,city,branchCode)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                if (response.isSuccessful) {
                    hideProgressDialog()
                    val companiesList = response.body()
                    ll_companies_view.visibility = View.VISIBLE
                    ll_channels_view.visibility = View.GONE
                    if(companiesList != null) {
                        // A null body leaves the panel visible with its previous items.
                        companiesAdapter.refreshItems(companiesList, App.SALES_TAX_TYPE)
                        companiesAdapter.notifyDataSetChanged()
                    }
                } else {
                    var errorMessage: String
                    if (response.code() == 401) {
                        hideProgressDialog()
                        AppUtils.moveToLoginActivity(this)
                    } else {
                        errorMessage = ErrorUtils.parseError(response).message()!!
                        hideProgressDialog(getString(R.string.loading_company_analysis), errorMessage, false,
                            SweetAlertDialog.ERROR_TYPE
                        )
                    }
                }
            }, { e ->
                if (e is UnknownHostException) {
                    hideProgressDialog(
                        "Error",
                        getString(R.string.please_connect_with_internet),
                        false,
                        SweetAlertDialog.ERROR_TYPE
                    )
                } else {
                    hideProgressDialog(
                        "Error",
                        getString(R.string.please_try_later),
                        false,
                        SweetAlertDialog.ERROR_TYPE
                    )
                }
            })
        // The disposable goes to BaseActivity's subscribe.
        subscribe(disposable)
    }
    // Company rows need no click handling, so both callbacks are empty.
    private fun getCompaniesAdapter(): ExecutionBranchCompanyAdapter {
        return ExecutionBranchCompanyAdapter(arrayListOf(), this, object : IClickListener {
            override fun onItemClick(pos: Int, view: View) {
            }

            override fun onCheckBoxClick(isChecked: Boolean, pCount: Int) {
            }
        })
    }

    // Loads all regions for the date range and company filter. Both callbacks first reset
    // selection state, because a new list invalidates any checked rows. Errors follow the same
    // 401, parsed-message and network paths as getCompanies, and HTTP errors also show the message
    // in place of the list.
    private fun getRegions(empCode: String, startDate: String, endDate: String) {
        showProgressDialog(null, "Loading", getString(R.string.loading_regions))

        val disposable: Disposable = executionBranchAnalysisAPI.getRegions("bearer $token", empCode, startDate, endDate,commaSeparatedFilterCompanyCodes)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                defaultAnalysisSelection()
                if (response.isSuccessful) {
                    hideProgressDialog()
                    val regionList = response.body()
                    // A new crumb is added only for fresh navigation; back or refresh reloads
                    // reuse the existing strip.
                    if (!isNavigateBack && !isRefreshCall) {
                        onStartViewCreation()
                        // The region crumb stores no parent codes, so reloading it always fetches
                        // every region.
                        createBreadCrumbItem(getString(R.string.region), "", "")
                    }
                    onServerResponse(regionList!!)
                } else {
                    var errorMessage: String
                    if (response.code() == 401) {
                        hideProgressDialog()
                        AppUtils.moveToLoginActivity(this)
                    } else {
                        defaultAnalysisSelection()
                        errorMessage = ErrorUtils.parseError(response).message()!!
                        onErrorResponse(errorMessage)
                        hideProgressDialog(getString(R.string.loading_regions), errorMessage, false,
                            SweetAlertDialog.ERROR_TYPE
                        )
                    }
                }
            }, { e ->
                defaultAnalysisSelection()
                if (e is UnknownHostException) {
                    hideProgressDialog(
                        "Error",
                        getString(R.string.please_connect_with_internet),
                        false,
                        SweetAlertDialog.ERROR_TYPE
                    )
                } else {
                    hideProgressDialog(
                        "Error",
                        getString(R.string.please_try_later),
                        false,
                        SweetAlertDialog.ERROR_TYPE
                    )
                }
            })
        subscribe(disposable)
    }

    // Only stringOfCodes reaches the API; codeType is kept in the crumb so later reloads know what
    // kind of codes they were.
    private fun getZones(empCode: String, startDate: String, endDate: String, codeType: String, stringOfCodes: String) {
        showProgressDialog(null, "Loading", getString(R.string.loading_zones))

        val disposable: Disposable = executionBranchAnalysisAPI.getZones("bearer $token", empCode, startDate, endDate,commaSeparatedFilterCompanyCodes,stringOfCodes)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                defaultAnalysisSelection()
                if (response.isSuccessful) {
                    hideProgressDialog()
                    val zoneList = response.body()
                    if (!isNavigateBack && !isRefreshCall) {
                        onStartViewCreation()
                        createBreadCrumbItem(getString(R.string.zone), codeType, stringOfCodes)
                    }
                    onServerResponse(zoneList!!)
                } else {
                    var errorMessage: String
                    if (response.code() == 401) {
                        hideProgressDialog()
                        AppUtils.moveToLoginActivity(this)
                    } else {
                        defaultAnalysisSelection()
                        errorMessage = ErrorUtils.parseError(response).message()!!
                        onErrorResponse(errorMessage)
                        hideProgressDialog(getString(R.string.loading_zones), errorMessage, false,
                            SweetAlertDialog.ERROR_TYPE
                        )
                    }
                }
            }, { e ->
                defaultAnalysisSelection()
                if (e is UnknownHostException) {
                    hideProgressDialog(
                        "Error",
                        getString(R.string.please_connect_with_internet),
                        false,
                        SweetAlertDialog.ERROR_TYPE
                    )
                } else {
                    hideProgressDialog(
                        "Error",
                        getString(R.string.please_try_later),
                        false,
                        SweetAlertDialog.ERROR_TYPE
                    )
                }
            })
        subscribe(disposable)
    }
    // codeType decides which query slot carries the codes. Example: codeType Zone with "Z1,Z2"
    // sends zoneCodes "Z1,Z2" and regionCodes null; an empty codeType sends both null.
    private fun getCities(empCode: String, startDate: String, endDate: String, codeType: String, stringOfCodes: String) {
        var regionCodes: String? = null
        var zoneCodes: String? = null
         if (codeType == getString(R.string.region)) {
            regionCodes = stringOfCodes
        } else if (codeType == getString(R.string.zone)) {
            zoneCodes = stringOfCodes
        }
        showProgressDialog(null, "Loading", getString(R.string.loading_cities))

        val disposable: Disposable = executionBranchAnalysisAPI.getCities("bearer $token", empCode, startDate, endDate,commaSeparatedFilterCompanyCodes,regionCodes,zoneCodes)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                defaultAnalysisSelection()
                if (response.isSuccessful) {
                    hideProgressDialog()
                    val cityList = response.body()
                    if (!isNavigateBack && !isRefreshCall) {
                        onStartViewCreation()
                        createBreadCrumbItem(getString(R.string.city), codeType, stringOfCodes)
                    }
                    onServerResponse(cityList!!)
                } else {
                    var errorMessage: String
                    if (response.code() == 401) {
                        hideProgressDialog()
                        AppUtils.moveToLoginActivity(this)
                    } else {
                        defaultAnalysisSelection()
                        errorMessage = ErrorUtils.parseError(response).message()!!
                        onErrorResponse(errorMessage)
                        hideProgressDialog(getString(R.string.loading_cities), errorMessage, false,
                            SweetAlertDialog.ERROR_TYPE
                        )
                    }
                }
            }, { e ->
                defaultAnalysisSelection()
                if (e is UnknownHostException) {
                    hideProgressDialog(
                        "Error",
                        getString(R.string.please_connect_with_internet),
                        false,
                        SweetAlertDialog.ERROR_TYPE
                    )
                } else {
                    hideProgressDialog(
                        "Error",
                        getString(R.string.please_try_later),
                        false,
                        SweetAlertDialog.ERROR_TYPE
                    )
                }
            })
        subscribe(disposable)
    }
    // Same slot mapping as getCities with a third, city, slot; an empty codeType from the menu
    // leaves all three null for an unfiltered load.
    private fun getBranches(empCode: String, startDate: String, endDate: String, codeType: String, stringOfCodes: String) {
        var regionCodes: String? = null
        var zoneCodes: String? = null
        var cityCodes: String? = null
        if (codeType == getString(R.string.region)) {
            regionCodes = stringOfCodes
        } else if (codeType == getString(R.string.zone)) {
            zoneCodes = stringOfCodes
        } else if (codeType == getString(R.string.city)) {
            cityCodes = stringOfCodes
        }
        showProgressDialog(null, "Loading", getString(R.string.loading_branches))

        val disposable: Disposable = executionBranchAnalysisAPI.getBranches("bearer $token", empCode, startDate, endDate,commaSeparatedFilterCompanyCodes,regionCodes,zoneCodes,cityCodes)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                defaultAnalysisSelection()
                if (response.isSuccessful) {
                    hideProgressDialog()
                    val branchList = response.body()
                    if (!isNavigateBack && !isRefreshCall) {
                        onStartViewCreation()
                        createBreadCrumbItem(getString(R.string.branch), codeType, stringOfCodes)
                    }
                    onServerResponse(branchList!!)
                } else {
                    var errorMessage: String
                    if (response.code() == 401) {
                        hideProgressDialog()
                        AppUtils.moveToLoginActivity(this)
                    } else {
                        defaultAnalysisSelection()
                        errorMessage = ErrorUtils.parseError(response).message()!!
                        onErrorResponse(errorMessage)
                        hideProgressDialog(getString(R.string.loading_branches), errorMessage, false,
                            SweetAlertDialog.ERROR_TYPE
                        )
                    }
                }
            }, { e ->
                defaultAnalysisSelection()
                if (e is UnknownHostException) {
                    hideProgressDialog(
                        "Error",
                        getString(R.string.please_connect_with_internet),
                        false,
                        SweetAlertDialog.ERROR_TYPE
                    )
                } else {
                    hideProgressDialog(
                        "Error",
                        getString(R.string.please_try_later),
                        false,
                        SweetAlertDialog.ERROR_TYPE
                    )
                }
            })
        subscribe(disposable)
    }

    // A non-empty list replaces the adapter contents and hides the menu, date panel and action
    // buttons; an empty list only swaps the recycler for the empty message and leaves the rest as
    // it was.
    private fun onServerResponse(responseList: List<Any>) {
        if (responseList.isNotEmpty()) {
            recycler_view.visibility = View.VISIBLE
            empty_data_msg.visibility = View.GONE
            // The current global tax type goes with the items so rows render in that mode.
            adapter.refreshItems(responseList, App.SALES_TAX_TYPE)
            adapter.notifyDataSetChanged()
            ll_date_picker_layout.visibility = View.GONE
            btn_done.visibility = View.GONE
            btn_refresh.visibility = View.GONE
            ll_menu.visibility = View.GONE
        } else {
            recycler_view.visibility = View.GONE
            empty_data_msg.visibility = View.VISIBLE
        }
    }

    // An empty message hides the list without showing the empty-data text.
    private fun onErrorResponse(errorMessage: String) {
        recycler_view.visibility = View.GONE
        if (errorMessage.isNotEmpty()) {
            empty_data_msg.visibility = View.VISIBLE
            empty_data_msg.text = errorMessage
        }
    }

    // Switches to the list view for a freshly navigated level: shows settings, list, go-to-menu
    // and crumb strip, and resets the checked count.
    private fun onStartViewCreation() {
        toolbar.findViewById<ImageView>(R.id.imv_share).visibility = View.GONE
        settingsMenuItem.isVisible = true
        recycler_view.visibility = View.VISIBLE
        btn_goto_menu.visibility = View.VISIBLE
        horizontal_scroll_view.visibility = View.VISIBLE
        empty_data_msg.visibility = View.GONE
        tv_msg_select_date.visibility = View.GONE
        count = 0
        defaultAnalysisSelection()
    }

    // Appends a crumb made of a label and, except for Branch (the deepest level), a forward arrow.
    // Its tag keeps the position, level type and parent codes for reloading. Example: loading
    // zones from region "North" stores Zone, codeType Region and codes "North".
    private fun createBreadCrumbItem(itemType: String, codeType: String, stringOfCodes: String) {
        val linearLayout = LinearLayout(this)
        linearLayout.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )
        linearLayout.orientation = LinearLayout.HORIZONTAL

        val textView = TextView(this)
        val textParam: LinearLayout.LayoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        textView.layoutParams = textParam
        textView.setPadding(16, 16, 16, 16)
        textView.textSize = 16f
        textView.setTextColor(Color.WHITE)
        textView.text = itemType
        // Keeps selectedBreadCrumb in step with the newest crumb so a refresh reloads this level.
        selectedBreadCrumb = itemType
        linearLayout.addView(textView)

        if (itemType != getString(R.string.branch)) {
            val imageView = ImageView(this)
            val imageParam: LinearLayout.LayoutParams = LinearLayout.LayoutParams(30, ViewGroup.LayoutParams.MATCH_PARENT)
            imageView.layoutParams = imageParam
            imageView.setPadding(0, 12, 0, 12)
            imageView.setImageResource(R.drawable.ic_forward_arrow)
            linearLayout.addView(imageView)
        }
        ll_horizontal_scroll_view.addView(linearLayout)

        // The stored index equals the crumb's position in the strip, which removeItem relies on to
        // cut everything after it.
        val currentViewIndex = ll_horizontal_scroll_view.indexOfChild(linearLayout)
        var tagCodeType = ""
        var tagStringOfCodes = ""
        // Codes are kept only when both parts are present; top-level loads store empty values and
        // reload unfiltered.
        if (codeType.isNotEmpty() && stringOfCodes.isNotEmpty()) {
            tagCodeType = codeType
            tagStringOfCodes = stringOfCodes
        }
        linearLayout.tag = BreadCrumbItem(currentViewIndex, itemType, tagCodeType, tagStringOfCodes)
        // Posted because the new child is not yet laid out, so scrolling now would not reach it.
        horizontal_scroll_view.post {
            horizontal_scroll_view.fullScroll(View.FOCUS_RIGHT)
        }
        linearLayout.setOnClickListener { v ->
            isLastItem = false
            onNavigateBack(v)
        }
    }

    // Reloads the level of a tapped crumb with its stored codes, without adding a crumb. Example:
    // strip [Region, Zone, City], tap Zone at position 1, removeItem(1) drops City and getZones
    // reloads with Zone's codes. The when covers Region, Zone and City crumbs.
    private fun onNavigateBack(view: View) {
        isNavigateBack = true
        isDoneClick = false
        btn_refresh.visibility = View.GONE
        defaultAnalysisSelection()
        count = 0
        val breadCrumbItem: BreadCrumbItem = view.tag as BreadCrumbItem
        val viewPosition: Int = breadCrumbItem.viewPosition
        if (!isLastItem) {
            removeItem(viewPosition)
        }
        val breadCrumbItemType: String = breadCrumbItem.breadCrumbItemType
        when {
            breadCrumbItemType == getString(R.string.region) -> {
                selectedBreadCrumb = getString(R.string.region)
                getRegions(employeeCode, start_date, end_date)
            }

            breadCrumbItemType == getString(R.string.zone) -> {
                selectedBreadCrumb = getString(R.string.zone)
                getZones(employeeCode, start_date, end_date, breadCrumbItem.breadCrumbItemTagCodeType,breadCrumbItem.breadCrumbItemCode)
            }

            breadCrumbItemType == getString(R.string.city) -> {
                selectedBreadCrumb = getString(R.string.city)
                getCities(employeeCode, start_date, end_date, breadCrumbItem.breadCrumbItemTagCodeType,breadCrumbItem.breadCrumbItemCode)
            }
        }
    }

    // With two or more crumbs, drops the last and reloads the one before it; otherwise leaves the
    // screen. Example: [Region, Zone] becomes [Region] and regions reload.
    override fun onBackPressed() {
        isDoneClick = false
        btn_refresh.visibility = View.GONE
        if (ll_horizontal_scroll_view.childCount > 1) {
            val lastButton: View =
                ll_horizontal_scroll_view.getChildAt(ll_horizontal_scroll_view.childCount - 2)
            removeLastItem()
            onNavigateBack(lastButton)
        } else {
            super.onBackPressed()
        }
    }

    // Emptying the strip drops the crumb views and the click listeners attached to them.
    override fun onDestroy() {
        super.onDestroy()
        if (ll_horizontal_scroll_view.childCount >= 1) {
            ll_horizontal_scroll_view.removeAllViews()
        }

    }
    // Removes every crumb after position. Index start is removed repeatedly because the children
    // shift left. Example: four children, position 1: the loop runs for i = 2 and 3, removing
    // index 2 twice and leaving two. Nothing happens for the last position or a single crumb.
    private fun removeItem(position: Int) {
        if (ll_horizontal_scroll_view.childCount > 1) {
            if (position != ll_horizontal_scroll_view.childCount - 1) {
                if (position < ll_horizontal_scroll_view.childCount) {
                    val start = position + 1
                    for (i in start until ll_horizontal_scroll_view.childCount) {
                        ll_horizontal_scroll_view.removeViewAt(start)
                    }
                }
            }
        }
    }

    // Flags the trim so onNavigateBack does not cut the strip again.
    private fun removeLastItem() {
        isLastItem = true
        ll_horizontal_scroll_view.removeViewAt(ll_horizontal_scroll_view.childCount - 1)
    }

    // Resets multi-selection: sets the shared App.isAllSelected to true, hides done and the
    // selection bar, and clears isMultiSelect.
    private fun defaultAnalysisSelection() {
        App.isAllSelected = true
        btn_done.visibility = View.GONE
        rl_analysis_selection_view.visibility = View.GONE
        isMultiSelect = false
    }

    private fun analysisCardSelectAll() {
        adapter.selectAllItems()
        btn_done.visibility = View.VISIBLE
    }

    private fun analysisCardUnSelectAll() {
        adapter.unSelectAllItems()
        btn_done.visibility = View.GONE
        isMultiSelect = false
    }

    // Offers only levels deeper than the clicked one and loads the chosen level filtered by the
    // clicked names. Example: a City click hides region, zone and city, leaving branch. For Branch
    // all four are hidden, so only cancel remains. selectedType is local to this dialog.
    fun showItemSelectionDialog(clickCardType: String, clickedCardStringOfCodes: String) {
        @SuppressLint("InflateParams")
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_execution_branch_analysis, null)
        val builder =  android.app.AlertDialog.Builder(this)
        val alertDialog: android.app.AlertDialog = builder.setView(view).show()
        alertDialog.setCancelable(false)
        var selectedType = ""
        if (clickCardType == getString(R.string.region)) {
            view.tv_region.visibility = View.GONE
        } else if (clickCardType == getString(R.string.zone)) {
            view.tv_region.visibility = View.GONE
            view.tv_zone.visibility = View.GONE
        } else if (clickCardType == getString(R.string.city)) {
            view.tv_region.visibility = View.GONE
            view.tv_zone.visibility = View.GONE
            view.tv_city.visibility = View.GONE
        } else if (clickCardType == getString(R.string.branch)) {
            view.tv_region.visibility = View.GONE
            view.tv_zone.visibility = View.GONE
            view.tv_city.visibility = View.GONE
            view.tv_branch.visibility = View.GONE
        }
        view.tv_region.setOnClickListener {
            view.tv_region.setTextColor(Color.parseColor("#FFFFFF"))
            view.tv_region.setBackgroundColor(Color.parseColor("#679149"))
            view.tv_zone.setTextColor(Color.parseColor("#679149"))
            view.tv_zone.setBackgroundColor(Color.TRANSPARENT)
            view.tv_city.setTextColor(Color.parseColor("#679149"))
            view.tv_city.setBackgroundColor(Color.TRANSPARENT)
            view.tv_branch.setTextColor(Color.parseColor("#679149"))
            view.tv_branch.setBackgroundColor(Color.TRANSPARENT)
            selectedType = getString(R.string.region)
        }
        view.tv_zone.setOnClickListener {
            view.tv_zone.setTextColor(Color.parseColor("#FFFFFF"))
            view.tv_zone.setBackgroundColor(Color.parseColor("#679149"))
            view.tv_region.setTextColor(Color.parseColor("#679149"))
            view.tv_region.setBackgroundColor(Color.TRANSPARENT)
            view.tv_city.setTextColor(Color.parseColor("#679149"))
            view.tv_city.setBackgroundColor(Color.TRANSPARENT)
            view.tv_branch.setTextColor(Color.parseColor("#679149"))
            view.tv_branch.setBackgroundColor(Color.TRANSPARENT)
            selectedType = getString(R.string.zone)
        }
        view.tv_city.setOnClickListener {
            view.tv_city.setTextColor(Color.parseColor("#FFFFFF"))
            view.tv_city.setBackgroundColor(Color.parseColor("#679149"))
            view.tv_region.setTextColor(Color.parseColor("#679149"))
            view.tv_region.setBackgroundColor(Color.TRANSPARENT)
            view.tv_zone.setTextColor(Color.parseColor("#679149"))
            view.tv_zone.setBackgroundColor(Color.TRANSPARENT)
            view.tv_branch.setTextColor(Color.parseColor("#679149"))
            view.tv_branch.setBackgroundColor(Color.TRANSPARENT)
            selectedType = getString(R.string.city)
        }
        view.tv_branch.setOnClickListener {
            view.tv_branch.setTextColor(Color.parseColor("#FFFFFF"))
            view.tv_branch.setBackgroundColor(Color.parseColor("#679149"))
            view.tv_region.setTextColor(Color.parseColor("#679149"))
            view.tv_region.setBackgroundColor(Color.TRANSPARENT)
            view.tv_zone.setTextColor(Color.parseColor("#679149"))
            view.tv_zone.setBackgroundColor(Color.TRANSPARENT)
            view.tv_city.setTextColor(Color.parseColor("#679149"))
            view.tv_city.setBackgroundColor(Color.TRANSPARENT)
            selectedType = getString(R.string.branch)
        }

        view.btn_dialog_done.setOnClickListener {
            if(selectedType.isEmpty()) {
                showSnackBar(branchAnalysisView,"Please select any option to continue")
            } else {
                // Set before the request; a refresh takes the level from the last crumb instead,
                // so a failed load is refreshed at the level still shown.
                selectedBreadCrumb = selectedType
                if(selectedBreadCrumb == getString(R.string.region)) {
                    getRegions(employeeCode, start_date, end_date)
                } else if(selectedBreadCrumb == getString(R.string.zone)) {
                    // The clicked level becomes codeType, so getCities and getBranches put the
                    // names in the matching query slot.
                    getZones(employeeCode, start_date, end_date, clickCardType, clickedCardStringOfCodes)
                } else if(selectedBreadCrumb == getString(R.string.city)) {
                    getCities(employeeCode, start_date, end_date, clickCardType, clickedCardStringOfCodes)
                } else if (selectedBreadCrumb == getString(R.string.branch)) {
                    getBranches(employeeCode, start_date, end_date, clickCardType, clickedCardStringOfCodes)
                }
                alertDialog.dismiss()
            }
        }
        view.btn_dialog_cancel.setOnClickListener {
            alertDialog.dismiss()
        }
    }

    // Joins the codes of checked companies without spaces. Example: codes 12 and 40 give "12,40";
    // none checked gives an empty string, which means no filter.
    private fun getStringOfSelectedCompanies(list: List<GenericCompany>) :String {
        val selectedCompanies = arrayListOf<Int>()
        if(list.isNotEmpty()) {
            for (company in list) {
                if(company.isSelected) {
                    selectedCompanies.add(company.companyCode)
                }
            }
        }
        return if (selectedCompanies.isNotEmpty()) {
            selectedCompanies.joinToString().replace("\\s".toRegex(), "")
        } else {
            ""
        }
    }

    // Recreated each time the filter dialog opens; callbacks read it through !! because the
    // listener is built before the assignment completes.
    private var filterAdapter: FilterAdapter? = null
    private lateinit var filterLinearLayoutManager: LinearLayoutManager
    // Outlives the dialog, so reopening the filter rebuilds the chip row from it.
    private var selectedCompaniesList = mutableListOf<GenericCompany>()

    // Filter dialog: checkbox toggles add or remove chips, search narrows the list, clear-all
    // unchecks everything, and done saves the selection as company codes and refreshes the current
    // level when the dates are valid.
    private fun showFilterDialog() {
        @SuppressLint("InflateParams")
        val mDialogView = LayoutInflater.from(this).inflate(R.layout.popup_filter, null)
        //AlertDialogBuilder
        val mBuilder =  AlertDialog.Builder(this)
            .setView(mDialogView)
            .setCancelable(false)
        //show dialog
        val  mAlertDialog = mBuilder.show()

        filterLinearLayoutManager = LinearLayoutManager(this)
        mDialogView.filter_recycler_view.layoutManager = filterLinearLayoutManager
        // The dialog adapter is built over companiesList, so checks made here change the same
        // GenericCompany objects.
        filterAdapter = FilterAdapter(companiesList as ArrayList<GenericCompany>,this,object :FilterClickListener {
            override fun onCheckBoxClick(isChecked: Boolean, position: Int) {
                val model  = filterAdapter!!.getItemAt(position)
                if(model.isSelected) {
                    selectedCompaniesList.add(model)
                    inflateSelectedCompaniesView(mDialogView,model)
                } else {
                    selectedCompaniesList.remove(model)
                    removeSelectedCompanyView(mDialogView,model)
                }
            }
        })
        mDialogView.filter_recycler_view.adapter = filterAdapter
        mDialogView.tv_popup_title.text = "Filter Companies"
        mDialogView.tv_selected_items.text = "Selected Companies"

        mDialogView.search_view.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                // Filtering on both submit and each change keeps the list in step with the typed
                // query.
                filterAdapter!!.filter.filter(query)
                return false
            }
            override fun onQueryTextChange(newText: String?): Boolean {
                filterAdapter!!.filter.filter(newText)
                return false
            }
        })

        // Rebuilds chips for companies checked in earlier openings, since each opening inflates a
        // fresh view.
        if(selectedCompaniesList.isNotEmpty() && selectedCompaniesList.size > 0) {
            for(company in selectedCompaniesList) {
                inflateSelectedCompaniesView(mDialogView,company)
            }
        }

        mDialogView.tv_close.setOnClickListener {
            mAlertDialog.dismiss()
        }

        mDialogView.tv_clear_all.setOnClickListener {
            filterAdapter!!.unSelectAllItems()
            removeAllChildViews(mDialogView)
        }

        mDialogView.btn_filter_done.setOnClickListener {
            // The query and focus are cleared before the adapter's items are read and saved.
            mDialogView.search_view.setQuery("",false)
            mDialogView.search_view.clearFocus()

            val filterCompaniesList: List<GenericCompany> = filterAdapter!!.getItems()
            companiesList = filterCompaniesList as MutableList<GenericCompany>
            commaSeparatedFilterCompanyCodes = getStringOfSelectedCompanies(filterCompaniesList)

            mAlertDialog.dismiss()
            // The codes are saved even when the dates are missing; only the refresh waits for
            // valid dates.
            if (start_date.isNotEmpty() && end_date.isNotEmpty()) {
                if (parsedStartDate!!.before(parsedEndDate) || parsedStartDate == parsedEndDate) {
                    refreshAnalysisReport()
                } else {
                    ll_date_picker_layout.visibility = View.VISIBLE
                    showSnackBar(branchAnalysisView, "Start date should be less than End Date")
                }
            } else {
                ll_date_picker_layout.visibility = View.VISIBLE
                showSnackBar(branchAnalysisView, "Please select start and end date from calendar to proceed")
            }
        }
    }

    // Each chip is tagged with the company name so removeSelectedCompanyView can find it; with two
    // equal names findViewWithTag returns the first match.
    private fun inflateSelectedCompaniesView(dialogView: View, obj: GenericCompany) {
        val inflater = LayoutInflater.from(this)
        val selectedView = inflater.inflate(R.layout.item_selected,null,false)
        selectedView.tv_selected_company_name.text = obj.companyName
        selectedView.tag = obj.companyName
        dialogView.ll_selected_container.addView(selectedView)
    }

    private fun removeSelectedCompanyView(dialogView: View, obj: GenericCompany) {
        val companyView: View? = dialogView.ll_selected_container.findViewWithTag(obj.companyName)
        dialogView.ll_selected_container.removeView(companyView)
    }

    // Clears the kept selection and all chips; the checkboxes themselves are cleared by the
    // adapter's unSelectAllItems.
    private fun removeAllChildViews(dialogView: View) {
        if(selectedCompaniesList.isNotEmpty()) {
            selectedCompaniesList.removeAll(selectedCompaniesList)
        }
        dialogView.ll_selected_container.removeAllViews()

    }


    // Reloads the last crumb's level with its codes, keeping the strip because isRefreshCall is
    // set. With no crumbs nothing runs, so a refresh before the first load does
    // nothing.
    private fun refreshAnalysisReport(){
        if(ll_horizontal_scroll_view.childCount >= 1) {
            isRefreshCall = true
            val lastButton: View =
                ll_horizontal_scroll_view.getChildAt(ll_horizontal_scroll_view.childCount - 1)
            val breadCrumbItem: BreadCrumbItem = lastButton.tag as BreadCrumbItem
            selectedBreadCrumb = breadCrumbItem.breadCrumbItemType
            if (selectedBreadCrumb == getString(R.string.region)) {
                getRegions(employeeCode, start_date, end_date)
            } else if (selectedBreadCrumb == getString(R.string.zone)) {
                getZones(employeeCode, start_date, end_date, breadCrumbItem.breadCrumbItemTagCodeType,breadCrumbItem.breadCrumbItemCode)
            } else if (selectedBreadCrumb == getString(R.string.city)) {
                getCities(employeeCode, start_date, end_date, breadCrumbItem.breadCrumbItemTagCodeType,breadCrumbItem.breadCrumbItemCode)
            } else if (selectedBreadCrumb == getString(R.string.branch)) {
                getBranches(employeeCode, start_date, end_date, breadCrumbItem.breadCrumbItemTagCodeType,breadCrumbItem.breadCrumbItemCode)
            }
        }
    }

    // Reuses or creates BaseActivity's dialog field as a yes/no prompt; yes resets the screen to
    // the menu cards through setAllDataToDefaultState and no just closes it.
    private fun showGoToMenuConfirmationDialog(confirmDialog: SweetAlertDialog?, title: String, message: String) {

        if (confirmDialog == null) {
            // No dialog passed in means a fresh normal-type alert; a passed one is reused and its
            // type changed by changeDialogAlertType.
            dialog = SweetAlertDialog(this, SweetAlertDialog.NORMAL_TYPE)
        } else {
            dialog = confirmDialog
            changeDialogAlertType()
        }
        dialog!!.setTitleText(title)
        dialog!!.setContentText(message)
        dialog!!.setCancelable(false)
        dialog!!.showCancelButton(true)
        dialog!!.setCancelText(getString(R.string.dialog_no))
        dialog!!.setConfirmText(getString(R.string.dialog_yes))
        dialog!!.showConfirmButton(true)
        dialog!!.show()
        dialog!!.setConfirmClickListener { sweetAlertDialog ->
            sweetAlertDialog.dismissWithAnimation()
            setAllDataToDefaultState()
        }
        dialog!!.setCancelClickListener { sweetAlertDialog ->
            sweetAlertDialog.dismissWithAnimation()
        }
    }

    // Loads channels for one hierarchy item and employee type, showing them in the channels panel
    // and hiding the companies panel. Errors follow the same 401, parsed-message and network
    // handling as getCompanies.
    private fun getChannels(
        empCode: String,
        startDate: String,
        endDate: String,
        region: String?,
        zone: String?,
        city: String?,
        branchCode: String?,
        employeeType: String
    ) {
        showProgressDialog(null, "Loading", getString(R.string.loading_channels))

        val disposable: Disposable = executionBranchAnalysisAPI.getChannels("bearer $token", empCode, startDate, endDate,commaSeparatedFilterCompanyCodes,region,zone,city,branchCode,employeeType)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                if (response.isSuccessful) {
                    hideProgressDialog()
                    val channelsList = response.body()
                    ll_companies_view.visibility = View.GONE
                    ll_channels_view.visibility = View.VISIBLE
                    if(channelsList != null) {
                        channelAdapter.refreshItems(channelsList, App.SALES_TAX_TYPE)
                        channelAdapter.notifyDataSetChanged()
                    }
                } else {
                    var errorMessage: String
                    if (response.code() == 401) {
                        hideProgressDialog()
                        AppUtils.moveToLoginActivity(this)
                    } else {
                        errorMessage = ErrorUtils.parseError(response).message()!!
                        hideProgressDialog(getString(R.string.loading_channels), errorMessage, false,
                            SweetAlertDialog.ERROR_TYPE
                        )
                    }
                }
            }, { e ->
                if (e is UnknownHostException) {
                    hideProgressDialog(
                        "Error",
                        getString(R.string.please_connect_with_internet),
                        false,
                        SweetAlertDialog.ERROR_TYPE
                    )
                } else {
                    hideProgressDialog(
                        "Error",
                        getString(R.string.please_try_later),
                        false,
                        SweetAlertDialog.ERROR_TYPE
                    )
                }
            })
        subscribe(disposable)
    }

    // Channel rows need no click handling, so both callbacks are empty.
    private fun getChannelsAdapter(): ChannelsAdapter {
        return ChannelsAdapter(arrayListOf(), this, object : IClickListener {
            override fun onItemClick(pos: Int, view: View) {
            }

            override fun onCheckBoxClick(isChecked: Boolean, pCount: Int) {
            }
        })
    }
}
