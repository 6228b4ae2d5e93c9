/*
 * Lets the user walk down a team hierarchy loaded from local storage, pick employees and a date
 * range, and fetch a complaint report for them, then drill further from the report cards. Startup
 * loads the stored hierarchy, groups it by level into levelHashMap and lists the level "1"
 * employees in TeamHierarchyAdapter. A row tap pushes a breadcrumb and lists that employee's
 * direct reports. Done, with valid dates, swaps to the analysis panel and calls
 * getAnalysisReportAPI, whose result fills ComplaintsAdapter. The two breadcrumb lists, the
 * checkbox count, the start and end dates and the shared App.isAllSelected flag tie the two panels
 * together, and both dates must be chosen before any report call.
 */
package com.zenvetec.premierpulse.view.complainsmanagement

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.pedant.SweetAlert.SweetAlertDialog
import com.zenvetec.premierpulse.App
import com.zenvetec.premierpulse.R
import com.zenvetec.premierpulse.data.api.ComplaintsAPI
import com.zenvetec.premierpulse.data.model.TeamHierarchy
import com.zenvetec.premierpulse.data.model.responses.complaints.ComplaintReport
import com.zenvetec.premierpulse.error.ErrorUtils
import com.zenvetec.premierpulse.utilities.ScalingView
import com.zenvetec.premierpulse.utilities.constants.API_401_UNAUTHORIZED
import com.zenvetec.premierpulse.utilities.preferences.AppPreferences
import com.zenvetec.premierpulse.utils.AppUtils
import com.zenvetec.premierpulse.view.AnalysisFragmentBaseActivity
import com.zenvetec.premierpulse.view.BaseActivity
import com.zenvetec.premierpulse.view.booking_analysis.adapter.TeamHierarchyAdapter
import com.zenvetec.premierpulse.view.complainsmanagement.adapter.ComplaintsAdapter
import com.zenvetec.premierpulse.view.listener.CMSReportClickListener
import com.zenvetec.premierpulse.view.listener.IClickListener
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.net.UnknownHostException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

import moe.seldato.common.view.breadcrumbs.BreadcrumbsView
import moe.seldato.common.view.breadcrumbs.DefaultBreadcrumbsCallback
import moe.seldato.common.view.breadcrumbs.model.BreadcrumbItem

/**
 * Entry i of teamHierarchyBreadcrumbList is the node behind breadcrumb position i, and index 0 is
 * the root entry. Every navigation path below keeps those two in step, either by adding to both or
 * by truncating the list to position + 1.
 */
class CMSReportActivity : BaseActivity() {
    /**
     * Fetched from App when the activity is constructed, before onCreate runs, and used only by
     * getAnalysisReportAPI.
     */
    private var complaintManagementAPI: ComplaintsAPI = App.injectComplaintManagementAPI()

    private lateinit var linearLayoutManager: LinearLayoutManager
    private var teamHierarchyAdapter: TeamHierarchyAdapter? = null
    private lateinit var toolbar: Toolbar
    lateinit var sortMenuItem: MenuItem
    /**
     * Number of checked rows in whichever adapter is on screen. Both adapters' checkbox callbacks
     * write it, and every switch between panels or levels resets it to 0.
     */
    var count = 0

    /**
     * Keys are level numbers as strings, such as "1" or "2", and each value lists every employee
     * at that level. Built by mapAPIHierarchyListToHashMap and read by fetchEmployeesOnLevelBasis.
     */
    var levelHashMap: HashMap<String, List<TeamHierarchy>> = HashMap()
    /**
     * The complete flat list from storage. It stays empty until the database read succeeds with a
     * non-empty result.
     */
    var teamHierarchyServerList: List<TeamHierarchy> = ArrayList()
    /**
     * The employees currently listed as siblings. Their names become the options of the next
     * breadcrumb item that is pushed.
     */
    var employeeNameBreadCrumbList = mutableListOf<TeamHierarchy>()
    var teamHierarchyBreadcrumbList = mutableListOf<TeamHierarchy>()
    private lateinit var cmsReportView: View

    /**
     * Maps an employee code string to the manager names seen for that code.
     */
    var managersHashMap: HashMap<String, HashSet<String>> = HashMap()
    var datePickerDialog: DatePickerDialog? = null
    /**
     * Holds a Date. It stays null until the first date pick, and setSelectedDate then defaults
     * it to today.
     */
    private var parsedEndDate: Date? = null
    private var parsedStartDate: Date? = null
    /**
     * Uses the form "yyyy-MM-dd" and is empty until a start date passes validation. The Done
     * button and the end-date picker both test this for emptiness.
     */
    private var start_date: String = ""
    private var end_date: String = ""
    private var dateType: String = ""
    private var username: Long = 0

    private lateinit var analysisLinearLayoutManager: LinearLayoutManager
    private var complaintsAdapter: ComplaintsAdapter? = null
    /**
     * The report list last shown in the analysis panel. analysisSingleCardSelection empties it
     * before a new request.
     */
    var analysisListToShare: MutableList<ComplaintReport> = ArrayList()
    private var token: String = ""
    private var isScrollListener = false
   private var scrollListener: RecyclerView.OnScrollListener? = null

    var isMultiSelect = false

    /**
     * Set only after a report has been requested. It decides whether the refresh button reappears
     * when the calendar menu opens the date panel.
     */
    var isDoneClick : Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val inflater = layoutInflater
        val view = inflater
            .inflate(R.layout.activity_cms_report, null)
        // The root view is scaled before setContentView, so the scaled sizes are what get laid
        // out.
        ScalingView(this).scaleRootView(view)
        setContentView(view)
        cmsReportView = view

