/*
 * Lets the user walk down a team hierarchy read from local storage, tick employees, choose a date
 * range and fetch a survey report for them, then drill further from the report rows. Hierarchy
 * rows are grouped by level in levelHashMap, and tapping a row shows the rows one level deeper
 * whose manager_code equals the tapped employee's code. Two lists track the trail:
 * teamHierarchyBreadcrumbList holds one node per breadcrumb position, and
 * employeeNameBreadCrumbList holds the rows shown at the deepest position. The Done button
 * validates the dates, switches to the report list and calls getSurveyAnalysisReportAPI. Back
 * presses and breadcrumb taps go through navigateBack, which restores the hierarchy list.
 */
package com.zenvetec.premierpulse.view.survey_reporting

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager

import cn.pedant.SweetAlert.SweetAlertDialog

import com.zenvetec.premierpulse.App
import com.zenvetec.premierpulse.R
import com.zenvetec.premierpulse.data.model.SurveyReport
import com.zenvetec.premierpulse.data.model.TeamHierarchy
import com.zenvetec.premierpulse.error.ErrorUtils
import com.zenvetec.premierpulse.utilities.ScalingView
import com.zenvetec.premierpulse.utilities.constants.API_401_UNAUTHORIZED
import com.zenvetec.premierpulse.utilities.preferences.AppPreferences
import com.zenvetec.premierpulse.utils.AppUtils
import com.zenvetec.premierpulse.view.AnalysisFragmentBaseActivity
import com.zenvetec.premierpulse.view.BaseActivity
import com.zenvetec.premierpulse.view.booking_analysis.adapter.TeamHierarchyAdapter
import com.zenvetec.premierpulse.view.listener.IClickListener
import com.zenvetec.premierpulse.view.listener.ItemViewClickListener
import com.zenvetec.premierpulse.view.survey_reporting.adapter.SurveyAnalysisAdapter
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.net.UnknownHostException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

import kotlinx.android.synthetic.main.activity_survey_report.*

import moe.seldato.common.view.breadcrumbs.DefaultBreadcrumbsCallback
import moe.seldato.common.view.breadcrumbs.model.BreadcrumbItem

import retrofit2.Response

/**
 * Keeps all navigation, selection and date state in fields, so every handler below reads and
 * changes the same lists and counters.
 */
class SurveyReportingActivity : BaseActivity() {

    /**
     * Used only for the survey report request; the hierarchy itself is read through
     * teamHierarchyViewModel.
     */
    var surveyReportingViewModel = App.injectSurveyReportingViewModel()
    /**
     * Keys are employeelevel written as a decimal string, so level 2 is stored under "2"; rebuilt
     * from teamHierarchyServerList in showFirstLevelHierarchy.
     */
    var levelHashMap = HashMap<String, MutableList<TeamHierarchy>>()
    /**
     * Full hierarchy as read from storage, also scanned by searchEmployeeLevelOnBasisOfEmpCode.
     */
    var teamHierarchyServerList = mutableListOf<TeamHierarchy>()
    /**
     * Rows currently shown at the deepest breadcrumb; their names become the dropdown of the next
     * breadcrumb item.
     */
    var employeeNameBreadCrumbList = mutableListOf<TeamHierarchy>()
    /**
     * Index i holds the node behind breadcrumb position i, with index 0 being the synthetic Root
     * node, so this list must grow and shrink in step with the breadcrumbs view.
     */
    var teamHierarchyBreadcrumbList = mutableListOf<TeamHierarchy>()
    /**
     * Number of ticked rows; the Done button is shown only while it is above zero.
     */
    var count = 0
    private lateinit var toolbar: Toolbar
    private var teamHierarchyAdapter: TeamHierarchyAdapter? = null
    private var surveyAnalysisAdapter: SurveyAnalysisAdapter? = null
    /**
     * Hold Date values; both stay null until the first date is picked, then setSelectedDate
     * defaults them to today.
     */
    private var parsedStartDate: Date? = null
    private var parsedEndDate: Date? = null

