/*
 * Shows the employee reporting tree that was saved locally and lets the user drill into it, pick
 * employees and a date range, and fetch a booking analysis card for each employee. Loading starts
 * in onCreate with getTeamHierarchyLevelsFromDB. showFirstLevelHierarchy then groups the flat list
 * by level, and each drill-down filters the next level by manager code through
 * fetchEmployeesOnLevelBasis. Navigation state lives in three structures that must stay
 * index-aligned: the breadcrumb view's items, teamHierarchyBreadcrumbList (the node behind each
 * crumb) and employeeNameBreadCrumbList (the rows now shown, whose names label the next crumb).
 * The Done button or a card tap switches to the analysis list through getAnalysisReportAPI, which
 * needs start_date, end_date and their parsed Date twins to be set first. The fields count and
 * App.isAllSelected are shared by both lists and are reset on every switch between them.
 */
package com.zenvetec.premierpulse.view.booking_analysis

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.pedant.SweetAlert.SweetAlertDialog
import com.zenvetec.premierpulse.App
import com.zenvetec.premierpulse.R
import com.zenvetec.premierpulse.data.model.GenericCompany
import com.zenvetec.premierpulse.data.model.HierarchyAnalysis
import com.zenvetec.premierpulse.data.model.TeamHierarchy
import com.zenvetec.premierpulse.error.ErrorUtils
import com.zenvetec.premierpulse.utilities.ScalingView
import com.zenvetec.premierpulse.utilities.constants.API_401_UNAUTHORIZED
import com.zenvetec.premierpulse.utilities.preferences.AppPreferences
import com.zenvetec.premierpulse.utils.AppUtils
import com.zenvetec.premierpulse.view.AnalysisFragmentBaseActivity
import com.zenvetec.premierpulse.view.BaseActivity
import com.zenvetec.premierpulse.view.booking_analysis.adapter.TeamHierarchyAdapter
import com.zenvetec.premierpulse.view.booking_analysis.adapter.TeamHierarchyAnalysisAdapter
import com.zenvetec.premierpulse.view.execution_analysis.adapter.FilterAdapter
import com.zenvetec.premierpulse.view.listener.FilterClickListener
import com.zenvetec.premierpulse.view.listener.IClickListener
import com.zenvetec.premierpulse.view.survey.adapter.SurveyAdapter
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.net.UnknownHostException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import kotlinx.android.synthetic.main.activity_team_hierarchy.*
import kotlinx.android.synthetic.main.dialog_sorting.view.*
import kotlinx.android.synthetic.main.layout_dialog.view.*
import kotlinx.android.synthetic.main.popup_filter.view.*
import moe.seldato.common.view.breadcrumbs.DefaultBreadcrumbsCallback
import moe.seldato.common.view.breadcrumbs.model.BreadcrumbItem

/**
 * The RadioGroup listener is used to switch the shown analysis cards between the all, productive
 * and non-productive lists built from the last response.
 */
class TeamHierarchyActivity : BaseActivity(), RadioGroup.OnCheckedChangeListener {

    private lateinit var toolbar: Toolbar
    lateinit var sortMenuItem: MenuItem
    private var linearLayoutManager: LinearLayoutManager? = null
    private var teamHierarchyAdapter: TeamHierarchyAdapter? = null
    /**
     * Rows are grouped by employeelevel written as a string, so "1" holds every level-one row.
     * showFirstLevelHierarchy rebuilds it from teamHierarchyServerList each time.
     */
    var levelHashMap = HashMap<String, MutableList<TeamHierarchy>>()
    /**
     * Maps each employee code, as a string, to the distinct manager names found across that
     * employee's rows. Rows whose managerName is null add nothing.
     */
    var managersHashMap = HashMap<String, HashSet<String>>()
    private lateinit var teamHierarchyView: View
    /**
     * Counts the checked rows in whichever list is active. The hierarchy adapter callback and the
     * analysis adapter callback both write it, and every view switch sets it back to 0.
     */
    var count = 0
    /**
     * Holds the chosen start as "yyyy-MM-dd" text. It stays empty until setSelectedDate accepts a
     * pick, and it is sent as-is to the analysis request and to the detail screen.
     */
    private var start_date = ""
    private var end_date = ""
    private var dateType = ""
    /**
     * Non-null while a picker is open. openDatePicker does nothing while it is set, so only one
     * picker can exist; the field is cleared on a pick or on cancel.
     */
    var datePickerDialog: DatePickerDialog? = null
    /**
     * A Date parsed from "yyyy-MM-dd", so start/end comparisons work on whole days.
     * setSelectedDate sets it to today if it is still null.
     */
    private var parsedStartDate: Date? = null
    private var parsedEndDate: Date? = null
    /**
     * Becomes true once Done has started an analysis. The calendar menu uses it to decide whether
     * to show the refresh button next to the date panel.
     */
    var isDoneClick = false
    /**
     * The full flat hierarchy read from storage. It is the source for both maps and for
     * searchEmployeeLevelOnBasisOfEmpCode.
     */
    var teamHierarchyServerList = mutableListOf<TeamHierarchy>()
    /**
     * Holds the rows currently listed at the present depth. Their names become the dropdown
     * options of the next breadcrumb pushed by a drill-down.
     */
    var employeeNameBreadCrumbList = mutableListOf<TeamHierarchy>()
    /**
     * Holds one node per breadcrumb, with index 0 being the synthetic Root node. The node at index
     * i gives the code and level whose children are shown when crumb i is chosen.
     */
    var teamHierarchyBreadcrumbList = mutableListOf<TeamHierarchy>()
    private lateinit var scrollListener: RecyclerView.OnScrollListener
    /**
     * The first onScrolled callback only sets this flag, so that first call never hides the
     * rows-count label. Later callbacks may hide it.
     */
    private var isScrollListener = false
    private var hierarchyAnalysisAdapter: TeamHierarchyAnalysisAdapter? = null
    /**
     * The list currently held by the analysis adapter. shareAnalysisList builds its text from it,
     * and it is cleared in place when a card drill-down starts.
     */
    var analysisListToShare = mutableListOf<HierarchyAnalysis>()
    var isMultiSelect = false
    private lateinit var filterAdapter: FilterAdapter
    private var filterLinearLayoutManager: LinearLayoutManager? = null
    private var companiesList = mutableListOf<GenericCompany>()
    /**
     * Companies checked in the filter dialog. It outlives the dialog, so reopening the dialog can
     * rebuild the selected-company chips from it.
     */
    private var selectedCompaniesList = mutableListOf<GenericCompany>()
    /**
     * Company codes of the checked filter companies, joined with commas and no spaces, for example
     * "12,15". It is only updated by the filter dialog's Done and is sent with every analysis
     * request.
     */
    private var commaSeparatedFilterCompanyCodes: String = ""
    private var token = ""
    private var username:Long = 0

    /**
     * A SurveyAdapter serves as the spinner adapter that lists the sort options.
     */
    private var surveyAdapter: SurveyAdapter? = null

    private var analysisLinearLayoutManager: LinearLayoutManager? = null
    /**
     * hierarchyList, productiveList and nonProductiveList hold the last response split by
     * total_value. The radio group swaps between them, and they are only rebuilt when some card
     * has a total of "0".
     */
    private var hierarchyList = mutableListOf<HierarchyAnalysis>()
    private var productiveList = mutableListOf<HierarchyAnalysis>()
    private var nonProductiveList = mutableListOf<HierarchyAnalysis>()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The root view is inflated by hand so ScalingView can scale it before it becomes the
        // content. It is also kept as the anchor for every snackbar.
        teamHierarchyView = layoutInflater.inflate(R.layout.activity_team_hierarchy, null)
        ScalingView(this).scaleRootView(teamHierarchyView)
        setContentView(teamHierarchyView)

        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        toolbar.findViewById<TextView>(R.id.toolbar_title).text =
            getString(R.string.booking_analysis)
        // In hierarchy mode the toolbar shows Select All and the filter icon. enableAnalysisView
        // hides Select All and shows the share icon instead.
        toolbar.findViewById<TextView>(R.id.select_all).visibility = View.VISIBLE
        toolbar.findViewById<ImageView>(R.id.imv_filter).visibility = View.VISIBLE