        // standard toolbar
        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false)
        }
        // set toolbar title
        toolbar.findViewById<TextView>(R.id.toolbar_title).setText(getString(R.string.reports))
        // Select All appears only while the hierarchy list is showing. enableAnalysisView hides it
        // and disableAnalysisView shows it again.
        toolbar.findViewById<TextView>(R.id.select_all).setVisibility(View.VISIBLE)
        toolbar.findViewById<ImageView>(R.id.imv_filter).setVisibility(View.GONE)

        // init
        linearLayoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.hierarchy_recycler_view).setLayoutManager(linearLayoutManager)
        teamHierarchyAdapter = getTeamHierarchyAdapter()
        findViewById<RecyclerView>(R.id.hierarchy_recycler_view).setAdapter(teamHierarchyAdapter)

        // The token is sent later as "bearer <token>" in the report request header.
        token = AppPreferences.getString("token", "")!!


        // setting custom listener for components
        toolbar.findViewById<ImageView>(R.id.imv_back).setOnClickListener { finish() }
        toolbar.findViewById<TextView>(R.id.select_all).setOnClickListener { onSelectionCheckBoxes() }
        toolbar.findViewById<ImageView>(R.id.imv_share).setOnClickListener { shareAnalysisList() }

        // The crumbs are not kept across recreation, since the node path and the list start again
        // at the root; so every start adds the root crumb alone.
        findViewById<BreadcrumbsView>(R.id.breadcrumbs_view).isSaveEnabled = false
        val breadcrumbItemRoot: BreadcrumbItem =
            BreadcrumbItem.createSimpleItem("Root")
        findViewById<BreadcrumbsView>(R.id.breadcrumbs_view).addItem(breadcrumbItemRoot)

        // Tapping an earlier crumb goes to navigateBack, which truncates the path. Tapping the
        // last crumb goes to onClickCurrentBreadCrumb, which reloads that level without
        // truncating.
        findViewById<BreadcrumbsView>(R.id.breadcrumbs_view).setCallback(object :
            DefaultBreadcrumbsCallback<BreadcrumbItem>() {
            override fun onNavigateBack(`item`: BreadcrumbItem, position: Int) {
                navigateBack(position)
            }

            override fun onNavigateNewLocation(newItem: BreadcrumbItem, position: Int) {
                // empty
            }

            override fun onNavigateToCurrentBreadCrumb(
                item: BreadcrumbItem?,
                position: Int
            ) {
                onClickCurrentBreadCrumb(position)
            }
        })

        findViewById<Button>(R.id.btn_done).setOnClickListener(View.OnClickListener {
            // Both date strings are set only together with their Date fields in setSelectedDate,
            // so the non-null assertions below hold once both are non-empty.
            if (start_date.length > 0 && end_date.length > 0) {
                // The range is accepted when start equals end, compared to the millisecond through
                // Date.equals, or when start comes first. An inverted range reopens the date panel
                // instead.
                if (parsedStartDate!!.before(parsedEndDate) || parsedStartDate == parsedEndDate) {
                    isDoneClick = true
                    val teamHierarchyList = teamHierarchyAdapter!!.getItems()
                    // Only checked rows are sent, as a comma-joined code string such as "12,34".
                    val subListToString = getStringOfSelectedEmployees(teamHierarchyList)
                    enableAnalysisView()
                    getAnalysisReportAPI(subListToString, start_date, end_date)
                } else {
                    findViewById<LinearLayout>(R.id.ll_date_picker_layout).setVisibility(View.VISIBLE)
                    showSnackBar(cmsReportView,"Start date should be less than End Date")
                }
            } else {
                findViewById<LinearLayout>(R.id.ll_date_picker_layout).setVisibility(View.VISIBLE)
                showSnackBar(cmsReportView,"Please select start and end date from calendar to proceed")
            }
        })

        findViewById<LinearLayout>(R.id.ll_start_date).setOnClickListener(View.OnClickListener { openDatePicker("S") })
        findViewById<LinearLayout>(R.id.ll_end_date).setOnClickListener(View.OnClickListener {
            // An end date needs a start date first, because setSelectedDate checks the end date
            // against parsedStartDate.
            if (start_date.length > 0) {
                openDatePicker("E")
            } else {
                showSnackBar(cmsReportView,"Please select start date from calendar to proceed")
            }
        })

        findViewById<Button>(R.id.btn_refresh).setOnClickListener(View.OnClickListener {
            refreshAnalysisReport()
        })

        findViewById<TextView>(R.id.tv_analysis_selection).setOnClickListener(View.OnClickListener { analysisCardSelectAll() })
        findViewById<ImageView>(R.id.imv_analysis_unselect).setOnClickListener(View.OnClickListener { analysisCardUnSelectAll() })
        findViewById<Button>(R.id.btn_analysis_done).setOnClickListener(View.OnClickListener { analysisCardMultiSelect() })

        // set token value
        if (AppPreferences.getString("token", "")!!.isNotEmpty()) {
            token = AppPreferences.getString("token", "")!!
        }

        // fetch data from DB and after that inflate in recycler view
        getTeamHierarchyLevelsFromDB()
    }

    /**
     * Re-requests the report for every employee now listed in the analysis panel, whether or not
     * it is checked. Codes [101, 205] become "101,205". It does nothing when the panel has never
     * been filled or is empty.
     */
    private fun refreshAnalysisReport() {
        if (complaintsAdapter != null) {
            if (complaintsAdapter!!.getItems().isNotEmpty()) {
                val employeeCodeList = complaintsAdapter!!.getItems()
                val employeeCodes = ArrayList<Long>()
                for (employeeCodesItem in employeeCodeList) {
                    employeeCodes.add(employeeCodesItem.employeeCode)
                }
                if (parsedStartDate!!.before(parsedEndDate) || parsedStartDate == parsedEndDate) {
                    getAnalysisReportAPI(
                        getCommaSeparatedString(employeeCodes),
                        start_date,
                        end_date
                    )
                } else {
                    findViewById<LinearLayout>(R.id.ll_date_picker_layout).setVisibility(View.VISIBLE)
                    showSnackBar(cmsReportView,"Start date should be less than End Date")
                }
            }
        }
    }


    /**
     * joinToString puts ", " between items and the regex then strips all whitespace, so [12, 34]
     * gives "12, 34" and then "12,34". The result is "" when nothing is checked.
     */
    private fun getStringOfSelectedEmployees(subList: List<TeamHierarchy>): String {
        val employeeCodes = ArrayList<Long>()
        if (subList != null && subList.isNotEmpty()) {
            for (item in subList) {
                if (item.isSelected) {
                    employeeCodes.add(item.employeecode)
                }
            }
        }
        var subListToString = ""
        if (employeeCodes.isNotEmpty()) {
            subListToString =
                employeeCodes.joinToString().replace("\\s".toRegex(), "")
        }
        return subListToString
    }

    /**
     * Called by the breadcrumb callback and by onBackPressed with the position that is now last.
     * It first resets the analysis state and all checkboxes, then rebuilds the list for that
     * position.
     */
    private fun navigateBack(position: Int) {
        // reset done click for analysis
        isDoneClick = false

        // hide refresh button
        findViewById<Button>(R.id.btn_refresh).setVisibility(View.GONE)
        // disable analysis view
        disableAnalysisView()
        // clearing old items selection
        clearCheckBoxCount()
        // default selection
        defaultSelection()
        // Position 0 clears both lists. showFirstLevelHierarchy then adds a fresh root entry, so
        // index 0 is present again.
        if (position == 0) {
            // clear both list
            employeeNameBreadCrumbList.clear()
            teamHierarchyBreadcrumbList.clear()
            // display root level details
            showFirstLevelHierarchy()
        } else {
            // non standard clicking
            findViewById<RecyclerView>(R.id.hierarchy_recycler_view).setVisibility(View.VISIBLE)
            findViewById<TextView>(R.id.empty_hierarchy_list_msg).setVisibility(View.GONE)
            val employeeList: MutableList<TeamHierarchy> = java.util.ArrayList()
            val teamHierarchy = teamHierarchyBreadcrumbList[position]

            // A multi node, built by analysisCardMultiSelect, carries the report cards that were
            // selected. Its children are the concatenated direct reports of each of those cards at
            // the next level.
            if (teamHierarchy.isMulti) {
                for (complaintReportItems in teamHierarchy.multiLevelComplaintReportList) {
                    employeeList.addAll(
                        fetchEmployeesOnLevelBasis(
                            (teamHierarchy.employeelevel + 1).toString(),
                            complaintReportItems.employeeCode
                        )
                    )
                }
                // display team hierarchy items
                showTeamHierarchyLevelList(employeeList)
                // update employee breadcrumb items
                updateEmployeeNameBreadCrumbList(employeeList)
            } else {
                val list: MutableList<TeamHierarchy> =
                    fetchEmployeesOnLevelBasis(
                        (teamHierarchy.employeelevel + 1).toString(),
                        teamHierarchy.employeecode
                    )
                // display team hierarchy items
                showTeamHierarchyLevelList(list)
                // update employee breadcrumb items
                updateEmployeeNameBreadCrumbList(list)
            }

            // removing breadcrumb items user clicking on the previous breadcrumbs
            if (teamHierarchyBreadcrumbList.size > 0) {
                // subList(...).clear() removes from the backing list, so the path keeps exactly
                // position + 1 entries. For example, size 4 and position 1 remove indices 2 and 3.
                teamHierarchyBreadcrumbList.subList(position + 1, teamHierarchyBreadcrumbList.size)
                    .clear()
            } else {
                findViewById<RecyclerView>(R.id.hierarchy_recycler_view).setVisibility(View.GONE)
                findViewById<TextView>(R.id.empty_hierarchy_list_msg).setVisibility(View.VISIBLE)
            }
        }
    }

    /**
     * Same reload as navigateBack, but without truncation, because the tapped crumb is already the
     * last one.
     */
    private fun onClickCurrentBreadCrumb(position: Int) {
        // reset done click for analysis
        isDoneClick = false

        // hide refresh button
        findViewById<Button>(R.id.btn_refresh).setVisibility(View.GONE)
        // disable analysis view
        disableAnalysisView()
        // clearing old items selection
        clearCheckBoxCount()
        // default selection
        defaultSelection()
        if (position == 0) {
            // clear both list
            employeeNameBreadCrumbList.clear()
            teamHierarchyBreadcrumbList.clear()
            // display root level details
            showFirstLevelHierarchy()
        } else {
            // standard clicking
            findViewById<RecyclerView>(R.id.hierarchy_recycler_view).setVisibility(View.VISIBLE)
            findViewById<TextView>(R.id.empty_hierarchy_list_msg).setVisibility(View.GONE)
            val employeeList: MutableList<TeamHierarchy> = java.util.ArrayList()
            val teamHierarchy = teamHierarchyBreadcrumbList[position]

            if (teamHierarchy.isMulti) {
                // Reads the multi node's selected cards to gather their direct reports.
                for (complaintReportItems in teamHierarchy.multiLevelComplaintReportList) {
                    employeeList.addAll(
                        fetchEmployeesOnLevelBasis(
                            (teamHierarchy.employeelevel + 1).toString(),
                            complaintReportItems.employeeCode
                        )
                    )
                }
                // display team hierarchy items
                showTeamHierarchyLevelList(employeeList)
                // update employee breadcrumb items
                updateEmployeeNameBreadCrumbList(employeeList)
            } else {
                val list: MutableList<TeamHierarchy> =
                    fetchEmployeesOnLevelBasis(
                        (teamHierarchy.employeelevel + 1).toString(),
                        teamHierarchy.employeecode
                    )
                // display team hierarchy items
                showTeamHierarchyLevelList(list)
                // update employee breadcrumb items
                updateEmployeeNameBreadCrumbList(list)
            }
        }
    }

    /*
    * Updates breadcrumb items and display employee names
    *
    * */
    private fun updateEmployeeNameBreadCrumbList(levelList: MutableList<TeamHierarchy>?) {
        // An empty or null list leaves the previous siblings in place and shows the empty-list
        // message instead of the recycler view.
        if (levelList != null && levelList.size > 0) {
            // clear old breadcrumb list and add the new one
            employeeNameBreadCrumbList.removeAll(employeeNameBreadCrumbList)
            // The field now refers to the caller's list, so later changes to that list show up
            // here too.
            employeeNameBreadCrumbList = levelList
        } else {
            findViewById<RecyclerView>(R.id.hierarchy_recycler_view).setVisibility(View.GONE)
            findViewById<TextView>(R.id.empty_hierarchy_list_msg).setVisibility(View.VISIBLE)
        }
    }


    /**
     * Builds the hierarchy adapter with callbacks that run the drill-down and count checked rows.
     * The adapter starts empty, and showTeamHierarchyLevelList fills it later.
     */
    private fun getTeamHierarchyAdapter(): TeamHierarchyAdapter {
        return TeamHierarchyAdapter(
            java.util.ArrayList(), this,
            object : IClickListener {
                // Clears selection, then pushes a crumb whose options are the current sibling
                // names with the tapped name selected. It records the node and lists its reports
                // at employeelevel + 1 whose manager_code equals its code.
                override fun onItemClick(pos: Int, view: View) {
                    // clear count
                    clearCheckBoxCount()
                    // default selection
                    defaultSelection()
                    val teamHierarchyItem = teamHierarchyAdapter!!.getItemAt(pos)
                    val breadcrumbItem =
                        BreadcrumbItem(getListOfEmployeeNames(employeeNameBreadCrumbList))
                    breadcrumbItem.setSelectedItem(teamHierarchyItem.employeename)
                    findViewById<BreadcrumbsView>(R.id.breadcrumbs_view).addItem(breadcrumbItem)
                    // add breadcrumb items
                    teamHierarchyBreadcrumbList.add(teamHierarchyItem)
                    val list: MutableList<TeamHierarchy> =
                        fetchEmployeesOnLevelBasis(
                            (teamHierarchyItem.employeelevel + 1).toString(),
                            teamHierarchyItem.employeecode
                        )
                    // display team hierarchy item
                    showTeamHierarchyLevelList(list)
                    // update employee breadcrumb items
                    updateEmployeeNameBreadCrumbList(list)
                }

                override fun onCheckBoxClick(isChecked: Boolean, pCount: Int) {
                    // A pCount of 0 or more is an absolute count supplied by the adapter. -1 means
                    // a single toggle, which adjusts count by one.
                    if (pCount > -1) {
                        count = pCount
                    } else {
                        if (isChecked) {
                            count++
                        } else {
                            // Unchecking any row ends the all-selected state, so the label and the
                            // shared flag go back to Select All.
                            count--
                            toolbar.findViewById<TextView>(R.id.select_all).setText("Select All")
                            App.isAllSelected = false
                        }
                    }

                    // set visibility of done button
                    if (count > 0) {
                        findViewById<Button>(R.id.btn_done).setVisibility(View.VISIBLE)
                    } else {
                        findViewById<Button>(R.id.btn_done).setVisibility(View.GONE)
                    }
                }

            })
    }


    /**
     * The new items are sorted by name each time they are shown, whatever order
     * fetchEmployeesOnLevelBasis returns them in.
     */
    private fun showTeamHierarchyLevelList(teamHierarchyList: List<TeamHierarchy>) {
        // show team hierarchy level list
        teamHierarchyAdapter!!.refreshItems(teamHierarchyList)
        teamHierarchyAdapter!!.sortByName()
    }


    private fun getTeamHierarchyLevelsFromDB() {
        // The read runs on the io scheduler and the result arrives on the main thread. The
        // subscription is passed to the inherited subscribe, and only a non-empty result shows the
        // root level.
        subscribe(
            teamHierarchyViewModel.getTeamHierarchyFromDB()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { storeTeamHierarchyItems: List<TeamHierarchy> ->
                        if (storeTeamHierarchyItems.isNotEmpty()) {
                            teamHierarchyServerList = storeTeamHierarchyItems
                            showSnackBar(cmsReportView,"Successfully fetch hierarchy list")
                            showFirstLevelHierarchy()
                        } else {
                            showSnackBar(cmsReportView,"There is no data in storage")
                        }
                    }
                ) { error: Throwable ->
                    showSnackBar(cmsReportView,"Error: " + error.message)
                }
        )
    }

    /**
     * Show Root level hierarchy
     * */
    private fun showFirstLevelHierarchy() {
        if (teamHierarchyServerList.isNotEmpty()) {
            // Both maps are rebuilt every time the root level is shown.
            levelHashMap = mapAPIHierarchyListToHashMap(teamHierarchyServerList)
            managersHashMap = setManagersHashMap(teamHierarchyServerList)

            // Level "1" is treated as the root list. AppUtils.getDistinctRootLevelList reduces it
            // before display.
            if (levelHashMap.containsKey("1") && levelHashMap["1"]!!.isNotEmpty()) {
                // display root level team hierarchy item
                val hierarchyList: List<TeamHierarchy> =
                    AppUtils.getDistinctRootLevelList(levelHashMap["1"]!!)
                showTeamHierarchyLevelList(hierarchyList)

                // display employees in header
                employeeNameBreadCrumbList = hierarchyList as MutableList<TeamHierarchy>

                // add root breadcrumb items
                val rootEmployeeCodeLong =
                    AppPreferences.getString("employeeCode", "")!!.toLong()
                // A level-0 "Root" node that keeps path index 0 aligned with breadcrumb position
                // 0. Position 0 is always rebuilt through showFirstLevelHierarchy, never from this
                // node.
                val rootTeamHierarchyItem = TeamHierarchy(
                    0,
                    rootEmployeeCodeLong,
                    "Root",
                    0,
                    AppPreferences.getString("designation", "")!!,
                    0,
                    "",
                    false
                )
                teamHierarchyBreadcrumbList.add(rootTeamHierarchyItem)
            }
        }
    }

    /**
     * Get employee names list
     * */
    private fun getListOfEmployeeNames(employeeNameBreadCrumbList: MutableList<TeamHierarchy>): List<String> {
        val employeeNameList: MutableList<String> = java.util.ArrayList()
        for (item in employeeNameBreadCrumbList) {
            employeeNameList.add(item.employeename)
        }
        return employeeNameList
    }


    /**
     * @params TeamHierarchy list
     *
     * @return hashmap of the employees grouped by their level
     * */
    private fun mapAPIHierarchyListToHashMap(responseList: List<TeamHierarchy>): HashMap<String, List<TeamHierarchy>> {
        // Groups employees by their level. Levels 1, 2, 2 for a, b, c give {"1": [a], "2": [b,
        // c]}. Every value is created here as an ArrayList, which is why casting it to MutableList
        // to append works.
        val tempHashMap = HashMap<String, List<TeamHierarchy>>()
        for (item in responseList) {
            val currentLevel = item.employeelevel.toString()
            if (tempHashMap.containsKey(currentLevel)) {
                val levelList = tempHashMap[currentLevel] as MutableList<TeamHierarchy>
                levelList.add(item)
                tempHashMap[currentLevel] = levelList
            } else {
                val levelList: MutableList<TeamHierarchy> = java.util.ArrayList()
                levelList.add(item)
                tempHashMap[currentLevel] = levelList
            }
        }
        return tempHashMap
    }


    /**
     * Employees with a null managerName never create an entry, and repeated names collapse in the
     * set. Code 7 seen with manager names X, X, Y ends as "7" → {X, Y}.
     */
    private fun setManagersHashMap(responseList: List<TeamHierarchy>): HashMap<String, HashSet<String>> {
        val tempHashMap = HashMap<String, HashSet<String>>()

        // run on loop and set managers name
        for (item in responseList) {
            val currentCode = item.employeecode.toString()
            // if it has old entry set it again or else re-initialize it
            if (tempHashMap.containsKey(currentCode)) {
                val managerList = tempHashMap[currentCode]!!
                if (item.managerName != null) {
                    managerList.add(item.managerName!!)
                    tempHashMap[currentCode] = managerList
                }
            } else {
                // adding new manager set for current code
                val managerList = HashSet<String>()
                if (item.managerName != null) {
                    managerList.add(item.managerName!!)
                    tempHashMap[currentCode] = managerList
                }
            }
        }
        return tempHashMap
    }


    /**
     * Returns a new list of employees at the given level whose manager_code equals empCode. The
     * list is empty when the level key is absent or nobody reports to that code.
     */
    private fun fetchEmployeesOnLevelBasis(
        level: String,
        empCode: Long
    ): MutableList<TeamHierarchy> {
        val tempEmployeeList: MutableList<TeamHierarchy> = java.util.ArrayList<TeamHierarchy>()
        if (levelHashMap.containsKey(level)) {
            val employeeList = levelHashMap[level]
            if (employeeList!!.size > 0) {
                for (item in employeeList) {
                    if (item.manager_code == empCode) {
                        tempEmployeeList.add(item)
                    }
                }
            }
        }
        return tempEmployeeList
    }

    /**
     * With 3 crumbs, the last one is removed, leaving 2, and navigateBack(1) runs. With only the
     * root crumb the activity closes normally.
     */
    override fun onBackPressed() {
        // reset done click for analysis
        isDoneClick = false

        // hide refresh button
        findViewById<Button>(R.id.btn_refresh).setVisibility(View.GONE)
        if (findViewById<BreadcrumbsView>(R.id.breadcrumbs_view).getItems().size > 1) {
            // moving to the previous breadcrumb
            findViewById<BreadcrumbsView>(R.id.breadcrumbs_view).removeLastItem()
            navigateBack(findViewById<BreadcrumbsView>(R.id.breadcrumbs_view).getItems().size - 1)
        } else {
            super.onBackPressed()
        }
    }


    /**
     * Clear Count of drops down view
     * */
    private fun clearCheckBoxCount() {
        count = 0
        findViewById<Button>(R.id.btn_done).setVisibility(View.GONE)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.team_hierarchy_menu, menu)
        // The sort item is looked up from the inflated menu. menu is asserted non-null.
        sortMenuItem = menu!!.findItem(R.id.menu_sort)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The calendar item toggles the date panel. Refresh is shown with it only once a report
        // has been requested.
        if (item.itemId == R.id.menu_calendar) {
            if (findViewById<LinearLayout>(R.id.ll_date_picker_layout).getVisibility() == View.VISIBLE) {
                findViewById<LinearLayout>(R.id.ll_date_picker_layout).setVisibility(View.GONE)
                // hide refresh button
                findViewById<Button>(R.id.btn_refresh).setVisibility(View.GONE)
            } else {
                findViewById<LinearLayout>(R.id.ll_date_picker_layout).setVisibility(View.VISIBLE)
                // show refresh button
                if(isDoneClick){
                    findViewById<Button>(R.id.btn_refresh).setVisibility(View.VISIBLE)
                }

            }
            return true
        }
        return super.onOptionsItemSelected(item)
    }


    /**
     * Setting item selection when user clicks on SELECT ALL TEXT
     */
    private fun onSelectionCheckBoxes() {
        val isAllSelected = App.isAllSelected
        if (isAllSelected) {
            // deselect all items
            toolbar.findViewById<TextView>(R.id.select_all).setText("Select All")
            if (teamHierarchyAdapter != null) {
                teamHierarchyAdapter!!.unSelectAllItems()
            }

            // set visibility of done button
            findViewById<Button>(R.id.btn_done).setVisibility(View.GONE)
        } else {
            // select all items
            toolbar.findViewById<TextView>(R.id.select_all).setText("UnSelect All")
            if (teamHierarchyAdapter != null) {
                teamHierarchyAdapter!!.selectAllItems()
            }

            // set visibility of done button
            findViewById<Button>(R.id.btn_done).setVisibility(View.VISIBLE)
        }
    }

    /**
     * setting default selection
     */
    private fun defaultSelection() {
        // pass true if you want to deselect all items
        App.isAllSelected = true
        onSelectionCheckBoxes()
    }


    /*
    * Set Selected Date to the text view
    *
    * */
    private fun setSelectedDate(selectedDate: String, dateType: String) {
        val format = SimpleDateFormat("yyyy-MM-dd")
        val convertedCurrDate: Date = format.parse(selectedDate)
        val currentDate: Date = format.parse(AppUtils.getDate(AppUtils.pakistanDateTime))

        // validation
        val diff: Boolean = convertedCurrDate.after(currentDate)
        if (diff) {
            showSnackBar(cmsReportView, "Date should be less than today Date")
            return
        }
        // Missing bounds default to today. A first start pick therefore only has to be no later
        // than today, which the check above already ensures.
        if (parsedStartDate == null) {
            parsedStartDate = currentDate
        }
        if (parsedEndDate == null) {
            parsedEndDate = currentDate
        }
        // "S" must be on or before the current end date and "E" on or after the current start
        // date. For example, picking an end date earlier than the stored start date only shows the
        // message.
        if (dateType == "S") {
            if (convertedCurrDate.before(parsedEndDate) || convertedCurrDate == parsedEndDate) {
                parsedStartDate = convertedCurrDate
                start_date = selectedDate
                findViewById<TextView>(R.id.tv_start_date).setText(start_date)
            } else {
                showSnackBar(cmsReportView, "Start date should be less than End Date")
            }
        } else if (dateType == "E") {
            if (convertedCurrDate.after(parsedStartDate) || convertedCurrDate == parsedStartDate) {
                parsedEndDate = convertedCurrDate
                end_date = selectedDate
                findViewById<TextView>(R.id.tv_end_date).setText(end_date)
            } else {
                showSnackBar(cmsReportView, "Start date should be less than End Date")
            }
        }
    }


    /**
     * Opens at most one dialog at a time. The reference is cleared on a date set or a cancel, so
     * the next tap can open a new dialog, which starts at today.
     */
    private fun openDatePicker(dateType: String) {
        if (datePickerDialog == null) {
            val calendar = Calendar.getInstance()
            datePickerDialog = DatePickerDialog.newInstance(
                object : DatePickerDialog.OnDateSetListener {
                    override fun onDateSet(view: DatePickerDialog, year: Int, monthOfYear: Int, dayOfMonth: Int) {
                        var month: String? = null
                        var day: String? = null
                        // monthOfYear is zero-based. So 0 becomes "01", 8 becomes "09" and 9
                        // becomes "10". A day of 5 becomes "05".
                        month = if (monthOfYear < 9) "0" + (monthOfYear + 1) else (monthOfYear + 1).toString()
                        day = if (dayOfMonth < 10) "0$dayOfMonth" else dayOfMonth.toString()
                        val selectedDate = year.toString() + "-" + month + "-" + day
                        setSelectedDate(selectedDate, dateType)
                        datePickerDialog = null
                    }
                },
                calendar[Calendar.YEAR],
                calendar[Calendar.MONTH],
                calendar[Calendar.DAY_OF_MONTH]
            )
            datePickerDialog?.setOnCancelListener { datePickerDialog = null }
            datePickerDialog?.autoDismiss(true)
            datePickerDialog?.show(getFragmentManager(), "Datepickerdialog")
        }
    }

    /**
     * Switches to the report panel and installs a fresh, empty ComplaintsAdapter. The old rows
     * stay hidden until the API result arrives.
     */
    private fun enableAnalysisView() {
        // disable recycler view
        findViewById<RecyclerView>(R.id.hierarchy_recycler_view).setVisibility(View.GONE)
        // enable analysis view
        findViewById<RelativeLayout>(R.id.ll_analysis_view).setVisibility(View.VISIBLE)

        // disable date picker
        if (findViewById<LinearLayout>(R.id.ll_date_picker_layout).getVisibility() == View.VISIBLE) {
            findViewById<LinearLayout>(R.id.ll_date_picker_layout).setVisibility(View.GONE)
        }

        // disable done btn
        findViewById<Button>(R.id.btn_done).setVisibility(View.GONE)

        // disable select all text view
        toolbar.findViewById<TextView>(R.id.select_all).setVisibility(View.GONE)
        toolbar.findViewById<ImageView>(R.id.imv_share).setVisibility(View.GONE)

        // analysis Linear layout initialization
        analysisRecyclerViewInitialization()

        // clear count for analysis
        count = 0
        // default selection
        defaultAnalysisSelection()
    }

    private fun shareAnalysisList(){
    }

    /**
     * Returns to the hierarchy list and resets the report panel's selection state, but leaves the
     * report adapter's contents as they are.
     */
    private fun disableAnalysisView() {
        findViewById<RecyclerView>(R.id.hierarchy_recycler_view).setVisibility(View.VISIBLE)
        findViewById<RelativeLayout>(R.id.ll_analysis_view).setVisibility(View.GONE)
        toolbar.findViewById<TextView>(R.id.select_all).setVisibility(View.VISIBLE)
        toolbar.findViewById<ImageView>(R.id.imv_share).setVisibility(View.GONE)

        // partial resetting for analysis
        // clear count for analysis
        count = 0
        // default selection
        defaultAnalysisSelection()
    }

    /**
     * setting default selection
     */
    private fun defaultAnalysisSelection() {
        // pass true if you want to deselect all items
        App.isAllSelected = true
        findViewById<Button>(R.id.btn_analysis_done).setVisibility(View.GONE)
        findViewById<RelativeLayout>(R.id.rl_analysis_selection_view).setVisibility(View.GONE)
        isMultiSelect = false;
    }

    /**
     * Done is shown at once, without waiting for the checkbox callback to update count.
     */
    private fun analysisCardSelectAll() {
        if (complaintsAdapter != null) {
            complaintsAdapter!!.selectAllAnalysisItems()
        }
        findViewById<Button>(R.id.btn_analysis_done).setVisibility(View.VISIBLE)
    }

    private fun analysisCardUnSelectAll() {
        if (complaintsAdapter != null) {
            complaintsAdapter!!.unSelectAllAnalysisItems()
        }
        findViewById<Button>(R.id.btn_analysis_done).setVisibility(View.GONE)
        isMultiSelect = false
    }

    /**
     * A new adapter replaces the previous one each time, so earlier report rows are dropped.
     */
    private fun analysisRecyclerViewInitialization() {
        // init
        analysisLinearLayoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.analysis_recycler_view).setLayoutManager(
            analysisLinearLayoutManager
        )
        complaintsAdapter = getComplaintsAdapter()
        findViewById<RecyclerView>(R.id.analysis_recycler_view).setAdapter(complaintsAdapter)
    }


    /**
     * The Next button opens the detail screen for that card's employee and status. A card tap
     * drills into that employee. The checkbox callback follows the same counting rule as the
     * hierarchy adapter.
     */
    private fun getComplaintsAdapter(): ComplaintsAdapter {
        return ComplaintsAdapter(
            java.util.ArrayList(), this,
            object : CMSReportClickListener {
                override fun onNextButtonClick(pos: Int, reportStatus: String) {
                    moveToComplaintAction(
                        complaintsAdapter!!.getItemAt(pos).employeeCode,
                        reportStatus
                    )
                }

                override fun onItemClick(pos: Int, view: View) {
                    analysisSingleCardSelection(complaintsAdapter!!.getItemAt(pos))
                }

                // When count is above zero, the selection bar and its Done button appear together;
                // at zero both are hidden.
                override fun onCheckBoxClick(isChecked: Boolean, pCount: Int) {
                    if (pCount > -1) {
                        count = pCount
                    } else {
                        if (isChecked) {
                            count++
                        } else {
                            count--
                            App.isAllSelected = false
                        }
                    }

                    // set visibility of done button
                    if (count > 0) {
                        findViewById<RelativeLayout>(R.id.rl_analysis_selection_view).setVisibility(View.VISIBLE)
                        findViewById<Button>(R.id.btn_analysis_done).setVisibility(View.VISIBLE)
                    } else {
                        findViewById<RelativeLayout>(R.id.rl_analysis_selection_view).setVisibility(View.GONE)
                        findViewById<Button>(R.id.btn_analysis_done).setVisibility(View.GONE)
                    }
                }
            })
    }

    /**
     * The card's level comes from the stored hierarchy. When the employee has no reports at the
     * next level, nothing happens: no crumb is pushed and no request is made.
     */
    private fun analysisSingleCardSelection(complaintReportItem: ComplaintReport) {
        val employeeName = complaintReportItem.employeeName
        val employeeCode = complaintReportItem.employeeCode
        val designation = complaintReportItem.employeeDesignation

        // get employee level on basis of employee code
        val level = searchEmployeeLevelOnBasisOfEmpCode(employeeCode)
        val analysisItem =
            TeamHierarchy(
                0,
                employeeCode,
                employeeName,
                0,
                designation,
                level,
                "", false
            )
        val innerEmployeeList: MutableList<TeamHierarchy> =
            fetchEmployeesOnLevelBasis((analysisItem.employeelevel + 1).toString(),
                analysisItem.employeecode
            )

        if (innerEmployeeList.size > 0) {
            // setting breadcrumb list
            val breadcrumbItem =
                BreadcrumbItem(getListOfEmployeeNames(employeeNameBreadCrumbList))
            breadcrumbItem.setSelectedItem(analysisItem.employeename)
            findViewById<BreadcrumbsView>(R.id.breadcrumbs_view).addItem(breadcrumbItem)

            // add breadcrumb items
            teamHierarchyBreadcrumbList.add(analysisItem)

            // update employee breadcrumb items
            updateEmployeeNameBreadCrumbList(innerEmployeeList)

            // clear analysis share list
            analysisListToShare.removeAll(analysisListToShare)

            // clearing analysis list
            complaintsAdapter!!.refreshItems(analysisListToShare)
            complaintsAdapter!!.notifyDataSetChanged()

            // Every subordinate is requested, not just checked ones, as "11,12,...".
            val empListStr = getStringOfEmployees(innerEmployeeList)

            // re-calling analysis api
            if (parsedStartDate!!.before(parsedEndDate) || parsedStartDate == parsedEndDate) {
                getAnalysisReportAPI(empListStr, start_date, end_date)
            } else {
                findViewById<Button>(R.id.btn_refresh).setVisibility(View.GONE)
                findViewById<LinearLayout>(R.id.ll_date_picker_layout).setVisibility(View.VISIBLE)
                showSnackBar(cmsReportView, "Start date should be less than End Date")
            }
        }
    }

    /**
     * One selected card is handled as a single drill-down. Otherwise the request string lists the
     * reports of the cards that have them, followed by the codes of the cards that have none.
     */
    private fun analysisCardMultiSelect() {
        val complaintReports: List<ComplaintReport> = complaintsAdapter!!.getItems()
        val multiSelectedCards = ArrayList<ComplaintReport>()


        for (report in complaintReports) {
            if (report.isSelected) {
                multiSelectedCards.add(report)
            }
        }

        if (multiSelectedCards.size == 1) {
            analysisSingleCardSelection(multiSelectedCards[0])
            return
        }


        // get employee level on basis of employee code
        val level = searchEmployeeLevelOnBasisOfEmpCode(complaintReports[0].employeeCode)


        var innerEmployeeList: MutableList<TeamHierarchy> =
            mutableListOf()
        val tempZeroLengthList = ArrayList<Long>()
        var innerMultiLevelEmployeeList: MutableList<TeamHierarchy> =
            mutableListOf()
        var multiLevelEmployeeCodes: String = ""
        var continuousMultiLevel = 0

        if (multiSelectedCards.isNotEmpty()) {
            for (item in multiSelectedCards) {
                innerEmployeeList = fetchEmployeesOnLevelBasis(
                    (level + 1).toString(),
                    item.employeeCode
                )
                if (innerEmployeeList.isEmpty()) {
                    continuousMultiLevel++
                    tempZeroLengthList.add(item.employeeCode)
                } else {
                    val completeList: String = getStringOfEmployees(innerEmployeeList)
                    // Trace: A has reports 11 and 12, B (code 7) has none and C has report 31. The
                    // string grows to "11,12," and then "11,12,31,". The leaf codes below add
                    // "7,", and trimming gives "11,12,31,7".
                    multiLevelEmployeeCodes = "$multiLevelEmployeeCodes$completeList,"

                    // add this to list
                    innerMultiLevelEmployeeList.addAll(innerEmployeeList)
                }
            }

            if (tempZeroLengthList.isNotEmpty()) {
                val addIds: String =
                    tempZeroLengthList.joinToString().replace("\\s".toRegex(), "")
                multiLevelEmployeeCodes = "$multiLevelEmployeeCodes$addIds,"
            }

            // remove trailing comma
            if (multiLevelEmployeeCodes.endsWith(",")) {
                multiLevelEmployeeCodes = multiLevelEmployeeCodes.substring(
                    0,
                    multiLevelEmployeeCodes.length - 1
                )
            }
        }


        // The multi node holds the selected cards, so breadcrumb navigation can later rebuild the
        // combined child list from them.
        val item = TeamHierarchy(
            0, 0, "Level " + level + " Multi",
            0, "",
            level, "",
            false, true, ArrayList(), ArrayList(), multiSelectedCards
        )


        // Also true when no card is selected, because 0 equals 0. In both cases the alert shows
        // and no state changes.
        if (multiSelectedCards.size == continuousMultiLevel) {
            showAlertDialog(null, "Analysis Info", "All cards have no further hierarchy levels")
            return
        }

        // The multi label is added to the current siblings first, so it appears among the options
        // of the crumb pushed next.
        employeeNameBreadCrumbList.add(item)

        val breadcrumbItem =
            BreadcrumbItem(getListOfEmployeeNames(employeeNameBreadCrumbList))
        breadcrumbItem.setSelectedItem(item.employeename)
        findViewById<BreadcrumbsView>(R.id.breadcrumbs_view).addItem(breadcrumbItem)

        // add breadcrumb items
        teamHierarchyBreadcrumbList.add(item)

        updateEmployeeNameBreadCrumbList(innerMultiLevelEmployeeList)

        if (parsedStartDate!!.before(parsedEndDate) || parsedStartDate == parsedEndDate) {
            getAnalysisReportAPI(multiLevelEmployeeCodes, start_date, end_date)
        } else {
            findViewById<Button>(R.id.btn_refresh).setVisibility(View.GONE)
            findViewById<LinearLayout>(R.id.ll_date_picker_layout).setVisibility(View.VISIBLE)
            showSnackBar(cmsReportView, "Start date should be less than End Date")
        }
        return
    }


    /**
     * A linear search that returns the level of the first matching code, or 0 when there is no
     * match or the list is empty.
     */
    private fun searchEmployeeLevelOnBasisOfEmpCode(employeeCode: Long): Int {
        var level = 0
        if (teamHierarchyServerList.isNotEmpty()) {
            for (item in teamHierarchyServerList) {
                if (item.employeecode == employeeCode) {
                    level = item.employeelevel
                    break
                }
            }
        }
        return level
    }

    /**
     * Joins every given code regardless of checkbox state, in the same "a,b,c" form. An empty list
     * gives "".
     */
    private fun getStringOfEmployees(innerEmployeeList: List<TeamHierarchy>): String {
        val employeeCodes = java.util.ArrayList<Long>()
        if (innerEmployeeList.isNotEmpty()) {
            for (item in innerEmployeeList) {
                employeeCodes.add(item.employeecode)
            }
        }
        var empListStr = ""
        if (employeeCodes.isNotEmpty()) {
            empListStr = employeeCodes.joinToString().replace("\\s".toRegex(), "")
        }
        return empListStr
    }

    /**
     * Shows a progress dialog and hides the refresh button and date panel before the request. The
     * request runs on io and its result is handled on the main thread.
     */
    private fun getAnalysisReportAPI(empStr: String, start_date: String, end_date: String) {
        val message = getString(R.string.loading_cms_reports)
        showProgressDialog(null, "Loading", message)
        findViewById<Button>(R.id.btn_refresh).setVisibility(View.GONE)
        findViewById<LinearLayout>(R.id.ll_date_picker_layout).setVisibility(View.GONE)
        subscribe(
            complaintManagementAPI.getComplaintReport("bearer $token", empStr, start_date, end_date)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { response ->
                        if (response != null) {
                            // set default selection
                            defaultAnalysisSelection()

                            // A successful response hides the progress dialog and shows its body.
                            // A 401 sends the user to login. Any other code shows the parsed
                            // server message both in a dialog and in a snackbar.
                            if (response.isSuccessful) {
                                hideProgressDialog()
                                val complaintReports = response.body()
                                showAnalysisList(complaintReports!!)
                            } else if (response.code() == API_401_UNAUTHORIZED) {
                                hideProgressDialog()
                                AppUtils.moveToLoginActivity(this)
                            } else {
                                val retrofitError = ErrorUtils.parseError(response)
                                val errorMessage = retrofitError.message()!!
                                hideProgressDialog("Team Hierarchy Analysis", errorMessage, false, SweetAlertDialog.ERROR_TYPE)
                                showSnackBar(cmsReportView, errorMessage)
                            }
                        }
                    }
                ) { throwable ->
                    var message = ""
                    // An UnknownHostException gets the connectivity message, and any other failure
                    // gets the try-later message.
                    if (throwable is UnknownHostException) {
                        message = getString(R.string.please_connect_with_internet)
                    } else {
                        message = getString(R.string.please_try_later)
                    }
                    hideProgressDialog(
                        "Error",
                        message,
                        false, SweetAlertDialog.ERROR_TYPE
                    )
                }
        )
    }

    /**
     * App.isAllSelected lives on the App object beyond this screen, so it is cleared here.
     */
    override fun onDestroy() {
        super.onDestroy()
        App.isAllSelected = false

        if (findViewById<RecyclerView>(R.id.analysis_recycler_view) != null && scrollListener != null) {
            findViewById<RecyclerView>(R.id.analysis_recycler_view).removeOnScrollListener(
                scrollListener!!
            )
        }

    }


    /**
     * Keeps the response list as analysisListToShare and hands it to the adapter. The cast
     * requires the body list to be mutable.
     */
    private fun showAnalysisList(complaintReports: List<ComplaintReport>) {
        analysisListToShare = complaintReports as MutableList<ComplaintReport>
        complaintsAdapter!!.refreshItems(analysisListToShare)
        complaintsAdapter!!.notifyDataSetChanged()
    }

    /**
     * The detail screen receives the employee, the chosen date range and the status. The option
     * and company-code extras are sent as empty strings.
     */
    private fun moveToComplaintAction(employeeCode: Long, complaintStatus: String) {
        val intent = Intent(this, AnalysisFragmentBaseActivity::class.java)
        intent.putExtra("analysis_type", "cms_team_action_analysis")
        intent.putExtra(
            "sr_emp_code",
            employeeCode
        )
        intent.putExtra("start_date", start_date)
        intent.putExtra("end_date", end_date)
        intent.putExtra("complaint_status", complaintStatus)
        intent.putExtra("sr_option", "")
        intent.putExtra("filter_company_codes", "")
        startActivity(intent)
    }

    /**
     * Turns [3, 4] into "3, 4" and then "3,4". An empty list gives "".
     */
    private fun getCommaSeparatedString(employeeCodes: List<Long>): String {
        var empListStr = ""
        if (employeeCodes.isNotEmpty()) {
            empListStr = employeeCodes.joinToString().replace("\\s".toRegex(), "")
        }
        return empListStr
    }

    private fun shareIntent(text: String?) {
        val share = Intent()
        share.action = Intent.ACTION_SEND
        share.putExtra(Intent.EXTRA_TEXT, text)
        share.type = "text/plain"
        startActivity(Intent.createChooser(share, "Share Via"))
    }


}