    private lateinit var linearLayoutManager: LinearLayoutManager
    private lateinit var surveyAnalysisLinearLayoutManager: LinearLayoutManager
    private lateinit var reportingView: View
    /**
     * Chosen dates as yyyy-MM-dd text; an empty string means that date has not been picked yet.
     */
    private var start_date = ""
    private var end_date = ""
    /**
     * Stays empty when no token is stored.
     */
    private var authorizedToken = ""
    private var username = 0L
    /**
     * Non-null while a picker is open, which stops a second picker from being created; cleared
     * when a date is set or the dialog is cancelled.
     */
    var datePickerDialog: DatePickerDialog? = null
    /**
     * Rows of the latest report, replaced on each successful response.
     */
    var analysisListToShare = mutableListOf<SurveyReport>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflated by hand so ScalingView can scale the root before it is attached; reportingView
        // is also the anchor for every snackbar.
        reportingView = layoutInflater.inflate(R.layout.activity_survey_report, null)
        ScalingView(this).scaleRootView(reportingView)
        setContentView(reportingView)

        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        toolbar.findViewById<TextView>(R.id.toolbar_title).text = getString(R.string.survey_report)
        // Select All is visible and share is hidden while the hierarchy list is on screen;
        // enableAnalysisView and disableAnalysisView flip these.
        toolbar.findViewById<TextView>(R.id.select_all).visibility = View.VISIBLE
        toolbar.findViewById<ImageView>(R.id.imv_share).visibility = View.GONE
        linearLayoutManager = LinearLayoutManager(this)
        rv_hierarchy_survey_report.layoutManager = linearLayoutManager
        // The adapter starts empty and is filled once the storage query returns.
        teamHierarchyAdapter = getTeamHierarchyAdapter()
        rv_hierarchy_survey_report.adapter = teamHierarchyAdapter

        toolbar.findViewById<ImageView>(R.id.imv_back).setOnClickListener { finish() }
        toolbar.findViewById<TextView>(R.id.select_all).setOnClickListener { onSelectionCheckBoxes() }

        // The token is copied only when it is non-empty; otherwise authorizedToken stays an empty
        // string.
        if (AppPreferences.getString("token", "")?.isNotEmpty()!!)
            authorizedToken = AppPreferences.getString("token", "")!!

        // The crumbs are not kept across recreation, since teamHierarchyBreadcrumbList and the list
        // start again at the root; so every start adds Root alone, and breadcrumb position 0 lines
        // up with the Root node added in showFirstLevelHierarchy.
        breadcrumbs_view_survey_report.isSaveEnabled = false
        breadcrumbs_view_survey_report.addItem(BreadcrumbItem.createSimpleItem("Root"))

        // Only tapping an earlier breadcrumb is handled, by rebuilding the list at that position;
        // the other callbacks do nothing.
        breadcrumbs_view_survey_report.setCallback(object : DefaultBreadcrumbsCallback<BreadcrumbItem>() {
            override fun onNavigateBack(item: BreadcrumbItem?, position: Int) {
                navigateBack(position)
            }

            override fun onNavigateToCurrentBreadCrumb(item: BreadcrumbItem?, position: Int) {}

            override fun onNavigateNewLocation(newItem: BreadcrumbItem?, changedPosition: Int) {}
        })