        linearLayoutManager = LinearLayoutManager(this)
        hierarchy_recycler_view.layoutManager = linearLayoutManager
        // The adapter starts with an empty list. Rows only appear once the asynchronous storage
        // read finishes and showFirstLevelHierarchy fills it.
        teamHierarchyAdapter = getTeamHierarchyAdapter()
        hierarchy_recycler_view.adapter = teamHierarchyAdapter

        // The token is read once here and passed on every analysis request made by this screen.
        token = AppPreferences.getString("token", "")!!


        toolbar.findViewById<ImageView>(R.id.imv_back).setOnClickListener { this.finish() }
        toolbar.findViewById<TextView>(R.id.select_all).setOnClickListener { onSelectionCheckBoxes() }
        toolbar.findViewById<ImageView>(R.id.imv_share)
            .setOnClickListener { shareAnalysisList() }
        toolbar.findViewById<ImageView>(R.id.imv_filter)
            .setOnClickListener { showFilterDialog() }
        // Checking a radio button only replays one of the three stored lists; it does not make a
        // new request.
        radioGroup.setOnCheckedChangeListener(this)


        // The crumbs are not kept across recreation, since teamHierarchyBreadcrumbList and the list
        // start again at the root; so every start adds the Root crumb alone.
        // Index 0 of the crumbs always means Root to navigateBack and onClickCurrentBreadCrumb.
        breadcrumbs_view.isSaveEnabled = false
        val rootItem: BreadcrumbItem = BreadcrumbItem.createSimpleItem("Root")
        breadcrumbs_view.addItem(rootItem)

        // Only going back and tapping the current crumb are handled. Moving forward happens solely
        // through row or card taps, so onNavigateNewLocation does nothing.
        breadcrumbs_view.setCallback(object : DefaultBreadcrumbsCallback<BreadcrumbItem>() {
            override fun onNavigateNewLocation(newItem: BreadcrumbItem, i: Int) {
            }

            override fun onNavigateBack(fileFolder: BreadcrumbItem, i: Int) {
                navigateBack(i)
            }

            override fun onNavigateToCurrentBreadCrumb(fileFolder: BreadcrumbItem?, i: Int) {
                onClickCurrentBreadCrumb(i)
            }

        })


        //***************************************** Done Button  ***************************************************//
        btn_done.setOnClickListener {
            // Both date strings must be set before any request. The Date pair then has to satisfy
            // start before end, or start equal to end.
            if (start_date.isNotEmpty() && end_date.isNotEmpty()) {
                // This condition is true only when start is strictly after end, so a one-day range
                // with equal dates goes through to the request.
                if (!parsedStartDate!!.before(parsedEndDate) && (parsedStartDate != parsedEndDate)) {
                    ll_date_picker_layout.visibility = View.VISIBLE
                    showSnackBar(
                        teamHierarchyView,
                        "Start date should be less than End Date"
                    )
                } else {
                    isDoneClick = true
                    // Only rows whose isSelected is true contribute codes. For example, checked
                    // rows 101 and 205 give "101,205", and no checked row gives "".
                    val empCodes = teamHierarchyAdapter!!.getItems()
                    val employeeCodes = getStringOfSelectedEmployees(empCodes)
                    // The view is switched before the request is made. enableAnalysisView creates
                    // the new analysis adapter that the response will fill.
                    enableAnalysisView()
                    getAnalysisReportAPI(employeeCodes, start_date, end_date)
                }
            } else {
                ll_date_picker_layout.visibility = View.VISIBLE
                showSnackBar(
                    teamHierarchyView,
                    "Please select start and end date from calendar to proceed"
                )
            }
        }


        ll_start_date.setOnClickListener { openDatePicker("S") }
        // The end picker opens only after a start date exists, because setSelectedDate checks the
        // end date against parsedStartDate.
        ll_end_date.setOnClickListener {
            if (start_date.isNotEmpty()) {
                openDatePicker("E")
            } else {
                showSnackBar(teamHierarchyView, "Please select start date from calendar to proceed")
            }
        }

        // Refresh sends the codes of every card now shown, with the current dates and company
        // filter.
        btn_refresh.setOnClickListener { refreshAnalysisReport() }


        tv_analysis_selection.setOnClickListener { analysisCardSelectAll() }
        imv_analysis_unselect.setOnClickListener { analysisCardUnSelectAll() }
        btn_analysis_done.setOnClickListener { analysisCardMultiSelect() }