        btn_done_survey_report.setOnClickListener {
            // Both dates must be set, and equal dates are accepted, so a one-day range works.
            if (start_date.isNotEmpty() && end_date.isNotEmpty()) {
                if (parsedStartDate!! < parsedEndDate || parsedStartDate == parsedEndDate) {

                    // Only ticked rows are sent; for example, ticking codes 101 and 205 gives
                    // "101,205".
                    var empCode = getStringOfSelectedEmployees(teamHierarchyAdapter!!.getItems())
                    // The view is switched before the request because enableAnalysisView creates
                    // the adapter that showAnalysisList fills when the response arrives.
                    enableAnalysisView()
                    getSurveyAnalysisReportAPI(
                        empCode,
                        start_date,
                        end_date
                    )

                } else {
                    ll_date_picker_layout.visibility = View.VISIBLE
                    showSnackBar(reportingView, "Start date should be less than End Date")
                }
            } else {
                ll_date_picker_layout.visibility = View.VISIBLE
                showSnackBar(
                    reportingView,
                    "Please select start and end date from calendar to proceed"
                )
            }
        }
        ll_start_date.setOnClickListener { openDatePicker("S") }
        // The end date can be picked only after a start date exists, because setSelectedDate
        // checks the end date against parsedStartDate.
        ll_end_date.setOnClickListener {
            if (start_date.isNotEmpty())
                openDatePicker("E")
            else showSnackBar(reportingView, "Please select start date from calendar to proceed")
        }

        // The stored employeeCode must be numeric, since toLong throws NumberFormatException on
        // any other text, including an empty string.
        val empCode = AppPreferences.getString("employeeCode", "")!!
        username = empCode.toLong()
        // Started last, so the listeners and adapter already exist when the result comes back.
        getTeamHierarchyLevelsFromDB()
    }

    /**
     * joinToString separates with ", " and the regex strips all whitespace, so ticked codes 101
     * and 205 become "101,205"; if nothing is ticked or the list is null or empty, the result is
     * "".
     */
    private fun getStringOfSelectedEmployees(managerList: List<TeamHierarchy>?): String {
        var managerCodes = mutableListOf<Long>()
        if (managerList != null && managerList.isNotEmpty()) {
            for (item in managerList) {
                if (item.isSelected)
                    managerCodes.add(item.employeecode)
            }
        }
        return if (managerCodes.isNotEmpty()) managerCodes.joinToString().replace(Regex("\\s"), "") else ""
    }

    private fun getTeamHierarchyLevelsFromDB() {

        // The query runs on the io scheduler and results are handled on the main thread, where
        // views may be touched.
        subscribe(
            teamHierarchyViewModel.getTeamHierarchyFromDB()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response: List<TeamHierarchy> ->
                    if (response.isNotEmpty()) {
                        // The first level is shown only when storage returned rows; an empty
                        // result leaves the list empty and shows a message.
                        teamHierarchyServerList = response.toMutableList()
                        showSnackBar(reportingView, "Successfully fetch hierarchy list")
                        showFirstLevelHierarchy()
                    } else showSnackBar(reportingView, "There is no data in storage")
                }, { error ->

                    showSnackBar(reportingView, "Error: ${error.message}")
                })

        )
    }

    /**
     * Rebuilds the level map, shows the distinct level "1" rows and pushes the Root node; it is
     * used on first load and by navigateBack(0) after both trail lists are cleared.
     */
    private fun showFirstLevelHierarchy() {

        if (teamHierarchyServerList.isNotEmpty()) {

            levelHashMap = mapAPIHierarchyListToHashMap(teamHierarchyServerList)
            if (levelHashMap.containsKey("1")) {
                val levelList = levelHashMap["1"]!!
                if (levelList.isNotEmpty()) {

                    // AppUtils.getDistinctRootLevelList removes repeated level 1 rows before they
                    // are shown and kept as the current sibling list.
                    val distinctList =
                        AppUtils.getDistinctRootLevelList(levelList) as MutableList<TeamHierarchy>
                    showTeamHierarchyLevelList(distinctList)
                    employeeNameBreadCrumbList = distinctList
                    val empCode =
                        AppPreferences.getString("employeeCode", "") as String
                    val employeeCode = empCode.toLong()

                    val designation =
                        AppPreferences.getString("designation", "") as String

                    // The Root node carries the logged-in employee's code and designation with
                    // level 0; it exists only to fill index 0 of the trail.
                    val hierarchy = TeamHierarchy(
                        0L,
                        employeeCode,
                        "Root",0L,designation, 0
                    )
                    teamHierarchyBreadcrumbList.add(hierarchy)
                }
            }
        }
    }

    /**
     * Groups rows by level and keeps their input order; for example, rows at levels 1, 2, 2 give
     * {"1": [a], "2": [b, c]}.
     */
    private fun mapAPIHierarchyListToHashMap(responseList: MutableList<TeamHierarchy>): HashMap<String, MutableList<TeamHierarchy>> {

        val empHasMap = HashMap<String, MutableList<TeamHierarchy>>()

        for (item in responseList) {
            val key = item.employeelevel.toString()
            if (empHasMap.containsKey(key)) {
                val list = empHasMap[key]
                list!!.add(item)
                empHasMap[key] = list
            } else {
                val list = mutableListOf<TeamHierarchy>()
                list.add(item)
                empHasMap[key] = list
            }
        }
        return empHasMap
    }

    private fun getTeamHierarchyAdapter(): TeamHierarchyAdapter {
        // The adapter is created with an empty list, and its click callbacks drive navigation and
        // the selection count.
        return TeamHierarchyAdapter(ArrayList(), this, object : IClickListener {
            // Drill-down: the selection is cleared first, the tapped row is pushed as a breadcrumb
            // whose dropdown lists its siblings, and the next level is filtered by manager;
            // tapping code 101 at level 2 shows the level "3" rows whose manager_code is 101.
            override fun onItemClick(pos: Int, view: View) {
                clearCheckBoxCount()
                defaultSelection()
                val item = teamHierarchyAdapter!!.getItemAt(pos)
                val breadcrumbItem = BreadcrumbItem(getListOfEmployeeNames(employeeNameBreadCrumbList))
                breadcrumbItem.selectedItem = item.employeename
                breadcrumbs_view_survey_report.addItem(breadcrumbItem)
                teamHierarchyBreadcrumbList.add(item)
                val list = fetchEmployeesOnLevelBasis((item.employeelevel + 1).toString(), item.employeecode)
                showTeamHierarchyLevelList(list)
                // With no children, the list is hidden and the empty message is shown, but the
                // breadcrumb has already been pushed, so going back returns to the tapped row's
                // siblings.
                updateEmployeeNameBreadCrumbList(list)
            }

            // A pCount of 0 or more is taken as the new total, while -1 means a single box changed
            // and the count moves by one; unticking also resets the toggle label and
            // App.isAllSelected.
            override fun onCheckBoxClick(isChecked: Boolean, pCount: Int) {
                if (pCount > -1) count = pCount
                else if (isChecked) ++count
                else {
                    --count
                    toolbar.findViewById<TextView>(R.id.select_all).text = "Select All"
                    App.isAllSelected = false
                }

                if (count > 0) btn_done_survey_report.visibility = View.VISIBLE
                else btn_done_survey_report.visibility = View.GONE
            }
        })
    }

    /**
     * Sorting runs after every refresh, so each level appears ordered by name whatever order
     * storage returned.
     */
    private fun showTeamHierarchyLevelList(teamHierarchyList: MutableList<TeamHierarchy>) {
        teamHierarchyAdapter!!.refreshItems(teamHierarchyList)
        teamHierarchyAdapter!!.sortByName()
    }

    private fun getListOfEmployeeNames(list: MutableList<TeamHierarchy>?): MutableList<String> {
        val employeeNameFromList = mutableListOf<String>()

        // Names keep the list's order and become the choices of a breadcrumb dropdown.
        for (item in list!!) {
            employeeNameFromList.add(item.employeename)
        }
        return employeeNameFromList
    }

    /**
     * Returns an empty list when the level key is missing or no row at that level has employeeCode
     * as its manager_code.
     */
    private fun fetchEmployeesOnLevelBasis(levelKey: String, employeeCode: Long): MutableList<TeamHierarchy> {

        val employeesList = mutableListOf<TeamHierarchy>()

        if (levelHashMap.containsKey(levelKey)) {
            val levelList = levelHashMap[levelKey]!!

            if (levelList.size > 0)
                for (item in levelList) {
                    if (item.manager_code == employeeCode) {
                        employeesList.add(item)
                    }
                }
        }
        return employeesList
    }

    private fun updateEmployeeNameBreadCrumbList(levelList: MutableList<TeamHierarchy>?) {
        if (levelList != null && levelList.size > 0) {
            // The old list object is emptied in place, and the field then refers to levelList
            // itself, not to a copy.
            employeeNameBreadCrumbList.removeAll(employeeNameBreadCrumbList)
            employeeNameBreadCrumbList = levelList
        } else {
            // An empty child level swaps the list for the empty message; navigateBack makes the
            // list visible again.
            rv_hierarchy_survey_report.visibility = View.GONE
            empty_list_msg.visibility = View.VISIBLE
        }
    }

    /**
     * Resets the counter and hides Done together so the two cannot disagree after navigation.
     */
    private fun clearCheckBoxCount() {
        count = 0
        btn_done_survey_report.visibility = View.GONE
    }

    /**
     * Forcing the flag to true makes onSelectionCheckBoxes take its unselect branch, so every
     * navigation ends with nothing ticked and the label reading "Select All".
     */
    private fun defaultSelection() {
        App.isAllSelected = true
        onSelectionCheckBoxes()
    }

    /**
     * Toggles on the shared App.isAllSelected flag: when it is true, all rows are unticked and
     * Done is hidden; when it is false, all rows are ticked and Done is shown.
     */
    private fun onSelectionCheckBoxes() {

        when (App.isAllSelected) {
            true -> {
                toolbar.findViewById<TextView>(R.id.select_all).text = "Select All"
                teamHierarchyAdapter?.unSelectAllItems()
                btn_done_survey_report.visibility = View.GONE
            }
            false -> {
                toolbar.findViewById<TextView>(R.id.select_all).text = "UnSelect All"
                teamHierarchyAdapter?.selectAllItems()
                btn_done_survey_report.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Each back press pops one breadcrumb and shows the level of the new last position; with only
     * Root left, the activity closes normally.
     */
    override fun onBackPressed() {
        if (breadcrumbs_view_survey_report.items.size > 1) {
            breadcrumbs_view_survey_report.removeLastItem()
            navigateBack(breadcrumbs_view_survey_report.items.size - 1)
            return
        }
        super.onBackPressed()
    }

    /**
     * Position 0 rebuilds from storage data; any other position reuses the stored node, shows its
     * children and trims the trail after it, so a trail of Root, A, B sent to position 1 becomes
     * Root, A showing A's children.
     */
    private fun navigateBack(position: Int) {
        disableAnalysisView()
        clearCheckBoxCount()
        defaultSelection()
        if (position == 0) {
            empty_list_msg.visibility = View.GONE
            employeeNameBreadCrumbList.clear()
            teamHierarchyBreadcrumbList.clear()
            showFirstLevelHierarchy()
        } else {
            rv_hierarchy_survey_report.visibility = View.VISIBLE
            empty_list_msg.visibility = View.GONE
            val item = teamHierarchyBreadcrumbList[position]
            val list = fetchEmployeesOnLevelBasis((item.employeelevel + 1).toString(), item.employeecode)
            showTeamHierarchyLevelList(list)
            updateEmployeeNameBreadCrumbList(list)
            // The sub-list clear removes every entry after position, leaving size equal to
            // position + 1 so it matches the breadcrumbs view again.
            if (teamHierarchyBreadcrumbList.size > 0) teamHierarchyBreadcrumbList.subList(position + 1, teamHierarchyBreadcrumbList.size).clear()
            else {
                rv_hierarchy_survey_report.visibility = View.GONE
                empty_list_msg.visibility = View.VISIBLE
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The shared flag is reset so the next screen that reads it starts from the unselected
        // state.
        App.isAllSelected = false
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.team_hierarchy_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The calendar menu item only toggles the date row; it never picks dates itself.
            R.id.menu_calendar -> {
                if (ll_date_picker_layout.visibility == View.VISIBLE) ll_date_picker_layout.visibility = View.GONE
                else ll_date_picker_layout.visibility = View.VISIBLE
                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Both dates are parsed with the same yyyy-MM-dd format, so they fall at the same time of day
     * and whole days compare correctly with before, after and equals.
     */
    private fun setSelectedDate(selectedDate: String, dateType: String) {
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
        val dateFromString = simpleDateFormat.parse(selectedDate)
        // Today is read through AppUtils.getDate(AppUtils.pakistanDateTime) and reparsed, so it
        // compares on the same footing as the picked date.
        val todayDateInString = AppUtils.getDate(AppUtils.pakistanDateTime)
        val todayDate = simpleDateFormat.parse(todayDateInString)

        // Any date after today is rejected before either bound is touched.
        if (dateFromString!!.after(todayDate)) {
            showSnackBar(reportingView, "Date should be less than today Date")
            return
        }
        // The first pick defaults both bounds to today, so a start date is first checked against
        // today when no end date exists yet.
        if (parsedStartDate == null) parsedStartDate = todayDate
        if (parsedEndDate == null) parsedEndDate = todayDate

        if (dateType == "S") {
            // The start date may equal the end date but not pass it; a rejected pick leaves the
            // previous start unchanged.
            if (dateFromString.before(parsedEndDate) || dateFromString == parsedEndDate) {
                parsedStartDate = dateFromString
                start_date = selectedDate
                tv_start_date.text = start_date
            } else {
                showSnackBar(reportingView, "Start date should be less than End Date")
            }
        } else if (dateType == "E") {
            // The end date may equal the start date but not come before it.
            if (dateFromString.after(parsedStartDate) || dateFromString == parsedStartDate) {
                parsedEndDate = dateFromString
                end_date = selectedDate
                tv_end_date.text = end_date
            } else {
                showSnackBar(reportingView, "Start date should be less than End Date")
            }
        }
    }

    /**
     * Opens nothing while a picker is already showing; dateType "S" or "E" is captured by the
     * listener and passed on to setSelectedDate.
     */
    private fun openDatePicker(dateType: String) {
        if (null == datePickerDialog) {
            val calendar = Calendar.getInstance()
            datePickerDialog = DatePickerDialog.newInstance(object : DatePickerDialog.OnDateSetListener {
                override fun onDateSet(view: DatePickerDialog?, year: Int, monthOfYear: Int, dayOfMonth: Int) {
                    var monthDisplay = ""
                    var dayDisplay = ""

                    // monthOfYear is zero-based, so 0 becomes "01", 8 becomes "09" and 11 becomes
                    // "12"; days below 10 gain a leading zero, so 5 becomes "05".
                    if (monthOfYear < 9) monthDisplay = "0" + (monthOfYear + 1).toString()
                    else monthDisplay = (monthOfYear + 1).toString()
                    if (dayOfMonth < 10) dayDisplay = "0" + dayOfMonth
                    else dayDisplay = dayOfMonth.toString()

                    val selectedDate = "${year}-${monthDisplay}-${dayDisplay}"
                    setSelectedDate(selectedDate, dateType)
                    // Clearing the field lets the next tap open a fresh picker.
                    datePickerDialog = null
                }
            }, calendar[Calendar.YEAR], calendar[Calendar.MONTH], calendar[Calendar.DAY_OF_MONTH])
            // A cancelled picker also clears the field, or later taps would never open a picker
            // again.
            datePickerDialog!!.setOnCancelListener { datePickerDialog = null }
            datePickerDialog!!.autoDismiss(true)
            datePickerDialog!!.show(fragmentManager, "Datepickerdialog")
        }
    }

    /**
     * A new adapter is built on each switch, so the rows of any earlier report are dropped before
     * the new request.
     */
    private fun enableAnalysisView() {
        rv_hierarchy_survey_report.visibility = View.GONE
        rv_survey_analysis.visibility = View.VISIBLE
        if (ll_date_picker_layout.visibility == View.VISIBLE) ll_date_picker_layout.visibility = View.GONE
        btn_done_survey_report.visibility = View.GONE
        toolbar.findViewById<TextView>(R.id.select_all).visibility = View.GONE
        toolbar.findViewById<ImageView>(R.id.imv_share).visibility = View.GONE
        analysisRecyclerViewInitialization()
    }

    /**
     * Restores the hierarchy list and Select All but leaves the report adapter as it was; the next
     * enableAnalysisView replaces it.
     */
    private fun disableAnalysisView() {
        rv_hierarchy_survey_report.visibility = View.VISIBLE
        rv_survey_analysis.visibility = View.GONE
        toolbar.findViewById<TextView>(R.id.select_all).visibility = View.VISIBLE
        toolbar.findViewById<ImageView>(R.id.imv_share).visibility = View.GONE

    }

    private fun analysisRecyclerViewInitialization() {
        surveyAnalysisLinearLayoutManager = LinearLayoutManager(this)
        rv_survey_analysis.layoutManager = surveyAnalysisLinearLayoutManager
        surveyAnalysisAdapter = getSurveyAnalysisAdapter()
        rv_survey_analysis.adapter = surveyAnalysisAdapter
    }

    private fun getSurveyAnalysisAdapter(): SurveyAnalysisAdapter {
        return SurveyAnalysisAdapter(
            ArrayList(), this,
            object : IClickListener {
                // Drilling from a report row: the level comes from the stored hierarchy,
                // defaulting to 0 when the code is not found, so an unknown code looks for level
                // "1" rows managed by it.
                override fun onItemClick(pos: Int, view: View) {
                    var item = surveyAnalysisAdapter!!.getItemAt(pos)
                    var empLevelName = searchEmployeeLevelOnBasisOfEmpCode(item.employeeCode)

                    var hierarchy = TeamHierarchy(
                        0L,
                        item.employeeCode,
                        item.employeeName!!,
                        0L,
                        "",
                        empLevelName
                    )

                    var list = fetchEmployeesOnLevelBasis((hierarchy.employeelevel + 1).toString(), hierarchy.employeecode)
                    // A breadcrumb is pushed only when children exist, and the new request covers
                    // all of those children rather than just ticked ones.
                    if (list.size > 0) {
                        var rootList =
                            getListOfEmployeeNames(employeeNameBreadCrumbList)
                        val breadcrumbItem = BreadcrumbItem(rootList)
                        breadcrumbItem.selectedItem = hierarchy.employeename
                        breadcrumbs_view_survey_report.addItem(breadcrumbItem)
                        teamHierarchyBreadcrumbList.add(hierarchy)
                        updateEmployeeNameBreadCrumbList(list)

                        // The shown rows are cleared before the request so the previous level's
                        // report is not on screen while loading.
                        analysisListToShare.removeAll(analysisListToShare)
                        surveyAnalysisAdapter!!.refreshItems(analysisListToShare)
                        surveyAnalysisAdapter!!.notifyDataSetChanged()

                        var empCodeString: String = getStringOfEmployees(list)

                        // The range check runs again because this path bypasses the Done button's
                        // validation.
                        if (parsedStartDate!! < parsedEndDate || parsedStartDate == parsedEndDate) {
                            getSurveyAnalysisReportAPI(
                                empCodeString,
                                start_date,
                                end_date
                            )

                        } else {
                            ll_date_picker_layout.visibility = View.VISIBLE
                            showSnackBar(reportingView, "Start date should be less than End Date")
                        }

                    } else {
                        // A row without sub-level employees shows a dialog and leaves the trail
                        // and the report untouched.
                        showAlertDialog(
                            null,
                            "Survey Report",
                            "No Sub-level employee available under " + item.employeeName!!
                        )
                }
                }

                override fun onCheckBoxClick(isChecked: Boolean, count: Int) {
            }
        },
        object: ItemViewClickListener {
                // Tapping a row's view opens the detail screen for that single employee code with
                // the current date strings; the other filter extras are sent empty.
                override fun onItemViewClick(pos: Int, view: View) {
                    var item = surveyAnalysisAdapter!!.getItemAt(pos)
                    val intent = Intent(this@SurveyReportingActivity, AnalysisFragmentBaseActivity::class.java)
                    intent.putExtra("analysis_type", "survey_report_analysis")
                    intent.putExtra("sr_option", "")
                    intent.putExtra("sr_emp_code", item.employeeCode)
                    intent.putExtra("start_date", start_date)
                    intent.putExtra("end_date", end_date)
                    intent.putExtra("filter_company_codes", "")
                    intent.putExtra("complaint_status", "")

                    startActivity(intent)
                }
            }
        )
    }

    /**
     * Same output as getStringOfSelectedEmployees but includes every row whether ticked or not;
     * codes 7 and 9 give "7,9".
     */
    private fun getStringOfEmployees(managerList: MutableList<TeamHierarchy>?): String {
        var managerCodes = mutableListOf<Long>()
        if (managerList != null && managerList.isNotEmpty()) {
            for (item in managerList) {
                managerCodes.add(item.employeecode)
            }
        }
        return if (managerCodes.isNotEmpty()) managerCodes.joinToString().replace(Regex("\\s"), "") else ""
    }

    /**
     * A progress dialog is shown first and closed on every handled outcome: success fills the
     * list, 401 sends the user to login, other HTTP errors show the message parsed by ErrorUtils,
     * and thrown errors show a connection or try-later message.
     */
    private fun getSurveyAnalysisReportAPI(employeeCodes: String, start_date: String, end_date: String) {
        showProgressDialog(null, "Loading", getString(R.string.please_wait))

        subscribe(
            surveyReportingViewModel.getSurveyReportAnalysis(
                authorizedToken,
                employeeCodes,
                start_date,
                end_date
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response: Response<List<SurveyReport>> ->
                    if (response != null) {
                        if (response.isSuccessful) {
                            hideProgressDialog()
                            showAnalysisList(response.body()!!.toMutableList())
                        } else if (response.code() == API_401_UNAUTHORIZED) {
                            hideProgressDialog()
                            // A 401 response leaves this screen for login instead of showing an
                            // error.
                            AppUtils.moveToLoginActivity(this)
                        } else {
                            val errorMessage = ErrorUtils.parseError(response).message()!!
                            hideProgressDialog("Survey Report Analysis", errorMessage, false, SweetAlertDialog.ERROR_TYPE)
                            showSnackBar(reportingView, errorMessage)
                        }

                    }
                }, { error ->
                    when (error) {
                        is UnknownHostException -> {
                            val errorMessage = getString(R.string.please_connect_with_internet)
                            hideProgressDialog("Error", errorMessage, false, SweetAlertDialog.ERROR_TYPE)
                        }
                        else -> {
                            val errorMessage = getString(R.string.please_try_later)
                            hideProgressDialog("Error", errorMessage, false, SweetAlertDialog.ERROR_TYPE)
                        }
                    }
                })
        )
    }


    private fun showAnalysisList(surveyReportList: MutableList<SurveyReport>) {
        // The field now refers to the response list itself, which a later drill-down empties in
        // place before the next request.
        analysisListToShare = surveyReportList
        surveyAnalysisAdapter!!.refreshItems(analysisListToShare)
        surveyAnalysisAdapter!!.notifyDataSetChanged()

    }

    /**
     * Linear scan returning the level of the first row with a matching code; returns 0 for an
     * empty list or an unknown code.
     */
    private fun searchEmployeeLevelOnBasisOfEmpCode(empCode: Long): Int {
        if (teamHierarchyServerList.isNotEmpty()) {
            for (item in teamHierarchyServerList) {
                if (item.employeecode == empCode) {
                    return item.employeelevel
                }
            }
        }
        return 0
    }

}