        // The stored filter companies are loaded before the filter dialog can open. username is
        // parsed as a Long from the employeeCode preference.
        getCompaniesListForFilter()
        username = AppPreferences.getString("employeeCode", "")!!.toLong()
        getTeamHierarchyLevelsFromDB()

    }

    //****************************** Get Companies List For Filter *****************************************//
    private fun getCompaniesListForFilter() {
        // Copies the saved filter companies into companiesList. When the preference holds none,
        // companiesList is left untouched, which is empty on first use.
        if (AppPreferences.getFilterCompanies().isNotEmpty()) {
            companiesList.clear()
            companiesList.addAll(AppPreferences.getFilterCompanies())
        }
    }


    //********************************* Refresh Analysis Report  ************************************//

    private fun refreshAnalysisReport() {
        // Does nothing until an analysis list exists. It uses every card's employee_code, not only
        // the checked cards, and applies the same start/end check as Done.
        if (hierarchyAnalysisAdapter != null && hierarchyAnalysisAdapter!!.getItems().isNotEmpty()) {
            val empCodes = mutableListOf<Long>()
            hierarchyAnalysisAdapter!!.getItems().forEach {
                empCodes.add(it.employee_code)
            }
            if (!parsedStartDate!!.before(parsedEndDate) && (parsedStartDate != parsedEndDate)) {
                ll_date_picker_layout.visibility = View.VISIBLE
                showSnackBar(
                    teamHierarchyView,
                    "Start date should be less than End Date"
                )
            } else {
                getAnalysisReportAPI(getCommaSeparatedString(empCodes), start_date, end_date)
            }
        }
    }


    // ********************************** Get String Of Selected Employees  ***************************************//

    private fun getStringOfSelectedEmployees(empCodesList: List<TeamHierarchy>): String {
        // Collects employeecode only from rows with isSelected set. An empty input list or no
        // selection gives an empty string.
        val codesList = mutableListOf<Long>()
        if (empCodesList.isNotEmpty()) {
            for (myObj in empCodesList) {
                if (myObj.isSelected) {
                    codesList.add(myObj.employeecode)
                }
            }
        }
        var commaSeparatedCodes = ""
        if (codesList.isNotEmpty()) {
            // joinToString separates with ", ", and the regex strips all whitespace. For example,
            // [101, 205] becomes "101, 205" and then "101,205".
            commaSeparatedCodes = codesList.joinToString().replace("\\s".toRegex(), "")
        }
        return commaSeparatedCodes

    }


    //****************************** OnBack Clicked BreadCrumb Navigation ***************************************//
    private fun navigateBack(position: Int) {
        // Going back always leaves analysis mode, hides refresh and the total filter, zeroes count
        // and clears every check before the new level is shown.
        isDoneClick = false
        btn_refresh.visibility = View.GONE
        ll_total_value_filter_view.visibility = View.GONE
        disableAnalysisView()
        clearCheckBoxCount()  // *** clear selection count
        defaultSelection()   // *** clear check box selection

        // Position 0 is Root. Both lists are emptied and showFirstLevelHierarchy rebuilds the top
        // level, which also appends a fresh Root node at index 0.
        if (position == 0) {
            employeeNameBreadCrumbList.clear()
            teamHierarchyBreadcrumbList.clear()
            showFirstLevelHierarchy()
        } else {
            hierarchy_recycler_view.visibility = View.VISIBLE
            empty_hierarchy_list_msg.visibility = View.GONE
            val hierarchy = mutableListOf<TeamHierarchy>()
            // The crumb's node supplies the parent. Its children are the rows one level deeper
            // whose manager_code equals its code; for example, a level 2 node with code 500 lists
            // the rows in levelHashMap["3"] that have manager_code 500.
            val clickedHierarchy = teamHierarchyBreadcrumbList[position]
            // A multi node stands for several cards chosen together. The children of every card in
            // multiLevelList are merged into one list.
            if (clickedHierarchy.isMulti) {
                clickedHierarchy.multiLevelList.forEach {
                    val list = fetchEmployeesOnLevelBasis(
                        ((clickedHierarchy.employeelevel) + 1).toString(),
                        it.employee_code
                    )
                    hierarchy.addAll(list)
                }
                showTeamHierarchyLevelList(hierarchy)
                updateEmployeeNameBreadCrumbList(hierarchy)
            } else {
                val list = fetchEmployeesOnLevelBasis(
                    ((clickedHierarchy.employeelevel) + 1).toString(),
                    clickedHierarchy.employeecode
                )
                showTeamHierarchyLevelList(list)
                updateEmployeeNameBreadCrumbList(list)
            }

            // Entries after the chosen crumb are dropped so the list stays aligned with the crumb
            // view. For example, with size 4 and position 1, indices 2 and 3 are removed.
            if (teamHierarchyBreadcrumbList.isNotEmpty()) {
                teamHierarchyBreadcrumbList.subList(
                    position + 1,
                    teamHierarchyBreadcrumbList.size
                ).clear()
            } else {
                hierarchy_recycler_view.visibility = View.GONE
                empty_hierarchy_list_msg.visibility = View.VISIBLE
            }
        }
    }

    //*********************************  Current BreadCrumb ******************************************//
    private fun onClickCurrentBreadCrumb(position: Int) {
        // Tapping the current crumb applies the same reset as going back, except that the total
        // filter view is left as is. teamHierarchyBreadcrumbList is not trimmed here.
        isDoneClick = false
        btn_refresh.visibility = View.GONE
        disableAnalysisView()
        clearCheckBoxCount()  // *** clear selection count
        defaultSelection()   // *** clear check box selection


        // As in navigateBack, index 0 rebuilds the whole top level from the stored list.
        if (position == 0) {
            employeeNameBreadCrumbList.clear()
            teamHierarchyBreadcrumbList.clear()
            showFirstLevelHierarchy()
        } else {
            hierarchy_recycler_view.visibility = View.VISIBLE
            empty_hierarchy_list_msg.visibility = View.GONE
            val hierarchy = mutableListOf<TeamHierarchy>()
            val clickedHierarchy = teamHierarchyBreadcrumbList[position]
            if (clickedHierarchy.isMulti) {
                clickedHierarchy.multiLevelList.forEach {
                    val list = fetchEmployeesOnLevelBasis(
                        ((clickedHierarchy.employeelevel) + 1).toString(),
                        it.employee_code
                    )
                    hierarchy.addAll(list)
                }
                showTeamHierarchyLevelList(hierarchy)
                updateEmployeeNameBreadCrumbList(hierarchy)
            } else {
                val list = fetchEmployeesOnLevelBasis(
                    ((clickedHierarchy.employeelevel) + 1).toString(),
                    clickedHierarchy.employeecode
                )
                showTeamHierarchyLevelList(list)
                updateEmployeeNameBreadCrumbList(list)
            }
        }
    }

    //***************** update Name Breadcrumb Employee List **********************************//
    private fun updateEmployeeNameBreadCrumbList(levelList: MutableList<TeamHierarchy>) {
        // A non-empty list empties the old list object in place and then points the field at the
        // given list. An empty list keeps the old siblings and shows the empty-list message
        // instead of the rows.
        if (levelList.isNotEmpty()) {
            employeeNameBreadCrumbList.removeAll(employeeNameBreadCrumbList)
            employeeNameBreadCrumbList = levelList
        } else {
            hierarchy_recycler_view.visibility = View.GONE
            empty_hierarchy_list_msg.visibility = View.VISIBLE
        }
    }

    //*********************************  TeamHierarchy Adapter ******************************************//
    private fun getTeamHierarchyAdapter(): TeamHierarchyAdapter {
        return TeamHierarchyAdapter(arrayListOf(), this, object : IClickListener {

            // Drill-down. The new crumb's options are read from the current siblings before they
            // are replaced, with the tapped name selected. The crumb and its node are pushed
            // together, and only then are the tapped row's children shown and kept as the new
            // siblings.
            override fun onItemClick(pos: Int, view: View) {
                clearCheckBoxCount()  // *** clear selection count
                defaultSelection()   // *** clear check box selection
                val clickedHierarchy = teamHierarchyAdapter!!.getItemAt(pos)
                val levelsList = getListOfEmployeeNames(employeeNameBreadCrumbList)
                val item = BreadcrumbItem(levelsList)
                item.setSelectedItem(clickedHierarchy.employeename)
                breadcrumbs_view.addItem(item)
                teamHierarchyBreadcrumbList.add(clickedHierarchy)
                val list = fetchEmployeesOnLevelBasis(
                    ((clickedHierarchy.employeelevel) + 1).toString(),
                    clickedHierarchy.employeecode
                )
                showTeamHierarchyLevelList(list)
                updateEmployeeNameBreadCrumbList(list)

            }

            // A pCount above -1 is an absolute count reported by the adapter; otherwise each check
            // adds 1 and each uncheck subtracts 1. Any uncheck also sets the toolbar back to
            // "Select All" and clears App.isAllSelected.
            override fun onCheckBoxClick(isChecked: Boolean, pCount: Int) {
                when {
                    pCount > -1 -> {
                        count = pCount
                    }
                    isChecked -> {
                        count += 1
                    }
                    else -> {
                        count -= 1
                        toolbar.findViewById<TextView>(R.id.select_all).text = "Select All"
                        App.isAllSelected = false
                    }
                }
                // Done is visible only while at least one row is checked.
                if (count > 0) {
                    btn_done.visibility = View.VISIBLE
                } else {
                    btn_done.visibility = View.GONE
                }
            }
        })
    }

    //*********************************  Show Hierarchy Level List ******************************************//
    private fun showTeamHierarchyLevelList(teamHierarchyList: MutableList<TeamHierarchy>) {
        // Every list passes through here, so rows always appear sorted by name whatever their
        // stored order.
        teamHierarchyAdapter!!.refreshItems(teamHierarchyList)
        teamHierarchyAdapter!!.sortByName()
    }


    //**********************************  Get Team Hierarchy Level ****************************************//
    private fun getTeamHierarchyLevelsFromDB() {
        // The storage read runs on the io scheduler and delivers on the main thread. Its
        // disposable goes to subscribe so it is tracked with the activity's other subscriptions.
        val levelsDisposable = teamHierarchyViewModel.getTeamHierarchyFromDB()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                if (response.isNotEmpty()) {
                    // Only a non-empty result replaces the stored list and builds the first level.
                    // An empty result only shows a message, and the screen stays empty.
                    teamHierarchyServerList = response.toMutableList()
                    showSnackBar(teamHierarchyView, "Successfully fetch hierarchy list")
                    showFirstLevelHierarchy()
                } else {
                    showSnackBar(teamHierarchyView, "There is no data in storage")
                }
            }, { throwable ->
                showSnackBar(teamHierarchyView, "Error: ${throwable.message}")
            })
        subscribe(levelsDisposable)
    }

    private fun showFirstLevelHierarchy() {
        if (teamHierarchyServerList.isNotEmpty()) {
            // Both maps are rebuilt from the full stored list each time the top level is shown,
            // for example after navigating back to Root.
            levelHashMap = mapAPIHierarchyListToHashMap(teamHierarchyServerList)
            managersHashMap = setManagersHashMap(teamHierarchyServerList)
            // Only level "1" rows make up the top level. If there are none, nothing is shown and
            // no Root node is appended.
            if (levelHashMap.containsKey("1")) {
                val hierarchyOnLevelOne = levelHashMap["1"]!!
                if (hierarchyOnLevelOne.isNotEmpty()) {
                    // The list returned by AppUtils.getDistinctRootLevelList is both shown and
                    // kept as the current siblings, so the first drill-down crumb offers these
                    // names.
                    val distinctList =
                        AppUtils.getDistinctRootLevelList(hierarchyOnLevelOne) as MutableList<TeamHierarchy>
                    showTeamHierarchyLevelList(distinctList)
                    employeeNameBreadCrumbList = distinctList
                    // A synthetic node built from the stored employeeCode and designation
                    // preferences, named "Root". It fills index 0 of teamHierarchyBreadcrumbList
                    // to match the Root crumb.
                    val rootNode = TeamHierarchy(
                        0,
                        AppPreferences.getString("employeeCode", "")!!.toLong(),
                        "Root",
                        0,
                        AppPreferences.getString("designation", "")!!,
                        0, "", false
                    )
                    teamHierarchyBreadcrumbList.add(rootNode)
                }
            }
        }
    }

    /**
     * Keeps the input order and any duplicate names, so crumb options line up with the rows.
     */
    private fun getListOfEmployeeNames(breadCrumbList: MutableList<TeamHierarchy>): MutableList<String> {
        val namesList = mutableListOf<String>()
        breadCrumbList.forEach {
            namesList.add(it.employeename)
        }
        return namesList
    }

    //****************************** Get and Set Hierarchy List on Level Basis **************************//
    private fun mapAPIHierarchyListToHashMap(responseList: MutableList<TeamHierarchy>): HashMap<String, MutableList<TeamHierarchy>> {
        // Rows are grouped under their level string and keep their input order. For example, rows
        // at levels 1, 2 and 2 give {"1":[a], "2":[b, c]}.
        val dataMap = HashMap<String, MutableList<TeamHierarchy>>()
        for (myobj in responseList) {
            val key = myobj.employeelevel.toString()
            when {
                dataMap.containsKey(key) -> {
                    val codeList = dataMap[key]
                    codeList!!.add(myobj)
                    dataMap[key] = codeList
                }
                else -> {
                    val codeList = mutableListOf<TeamHierarchy>()
                    codeList.add(myobj)
                    dataMap[key] = codeList
                }
            }
        }
        return dataMap
    }

    /**
     * Keyed by employee code. An employee listed in several rows under different managers collects
     * all of those names, and repeated names collapse in the set.
     */
    private fun setManagersHashMap(responseList: MutableList<TeamHierarchy>): HashMap<String, HashSet<String>> {
        val dataMap = HashMap<String, HashSet<String>>()
        for (myobj in responseList) {
            val key = myobj.employeecode.toString()
            when {
                dataMap.containsKey(key) -> {
                    val codeList = dataMap[key]!!
                    myobj.managerName?.let {
                        codeList.add(it)
                        dataMap[key] = codeList
                    }
                }
                else -> {
                    val codeList = hashSetOf<String>()
                    // an employee without a manager name gets no entry
                    myobj.managerName?.let {
                        codeList.add(it)
                        dataMap[key] = codeList
                    }
                }
            }
        }
        return dataMap
    }

    /**
     * Linearly scans one level bucket for rows whose manager_code matches. A missing level or no
     * match gives an empty list, which callers read as "no further level".
     */
    private fun fetchEmployeesOnLevelBasis(level: String, employeeCode: Long): MutableList<TeamHierarchy> {
        val employeesListBaseOnCode = mutableListOf<TeamHierarchy>()
        if (levelHashMap.containsKey(level)) {
            val hierarchyOnLevel = levelHashMap[level]
            if (hierarchyOnLevel!!.size > 0) {
                for (myobj in hierarchyOnLevel) {
                    if (myobj.manager_code == employeeCode) {
                        employeesListBaseOnCode.add(myobj)
                    }
                }
            }
        }
        return employeesListBaseOnCode
    }


    /**
     * Back first resets the analysis-run flag and hides refresh.
     */
    override fun onBackPressed() {
        isDoneClick = false
        btn_refresh.visibility = View.GONE
        // With more than the Root crumb, the last crumb is removed and the screen goes to the new
        // last index. For example, 3 items become 2, which calls navigateBack(1); at Root, the
        // activity closes as usual.
        if (breadcrumbs_view.items.size > 1) {
            breadcrumbs_view.removeLastItem()
            val index = breadcrumbs_view.items.size
            navigateBack(index - 1)
        } else {
            super.onBackPressed()
        }

    }

    /**
     * Zeroes the shared selection count and hides Done. Callers run it before defaultSelection
     * clears the checks.
     */
    private fun clearCheckBoxCount() {
        count = 0
        btn_done.visibility = View.GONE
    }


    //********************************* Create Option Menu For Hierarchy list  ************************************//
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.team_hierarchy_menu, menu)
        // sortMenuItem is assigned only here. enableAnalysisView and disableAnalysisView set its
        // visibility, so they depend on the menu having been created.
        sortMenuItem = menu!!.findItem(R.id.menu_sort)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The calendar item toggles the date panel. Refresh only appears alongside it once an
        // analysis has run.
        if (item.itemId == R.id.menu_calendar) {
            if (ll_date_picker_layout.visibility == View.VISIBLE) {
                ll_date_picker_layout.visibility = View.GONE
                btn_refresh.visibility = View.GONE
            } else {
                ll_date_picker_layout.visibility = View.VISIBLE
                if (isDoneClick) {
                    btn_refresh.visibility = View.VISIBLE
                }
            }
            return true
        }

        // The sort sub-item opens the sort dialog, which sorts the analysis adapter.
        if (item.itemId == R.id.sub_item_sort) {
            // *** Sort
            showSortByDialog()

            return true
        }
        return super.onOptionsItemSelected(item)
    }


    //************************************** Select All Check Boxes  ********************************************//

    private fun onSelectionCheckBoxes() {
        // App.isAllSelected is read as the current state: when true, all rows are unchecked and
        // the label becomes "Select All"; otherwise all rows are checked. This method does not
        // change the flag itself.
        if (App.isAllSelected) {
            toolbar.findViewById<TextView>(R.id.select_all).text = "Select All"
            teamHierarchyAdapter?.unSelectAllItems()
            btn_done.visibility = View.GONE
        } else {
            toolbar.findViewById<TextView>(R.id.select_all).text = "UnSelect All"
            teamHierarchyAdapter?.selectAllItems()
            btn_done.visibility = View.VISIBLE
        }
    }

    private fun defaultSelection() {
        // Forcing the flag to true makes the toggle take its unselect branch, which clears every
        // check, resets the label and hides Done.
        App.isAllSelected = true
        onSelectionCheckBoxes()
    }


    //***************************** Open Date Picker Dialog ****************************************//

    private fun setSelectedDate(selectedDate: String, dateType: String) {
        // The pick and today are both parsed with the same day-only pattern, so the comparisons
        // ignore time of day.
        val showSelectedDate = SimpleDateFormat("yyyy-MM-dd").parse(selectedDate)
        val showTodayDate = SimpleDateFormat("yyyy-MM-dd").parse(
            AppUtils.getDate(
                AppUtils.pakistanDateTime
            )
        )
        // Any date after today is rejected, and neither bound changes.
        val showDateConditionValue = showSelectedDate!!.after(showTodayDate)
        if (showDateConditionValue) {
            showSnackBar(teamHierarchyView, "Date should be less than today Date")
        } else {
            // Missing bounds default to today. The first start pick is therefore compared against
            // today as the end, even though end_date is still empty.
            if (parsedStartDate == null) {
                parsedStartDate = showTodayDate
            }
            if (parsedEndDate == null) {
                parsedEndDate = showTodayDate
            }
            if (dateType == "S") {
                // A start is accepted when it is before the current end or equal to it. Otherwise
                // the earlier start is kept.
                if (!showSelectedDate.before(parsedEndDate) && (showSelectedDate != parsedEndDate)) {
                    showSnackBar(teamHierarchyView, "Start date should be less than End Date")
                } else {
                    parsedStartDate = showSelectedDate
                    start_date = selectedDate
                    tv_start_date.text = start_date
                }
            } else if (dateType == "E") {
                // An end is accepted when it is after the current start or equal to it. The
                // rejection message is the same one used for a bad start.
                if (!showSelectedDate.after(parsedStartDate) && (showSelectedDate != parsedStartDate)) {
                    showSnackBar(teamHierarchyView, "Start date should be less than End Date")
                } else {
                    parsedEndDate = showSelectedDate
                    end_date = selectedDate
                    tv_end_date.text = end_date
                }
            }
        }
    }

    private fun openDatePicker(dateType: String) {
        // While a picker is open, further taps are ignored. The lambda captures this call's
        // dateType, so the pick goes to the bound that was tapped.
        if (datePickerDialog == null) {
            val now = Calendar.getInstance()
            datePickerDialog = DatePickerDialog.newInstance(
                { _, year, monthOfYear, dayOfMonth ->
                    val date =
                        year.toString() + "-" + (if (monthOfYear + 1 < 10) "0" + (monthOfYear + 1) else monthOfYear + 1) + "-" + (if (dayOfMonth < 10) "0" + dayOfMonth else dayOfMonth)
                    setSelectedDate(date, dateType)
                    // The field is cleared after a pick so the next tap builds a fresh picker.
                    datePickerDialog = null
                },
                now.get(Calendar.YEAR),
                now.get(Calendar.MONTH),
                now.get(Calendar.DAY_OF_MONTH)
            )

            datePickerDialog!!.apply {
                setOnCancelListener {
                    datePickerDialog = null
                }
                autoDismiss(true)
                // The library dialog is shown through the activity's fragmentManager and closes
                // itself after a pick.
                show(this@TeamHierarchyActivity.fragmentManager, "Datepickerdialog")
            }
        }
    }


    //*****************************  Analysis View Enable and Disable  *********************************************//

    private fun enableAnalysisView() {
        // Analysis mode hides the hierarchy rows and the date panel, hides Done and Select All,
        // and shows share and sort. A new analysis adapter is created, so earlier cards are
        // dropped.
        hierarchy_recycler_view.visibility = View.GONE
        ll_analysis_view.visibility = View.VISIBLE
        if (ll_date_picker_layout.visibility == View.VISIBLE) {
            ll_date_picker_layout.visibility = View.GONE
        }
        btn_done.visibility = View.GONE
        toolbar.findViewById<TextView>(R.id.select_all).visibility = View.GONE
        toolbar.findViewById<ImageView>(R.id.imv_share).visibility = View.VISIBLE
        sortMenuItem.isVisible = true

        analysisRecyclerViewInitialization()
        count = 0
        defaultAnalysisSelection()
    }

    /**
     * Restores hierarchy mode. The analysis selection state is reset too, so it does not carry
     * over.
     */
    private fun disableAnalysisView() {
        hierarchy_recycler_view.visibility = View.VISIBLE
        ll_analysis_view.visibility = View.GONE
        toolbar.findViewById<TextView>(R.id.select_all).visibility = View.VISIBLE
        toolbar.findViewById<ImageView>(R.id.imv_share).visibility = View.GONE
        sortMenuItem.isVisible = false
        count = 0
        defaultAnalysisSelection()
    }

    private fun defaultAnalysisSelection() {
        // The flag is set to true and the card selection bar and its Done button are hidden.
        App.isAllSelected = true
        btn_analysis_done.visibility = View.GONE
        rl_analysis_selection_view.visibility = View.GONE
        isMultiSelect = false
    }

    private fun onSelectionAnalysisCheckBoxes() {
        // Works like onSelectionCheckBoxes, but on the analysis cards and their own label and Done
        // button.
        if (App.isAllSelected) {
            tv_analysis_selection.text = "Select All"
            hierarchyAnalysisAdapter?.unSelectAllAnalysisItems()
            btn_analysis_done.visibility = View.GONE
        } else {
            tv_analysis_selection.text = "UnSelect All"
            hierarchyAnalysisAdapter?.selectAllAnalysisItems()
            btn_analysis_done.visibility = View.VISIBLE
        }
    }


    /**
     * Checks every card and shows the card Done button. App.isAllSelected is left unchanged.
     */
    private fun analysisCardSelectAll() {
        hierarchyAnalysisAdapter?.selectAllAnalysisItems()
        btn_analysis_done.visibility = View.VISIBLE
    }

    /**
     * Unchecks every card and hides the card Done button.
     */
    private fun analysisCardUnSelectAll() {
        hierarchyAnalysisAdapter?.unSelectAllAnalysisItems()
        btn_analysis_done.visibility = View.GONE
        isMultiSelect = false
    }


    private fun analysisRecyclerViewInitialization() {

        // Runs on every entry into analysis mode, so each run gets a new adapter and layout
        // manager.
        analysisLinearLayoutManager = LinearLayoutManager(this)
        analysis_recycler_view.layoutManager = analysisLinearLayoutManager
        hierarchyAnalysisAdapter = getHierarchyAnalysisAdapter()
        analysis_recycler_view.adapter = hierarchyAnalysisAdapter

        // The listener of an earlier entry is removed first, so only the one added most recently,
        // which onDestroy removes, stays registered.
        if (this::scrollListener.isInitialized) {
            analysis_recycler_view.removeOnScrollListener(scrollListener)
        }
        scrollListener = object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                if (!isScrollListener) {
                    isScrollListener = true
                } else {
                    // Once the list can scroll upward, meaning it is no longer at the top, the
                    // rows-count label is hidden.
                    if (analysis_recycler_view.canScrollVertically(-1)) {
                        if (tv_booking_cards_count.visibility == View.VISIBLE) {
                            tv_booking_cards_count.visibility = View.GONE
                        }
                    }
                }
            }
        }
        analysis_recycler_view.addOnScrollListener(scrollListener)
    }


    //*********************************  Multi / Single Card Selection ******************************************//

    private fun getHierarchyAnalysisAdapter(): TeamHierarchyAnalysisAdapter {
        return TeamHierarchyAnalysisAdapter(arrayListOf(), this, object : IClickListener {

            // Tapping a card drills into that employee's subordinates, or offers the detail
            // screens if there are none.
            override fun onItemClick(pos: Int, view: View) {
                val selectedObj = hierarchyAnalysisAdapter!!.getItemAt(pos)
                analysisSingleCardSelection(selectedObj)
            }

            // Uses the same absolute-or-step counting as the hierarchy list and writes the same
            // count field.
            override fun onCheckBoxClick(isChecked: Boolean, pCount: Int) {
                when {
                    pCount > -1 -> {
                        count = pCount
                    }
                    isChecked -> {
                        count += 1
                    }
                    else -> {
                        count -= 1
                        App.isAllSelected = false
                    }
                }
                // The selection bar and the card Done button stay visible while any card is
                // checked.
                if (count > 0) {
                    rl_analysis_selection_view.visibility = View.VISIBLE
                    btn_analysis_done.visibility = View.VISIBLE
                } else {
                    rl_analysis_selection_view.visibility = View.GONE
                    btn_analysis_done.visibility = View.GONE
                }
            }

        })
    }

    private fun analysisSingleCardSelection(selectedObj: HierarchyAnalysis) {
        // The level comes from the stored list by employee code, and is 0 when the code is absent.
        // The card is rebuilt as a TeamHierarchy so it can be pushed as a crumb node.
        val level = searchEmployeeLevelOnBasisOfEmpCode(selectedObj.employee_code)
        val teamHierarchySelectedObj = TeamHierarchy(
            0, selectedObj.employee_code, selectedObj.employee_name,
            0, selectedObj.designation, level,
            "", false
        )

        val list = fetchEmployeesOnLevelBasis(
            ((teamHierarchySelectedObj.employeelevel) + 1).toString(),
            teamHierarchySelectedObj.employeecode
        )
        // If the employee has subordinates, a crumb is pushed, the subordinates become the
        // siblings, the cards are cleared and a new analysis is requested for them. Otherwise the
        // detail-screen choice opens.
        if (list.size > 0) {
            val levelsList = getListOfEmployeeNames(employeeNameBreadCrumbList)
            val item = BreadcrumbItem(levelsList)
            item.setSelectedItem(teamHierarchySelectedObj.employeename)
            breadcrumbs_view.addItem(item)
            teamHierarchyBreadcrumbList.add(teamHierarchySelectedObj)
            updateEmployeeNameBreadCrumbList(list)
            // The shared list is emptied in place and the adapter refreshed, so old cards
            // disappear before the new response arrives.
            analysisListToShare.removeAll(analysisListToShare)
            hierarchyAnalysisAdapter!!.refreshItems(analysisListToShare)
            hierarchyAnalysisAdapter!!.notifyDataSetChanged()

            // ************************ Get Analysis Report *************************//
            val employeeCodes = getStringOfEmployees(list)
            if (!parsedStartDate!!.before(parsedEndDate) && (parsedStartDate != parsedEndDate)) {
                btn_refresh.visibility = View.GONE
                ll_date_picker_layout.visibility = View.VISIBLE
                showSnackBar(
                    teamHierarchyView,
                    "Start date should be less than End Date"
                )
            } else {
                getAnalysisReportAPI(employeeCodes, start_date, end_date)
            }

        } else {
            showSROptionDialog(selectedObj.employee_code)
        }
    }

    private fun analysisCardMultiSelect() {
        // Gathers the checked cards. Exactly one checked card takes the same path as tapping it.
        val allCardList = hierarchyAnalysisAdapter!!.getItems()
        val selectedCardList = mutableListOf<HierarchyAnalysis>()
        allCardList.forEach {
            if (it.isSelected) {
                selectedCardList.add(it)
            }
        }
        if (selectedCardList.size == 1) {
            analysisSingleCardSelection(selectedCardList[0])
        } else {
            var commaSeparatedDummyEmpCodes = ""
            var noFurtherLevelCardsCount = 0 // *** cards without a further level
            // The level is the deepest among the selected cards: a card kept from the level above
            // had no team there, so it has no further level on any.
            val level = selectedCardList.maxOfOrNull { searchEmployeeLevelOnBasisOfEmpCode(it.employee_code) } ?: 0
            val teamHierarchyList = mutableListOf<TeamHierarchy>()
            val dummyEmployeeCodesList = mutableListOf<Long>()

            // *****  get Further Level of Particular Multi - selected Employee codes *****//

            if (selectedCardList.isNotEmpty()) {
                for (empCodeObj in selectedCardList) {
                    val furtherLevelEmployees = fetchEmployeesOnLevelBasis(
                        ((level) + 1).toString(),
                        empCodeObj.employee_code
                    )

                    // A card with subordinates adds their codes. A card without any adds its own
                    // code, so its card stays in the next result.
                    val commaSeparatedEmployeeCodes = getStringOfEmployees(furtherLevelEmployees) // **** comma separated
                    // **************  if further level length is zero  **********************//
                    if (furtherLevelEmployees.isEmpty()) {
                        // For example, card 100 with subordinates 201 and 202 plus card 300 with
                        // none give "201,202," after the loop and dummy codes [300].
                        noFurtherLevelCardsCount++
                        dummyEmployeeCodesList.add(empCodeObj.employee_code)
                    } else {
                        // **************  if further level length is > 0  **********************//
                        commaSeparatedDummyEmpCodes = "$commaSeparatedDummyEmpCodes$commaSeparatedEmployeeCodes,"
                        teamHierarchyList.addAll(furtherLevelEmployees)
                    }
                }

                // cards without a further level are added with their own codes
                commaSeparatedDummyEmpCodes = if (dummyEmployeeCodesList.isNotEmpty()) {
                    // Continuing the example, this step gives "201,202,300,", and the last-comma
                    // step below leaves "201,202,300".
                    val joinedCodes = dummyEmployeeCodesList.joinToString()
                    val commaSeparatedCodes = joinedCodes.replace("\\s".toRegex(), "")
                    "$commaSeparatedDummyEmpCodes$commaSeparatedCodes,"
                } else {
                    commaSeparatedDummyEmpCodes
                }

                // **************  Remove Last Comma ********************//
                commaSeparatedDummyEmpCodes =  if(commaSeparatedDummyEmpCodes.endsWith(",")){
                    commaSeparatedDummyEmpCodes.substring(0, commaSeparatedDummyEmpCodes.length - 1)
                }else{
                    commaSeparatedDummyEmpCodes
                }
            }

            // A synthetic node named "Level N Multi" that carries the selected cards. navigateBack
            // and onClickCurrentBreadCrumb re-expand all of them from it.
            val hierarchy = TeamHierarchy(0, 0, "Level " + level + " Multi", 0, "", level, "", false, true, selectedCardList)

            // A crumb is pushed only if at least one selected card has subordinates. If none do,
            // an info dialog is shown and nothing changes.
            if (selectedCardList.size != noFurtherLevelCardsCount) {
                // The multi node is added to the current siblings so the new crumb can list and
                // select its name.
                employeeNameBreadCrumbList.add(hierarchy)
                val levelsList = getListOfEmployeeNames(employeeNameBreadCrumbList)
                val item = BreadcrumbItem(levelsList)
                item.setSelectedItem(hierarchy.employeename)
                breadcrumbs_view.addItem(item)
                teamHierarchyBreadcrumbList.add(hierarchy)
                // The merged subordinates of all selected cards become the siblings. The old
                // sibling list is emptied in place first.
                updateEmployeeNameBreadCrumbList(teamHierarchyList)


                // ************************ Get Analysis Report *************************//
                if (!parsedStartDate!!.before(parsedEndDate) && (parsedStartDate != parsedEndDate)) {
                    btn_refresh.visibility = View.GONE
                    ll_date_picker_layout.visibility = View.VISIBLE
                    showSnackBar(
                        teamHierarchyView,
                        "Start date should be less than End Date"
                    )
                } else {
                    getAnalysisReportAPI(commaSeparatedDummyEmpCodes, start_date, end_date)
                }

            } else {
                showAlertDialog(
                    null,
                    "Hierarchy Analysis Info",
                    "All cards have no further hierarchy levels"
                )
            }
        }
    }

    /**
     * The first row with a matching code wins. An unknown code returns 0, so callers then search
     * level "1" for its children.
     */
    private fun searchEmployeeLevelOnBasisOfEmpCode(empCode: Long): Int {
        if (teamHierarchyServerList.isNotEmpty()) {
            for (myHierarchyObj in teamHierarchyServerList) {
                if (myHierarchyObj.employeecode == empCode) {
                    return myHierarchyObj.employeelevel
                }
            }
        }
        return 0
    }

    //************************ Comma Separated Employee Codes **************************//
    private fun getStringOfEmployees(dataList: MutableList<TeamHierarchy>): String {
        val idsList = mutableListOf<Long>()
        if (dataList.isNotEmpty()) {
            for (myObj in dataList) {
                idsList.add(myObj.employeecode)
            }
        }

        var commaSeparatedCodes = ""
        if (idsList.isNotEmpty()) {
            //************* converts list to comma separated list ************
            commaSeparatedCodes = idsList.joinToString().replace("\\s".toRegex(), "")
        }
        return commaSeparatedCodes
    }


    // **************************** Get Analysis Report List Api *****************************//

    private fun getAnalysisReportAPI(employeeCodes: String, start_date: String, end_date: String) {

        // A progress dialog blocks the screen during the request. Refresh, the date panel and the
        // rows-count label are hidden until results arrive.
        val loadingMSG = getString(R.string.loading_analysis)
        showProgressDialog(null, "Loading", loadingMSG)
        btn_refresh.visibility = View.GONE
        ll_date_picker_layout.visibility = View.GONE
        tv_booking_cards_count.visibility = View.GONE

        // The company filter codes go with every request, and an empty string is sent when no
        // company is checked.
        val analysisDisposable = teamHierarchyViewModel.getHierarchyAnalysis(
            token,
            employeeCodes, start_date, end_date, commaSeparatedFilterCompanyCodes
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->

                if (response != null) {
                    // Any non-null response resets the card selection state before it is handled.
                    defaultAnalysisSelection()
                    if (response.isSuccessful) {
                        hideProgressDialog()
                        // After the cards are shown, the productive split and its radio filter
                        // appear only if some card's total is exactly "0".
                        val hierarchyAnalysisList = response.body()!!
                        showAnalysisList(hierarchyAnalysisList)
                        if (isListContainAnyZeroTotalValue(hierarchyAnalysisList)) {
                            ll_total_value_filter_view.visibility = View.VISIBLE
                            filterHierarchyAnalysisList(hierarchyAnalysisList)
                        } else {
                            ll_total_value_filter_view.visibility = View.GONE
                        }
                    } else {
                        // A 401 response hides the progress dialog and sends the user to login.
                        // Other failures show the parsed error message both in the dialog and as a
                        // snackbar.
                        if (response.code() == API_401_UNAUTHORIZED) {
                            hideProgressDialog()
                            AppUtils.moveToLoginActivity(this)
                        } else {
                            val parsedError = ErrorUtils.parseError(response)
                            val errorMessage = parsedError.message()!!
                            hideProgressDialog(
                                "Team Hierarchy Analysis",
                                errorMessage,
                                false,
                                SweetAlertDialog.ERROR_TYPE
                            )
                            showSnackBar(teamHierarchyView, errorMessage)
                        }
                    }
                }
            }, { error ->
                if (error is UnknownHostException) {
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
        subscribe(analysisDisposable)
    }

    private fun showAnalysisList(hierarchyAnalysisList: List<HierarchyAnalysis>) {
        // The list becomes both the adapter's content and the share source. The rows-count label
        // appears only when there are more than 3 cards.
        analysisListToShare = hierarchyAnalysisList as MutableList<HierarchyAnalysis>
        hierarchyAnalysisAdapter!!.refreshItems(analysisListToShare)
        hierarchyAnalysisAdapter!!.notifyDataSetChanged()
        if (hierarchyAnalysisAdapter!!.getItems().isNotEmpty()) {
            if (hierarchyAnalysisAdapter!!.getItems().size > 3) {
                tv_booking_cards_count.visibility = View.VISIBLE
                tv_booking_cards_count.text =
                    "Rows Count = ${hierarchyAnalysisAdapter!!.getItems().size}"
            }
        }

    }

    private fun isListContainAnyZeroTotalValue(hierarchyAnalysisList: List<HierarchyAnalysis>): Boolean {
        for (hAnalysis in hierarchyAnalysisList) {
            // The test is an exact string compare, so a total such as "0.0" is not treated as
            // zero.
            if (hAnalysis.total_value == "0") {
                return true
            }
        }
        return false
    }

    //********************* Radio Group Listener ************************* //


    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        // The checked button's id picks which stored list to show. These lists are filled only by
        // filterHierarchyAnalysisList.
        when (group?.findViewById<RadioButton>(group.checkedRadioButtonId)?.id) {
            R.id.rb_all -> {
                showAnalysisList(hierarchyList)
            }
            R.id.rb_productive -> {
                showAnalysisList(productiveList)
            }
            R.id.rb_non_productive -> {
                showAnalysisList(nonProductiveList)
            }
        }

    }


    private fun filterHierarchyAnalysisList(hierarchyAnalysis: List<HierarchyAnalysis>) {
        // hierarchyList becomes a copy of the whole response. Each card then goes to
        // nonProductiveList when its total is "0" and to productiveList otherwise, keeping the
        // response order.
        hierarchyList.clear()
        productiveList.clear()
        nonProductiveList.clear()
        this.hierarchyList = hierarchyAnalysis.toMutableList()
        for (myObj in hierarchyAnalysis) {
            if (myObj.total_value == "0") {
                nonProductiveList.add(myObj)
            } else {
                productiveList.add(myObj)
            }
        }
    }

    //*********************************  Navigate to BusinessPartner / Customer Screen ******************************************//

    private fun showSROptionDialog(srEmpCode: Long) {
        // The date panel and refresh are hidden behind the dialog. Because the dialog is not
        // cancelable, it closes only through one of its options or the cancel icon.
        ll_date_picker_layout.visibility = View.GONE
        btn_refresh.visibility = View.GONE

        val mDialogView = LayoutInflater.from(this).inflate(R.layout.layout_dialog, null)
        // AlertDialogBuilder
        val mBuilder = AlertDialog.Builder(this)
            .setView(mDialogView)
        //show dialog
        val mAlertDialog = mBuilder.show()
        mAlertDialog.setCancelable(false)

        // The item-wise option is hidden. The customer-wise and business-partner options each open
        // the detail screen with their own sr_option.
        val tvSrWise = mDialogView.findViewById<TextView>(R.id.tv_item_wise)
        tvSrWise.visibility = View.GONE
        val tvCustomerWise = mDialogView.findViewById<TextView>(R.id.tv_customer_wise)
        tvCustomerWise.setOnClickListener {
            moveToSrScreen(srEmpCode, "customer_wise")
            mAlertDialog.dismiss()
        }
        val tvBusinessPartner = mDialogView.findViewById<TextView>(R.id.tv_business_partner)
        tvBusinessPartner.setOnClickListener {
            moveToSrScreen(srEmpCode, "business_partner_wise")
            mAlertDialog.dismiss()
        }
        mDialogView.imv_cancel.setOnClickListener {
            mAlertDialog.dismiss()
        }

    }

    private fun moveToSrScreen(srEmpCode: Long, srOption: String) {
        // The detail screen gets the employee, the chosen option and this screen's dates and
        // company filter, so it reports on the same range. complaint_status is sent empty.
        val intent = Intent(this, AnalysisFragmentBaseActivity::class.java)
        intent.putExtra("analysis_type", "booking_analysis")
        intent.putExtra("sr_emp_code", srEmpCode)
        intent.putExtra("sr_option", srOption)
        intent.putExtra("start_date", start_date)
        intent.putExtra("end_date", end_date)
        intent.putExtra("filter_company_codes", commaSeparatedFilterCompanyCodes)
        intent.putExtra("complaint_status", "")
        startActivity(intent)
    }

    //********************************** Share Analysis List ***************************************//

    private fun shareIntent(msg: String) {
        // Sends plain text through the system chooser.
        val shareIntent = Intent().apply {
            action = Intent.ACTION_SEND
            putExtra(Intent.EXTRA_TEXT, msg)
            type = "text/plain"
        }
        startActivity(Intent.createChooser(shareIntent, "Share Via"))
    }

    private fun shareAnalysisList() {
        // Produces one block per card with name, unique customers, total customers and total
        // value, separated by blank lines. Nothing is shared when there are no cards.
        if (analysisListToShare.size > 0) {
            var shareMsg = ""
            for (myObj in analysisListToShare) {
                val msg =
                    "Employee Name: ${myObj.employee_name}\nUnique Customers: ${myObj.unique_customers}\nTotal Customers: ${myObj.total_customers}\nTotal Value: ${myObj.total_value}\n\n\n"
                shareMsg += msg
            }
            shareIntent(shareMsg)
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // App.isAllSelected lives on App, so it is set back to false when this screen ends.
        App.isAllSelected = false
        // The listener is removed only if analysis mode was ever opened and the view still exists.
        if (analysis_recycler_view != null && this::scrollListener.isInitialized) {
            analysis_recycler_view.removeOnScrollListener(scrollListener)
        }
    }

    /**
     * Joins codes with commas and no spaces, and returns "" for an empty list.
     */
    private fun getCommaSeparatedString(idsList: MutableList<Long>): String {
        var commaSeparatedCodes = ""
        if (idsList.isNotEmpty()) {
            //************* converts list to comma separated list ************
            commaSeparatedCodes = idsList.joinToString().replace("\\s".toRegex(), "")
        }
        return commaSeparatedCodes
    }

    /**
     * Only checked companies contribute, using their integer companyCode. For example, checked
     * codes 12 and 15 give "12,15".
     */
    private fun getStringOfSelectedCompanies(empCodesList: MutableList<GenericCompany>): String {
        val codesList = mutableListOf<Int>()
        if (empCodesList.isNotEmpty()) {
            for (myObj in empCodesList) {
                if (myObj.isSelected) {
                    codesList.add(myObj.companyCode)
                }
            }
        }
        var commaSeparatedCodes = ""
        if (codesList.isNotEmpty()) {
            commaSeparatedCodes = codesList.joinToString().replace("\\s".toRegex(), "")
        }
        return commaSeparatedCodes

    }

    private fun showFilterDialog() {
        // The dialog is not cancelable, so it closes only through Close or Done.
        val mDialogView = LayoutInflater.from(this).inflate(R.layout.popup_filter, null)
        // AlertDialogBuilder
        val mBuilder = AlertDialog.Builder(this)
            .setView(mDialogView)
            .setCancelable(false)
        //show dialog
        val mAlertDialog = mBuilder.show()

        filterLinearLayoutManager = LinearLayoutManager(this)
        mDialogView.filter_recycler_view.layoutManager = filterLinearLayoutManager

        // The adapter works on companiesList itself. Each checkbox change adds or removes the
        // company in selectedCompaniesList and its chip in the dialog.
        filterAdapter =
            FilterAdapter(companiesList as ArrayList<GenericCompany>, this, object : FilterClickListener {

                    override fun onCheckBoxClick(isChecked: Boolean, position: Int) {
                        val c = filterAdapter.getItemAt(position)
                        if (c.isSelected) {
                            selectedCompaniesList.add(c)
                            inflateSelectedCompaniesView(mDialogView, c)
                        } else {
                            selectedCompaniesList.remove(c)
                            removeSelectedCompanyView(mDialogView, c)
                        }
                    }
                })

        mDialogView.filter_recycler_view.adapter = filterAdapter

        // Each keystroke and each submit filter the company list by the query text.
        mDialogView.search_view.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                filterAdapter.filter.filter(query)
                return false
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                filterAdapter.filter.filter(newText)
                return false
            }
        })

        // Chips are rebuilt from the remembered selection, because each dialog inflates a fresh
        // empty container.
        if (selectedCompaniesList.isNotEmpty()) {
            for (c in selectedCompaniesList) {
                inflateSelectedCompaniesView(mDialogView, c)
            }
        }


        // Close dismisses the dialog without updating commaSeparatedFilterCompanyCodes, so the
        // previous filter stays in force.
        mDialogView.tv_close.setOnClickListener {
            mAlertDialog.dismiss()
        }

        // Clear All unchecks every company in the adapter and drops all chips and remembered
        // selections.
        mDialogView.tv_clear_all.setOnClickListener {
            filterAdapter.unSelectAllItems()
            removeAllChildViews(mDialogView)
        }

        // Done clears the search first, then rebuilds the filter codes from the adapter's items.
        // It re-runs the current analysis only when both dates are set and in order.
        mDialogView.btn_filter_done.setOnClickListener {
            mDialogView.search_view.setQuery("", false)
            mDialogView.search_view.clearFocus()
            companiesList = filterAdapter.getItems() as MutableList<GenericCompany>
            commaSeparatedFilterCompanyCodes = getStringOfSelectedCompanies(companiesList)
            mAlertDialog.dismiss()

            if (start_date.isNotEmpty() && end_date.isNotEmpty()) {
                if (parsedStartDate!!.before(parsedEndDate) || (parsedStartDate == parsedEndDate)) {
                    refreshAnalysisReport()
                } else {
                    ll_date_picker_layout.visibility = View.VISIBLE
                    showSnackBar(
                        teamHierarchyView,
                        "Start date should be less than End Date"
                    )
                }
            } else {
                ll_date_picker_layout.visibility = View.VISIBLE
                showSnackBar(
                    teamHierarchyView,
                    "Please select start and end date from calendar to proceed"
                )
            }
        }
    }


    /**
     * Each chip is tagged with the company name so removeSelectedCompanyView can find it again by
     * that tag.
     */
    private fun inflateSelectedCompaniesView(dialogView: View, companyObj: GenericCompany) {
        val mInflater = LayoutInflater.from(this)
        val mainView =
            mInflater.inflate(R.layout.item_selected, null, false)
        val textView = mainView.findViewById<TextView>(R.id.tv_selected_company_name)
        textView.text = companyObj.companyName
        mainView.tag = companyObj.companyName
        dialogView.ll_selected_container.addView(mainView)

    }

    private fun removeSelectedCompanyView(dialogView: View, companyObj: GenericCompany) {
        // findViewWithTag returns the first view whose tag equals the name, so companies with the
        // same name share one lookup.
        val removedView = dialogView.ll_selected_container.findViewWithTag<View>(companyObj.companyName)
        dialogView.ll_selected_container.removeView(removedView)
    }

    private fun removeAllChildViews(dialogView: View) {
        if (selectedCompaniesList.isNotEmpty()) {
            // Empties the remembered selection before the chips are removed.
            selectedCompaniesList.removeAll(selectedCompaniesList)
        }
        dialogView.ll_selected_container.removeAllViews()
    }


    private fun showSortByDialog() {
        val mDialogView = LayoutInflater.from(this).inflate(R.layout.dialog_sorting, null)
        // AlertDialogBuilder
        val sortDialogBuilder = AlertDialog.Builder(this)
            .setView(mDialogView)
            .setCancelable(false)
        //show dialog
        val sortDialog = sortDialogBuilder.show()


        // Index 0 is only a prompt, so choosing it leaves no sort type set.
        val sortBy = arrayOf("Select Sort By ", "By Name", "By Total Value")
        surveyAdapter = SurveyAdapter(sortBy.toMutableList(), this)
        mDialogView.sortSpinner.adapter = surveyAdapter
        var selectedSortType = ""
        var selectedOrder = ""

        // The chosen radio button adds the order text that is appended to the sort type.
        mDialogView.sortRadioGroup.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.radioBtnAscending -> {
                    selectedOrder = "(Ascending)"
                }
                R.id.radioBtnDescending -> {
                    selectedOrder = "(Descending)"
                }
            }
        }

        mDialogView.sortSpinner?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // the first entry is only a hint
                selectedSortType = when (position) {
                    1 -> "By Name"
                    2 -> "By Total Value"
                    else -> ""
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }

        mDialogView.btn_dialog_sort_done.setOnClickListener {
            if (selectedSortType.isNotEmpty()) {
                // The type and order are combined, for example "By Name (Ascending)". If no order
                // was picked, the text "By Name " matches no branch, and the dialog closes without
                // sorting.
                selectedSortType = "$selectedSortType $selectedOrder"
                when {
                    selectedSortType == "By Name (Ascending)" -> hierarchyAnalysisAdapter!!.sortName("ASCENDING")
                    selectedSortType == "By Name (Descending)" -> hierarchyAnalysisAdapter!!.sortName("DESCENDING")
                    selectedSortType == "By Total Value (Ascending)" -> hierarchyAnalysisAdapter!!.sortTotalValue(
                        "ASCENDING"
                    )
                    selectedSortType == "By Total Value (Descending)" -> hierarchyAnalysisAdapter!!.sortTotalValue(
                        "DESCENDING"
                    )
                }
                sortDialog.dismiss()
            } else {
                // Without a sort type the dialog stays open and only shows a prompt.
                showSnackBar(teamHierarchyView, "Please select sort type to proceed")
            }
        }

        mDialogView.btn_dialog_sort_cancel.setOnClickListener {
            sortDialog.dismiss()
        }
    }

}
