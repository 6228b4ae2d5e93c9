/*
 * Shows the signed-in user's team hierarchy, read from local storage, as a drill-down list. The
 * user picks employees and a date range and fetches an execution analysis report for them,
 * optionally filtered by company. Each level the user opens adds a breadcrumb, and
 * teamHierarchyBreadcrumbList is kept index-aligned with those breadcrumbs so back navigation can
 * rebuild the list for any earlier level. Once a report is loaded, the screen switches to a second
 * list of analysis cards, which can be drilled into, sorted and shared, or used to open a detailed
 * screen for a leaf employee. The options menu must already be created before the analysis view is
 * turned on or off, because both paths set the visibility of menu items held in lateinit fields.
 */
package com.zenvetec.premierpulse.view.execution_analysis

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.Spinner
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
import com.zenvetec.premierpulse.data.model.TeamHierarchy
import com.zenvetec.premierpulse.data.model.responses.executionanalysis.ExecutionAnalysis
import com.zenvetec.premierpulse.error.ErrorUtils
import com.zenvetec.premierpulse.utilities.ScalingView
import com.zenvetec.premierpulse.utilities.preferences.AppPreferences
import com.zenvetec.premierpulse.utils.AppUtils
import com.zenvetec.premierpulse.view.AnalysisFragmentBaseActivity
import com.zenvetec.premierpulse.view.BaseActivity
import com.zenvetec.premierpulse.view.booking_analysis.adapter.TeamHierarchyAdapter
import com.zenvetec.premierpulse.view.execution_analysis.adapter.ExecutionAnalysisAdapter
import com.zenvetec.premierpulse.view.execution_analysis.adapter.FilterAdapter
import com.zenvetec.premierpulse.view.listener.FilterClickListener
import com.zenvetec.premierpulse.view.listener.IClickListener
import com.zenvetec.premierpulse.view.survey.adapter.SurveyAdapter
import com.zenvetec.premierpulse.viewmodel.ExecutionAnalysisViewModel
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

class ExecutionHierarchyActivity : BaseActivity() {

    private lateinit var executionView: View

    private lateinit var toolbar: Toolbar

    /**
     * Assigned only in onCreateOptionsMenu. enableAnalysisView and disableAnalysisView change
     * their visibility, so calling either before the menu exists throws an
     * UninitializedPropertyAccessException.
     */
    lateinit var settingsMenuItem: MenuItem
    lateinit var sortMenuItem: MenuItem

    /**
     * Obtained from App when the activity is constructed, before onCreate. It supplies the report
     * request made in getExecutionAnalysisReport.
     */
    var executionAnalysisViewModel: ExecutionAnalysisViewModel = App.injectExecutionAnalysisViewModel()

    private var linearLayoutManager: LinearLayoutManager? = null
    private var teamHierarchyAdapter: TeamHierarchyAdapter? = null

    private var analysisLinearLayoutManager: LinearLayoutManager? = null
    private var executionAnalysisAdapter: ExecutionAnalysisAdapter? = null

    /**
     * Employees grouped by their employeelevel written as a decimal string, for example "2" maps
     * to every level-2 row. It is rebuilt in showFirstLevelHierarchy and read by
     * fetchEmployeesOnLevelBasis for every drill-down.
     */
    var levelHashMap = HashMap<String, List<TeamHierarchy>>()
    /**
     * Maps an employee code, as a string, to the distinct non-null managerName values found on
     * that code's rows. It is rebuilt together with levelHashMap.
     */
    var managersHashMap = HashMap<String, HashSet<String>>()
    /**
     * The full hierarchy as read from storage. searchEmployeeLevelOnBasisOfEmpCode scans it to
     * find the level of an employee shown on an analysis card.
     */
    var teamHierarchyServerList: List<TeamHierarchy> = ArrayList()
    /**
     * The rows of the level currently listed. Their names become the choices of the next
     * breadcrumb item added, and analysisCardMultiSelect appends a synthetic multi entry to it.
     */
    var employeeNameBreadCrumbList: MutableList<TeamHierarchy> = ArrayList()
    /**
     * Holds one entry per breadcrumb, in the same order as the breadcrumbs. Index 0 is the
     * synthetic Root entry added by showFirstLevelHierarchy, and later entries are the employees
     * or multi-selections that were opened. navigateBack and onClickCurrentBreadCrumb read the
     * entry at the breadcrumb's position.
     */
    var teamHierarchyBreadcrumbList: MutableList<TeamHierarchy> = ArrayList()

    /**
     * Number of checked rows. Both the hierarchy adapter and the analysis adapter update it
     * through their checkbox callbacks, and it is reset to 0 whenever the view switches between
     * the two lists.
     */
    var count = 0
    /**
     * Set to true once Done has launched a report. The calendar menu item only shows the Refresh
     * button while this flag is true, and every navigation clears it.
     */
    var isDoneClick : Boolean = false

    /**
     * Dates as "yyyy-MM-dd" text, which stay empty until a date is accepted by setSelectedDate.
     * Done and the filter dialog check that both are non-empty before they dereference the Date
     * fields below.
     */
    private var start_date: String = ""
    private var end_date: String = ""
    /**
     * Parsed Date values. setSelectedDate sets both to today the first time any date is chosen,
     * so they are non-null whenever start_date or end_date is non-empty.
     */
    private var parsedStartDate: Date? = null
    private var parsedEndDate: Date? = null

    /**
     * Non-null only while a picker is open. openDatePicker ignores taps while it is set, and both
     * the date-set and cancel listeners clear it.
     */
    var datePickerDialog: DatePickerDialog? = null

    /**
     * Filled from AppPreferences in onCreate. The stored employee code must be numeric text,
     * otherwise toLong throws.
     */
    private var token:String = ""
    private  var employeeCode:Long = 0

    /**
     * The latest report rows. This list backs the analysis adapter and is the source of the shared
     * text.
     */
    var analysisListToShare: MutableList<ExecutionAnalysis> = ArrayList()

    var isMultiSelect : Boolean = false

    /**
     * Companies offered in the filter dialog. After the dialog's Done button it is replaced by the
     * adapter's items, so each company's isSelected flag survives until the dialog is opened
     * again.
     */
    private var companiesList: MutableList<GenericCompany> = arrayListOf()
    /**
     * Codes of the checked companies, for example "3,7". It stays empty when nothing is checked,
     * and it is sent with every report request and passed on to the detailed screen.
     */
    private var commaSeparatedFilterCompanyCodes: String = ""

    private var filterLinearLayoutManager: LinearLayoutManager? = null
    private var filterAdapter: FilterAdapter? = null

    private lateinit var surveyAdapter: SurveyAdapter

    /**
     * Companies checked in the filter dialog. When the dialog is reopened, showFilterDialog
     * redraws a chip for each of them.
     */
    private var selectedCompaniesList: MutableList<GenericCompany> = arrayListOf()

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflated with no parent so that ScalingView can scale the tree before it becomes the
        // content view.
        executionView = layoutInflater.inflate(R.layout.activity_execution_hierarchy, null)
        ScalingView(this@ExecutionHierarchyActivity).scaleRootView(executionView)
        setContentView(executionView)

        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        toolbar.findViewById<TextView>(R.id.toolbar_title).setText(getString(R.string.execution_team_analysis))
        // The hierarchy list starts visible, so Select All and the filter icon are shown. Share
        // stays hidden until enableAnalysisView turns it on.
        toolbar.findViewById<TextView>(R.id.select_all).visibility = View.VISIBLE
        toolbar.findViewById<ImageView>(R.id.imv_filter).visibility = View.VISIBLE
        // The label starts as "Select All", so the shared flag must say nothing is selected yet.
        App.isAllSelected = false

        linearLayoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.execution_recycler_view).layoutManager = linearLayoutManager
        teamHierarchyAdapter = getTeamHierarchyAdapter()
        findViewById<RecyclerView>(R.id.execution_recycler_view).adapter = teamHierarchyAdapter

        toolbar.findViewById<ImageView>(R.id.imv_share).setOnClickListener(View.OnClickListener
        {
            shareAnalysisList()
        })

        toolbar.findViewById<ImageView>(R.id.imv_back).setOnClickListener(View.OnClickListener
        {
            finish()
        })

        toolbar.findViewById<TextView>(R.id.select_all).setOnClickListener(View.OnClickListener
        {
            onSelectionCheckBoxes()
        })

        toolbar.findViewById<ImageView>(R.id.imv_filter).setOnClickListener(View.OnClickListener
        {
            showFilterDialog()
        })

        // The Root breadcrumb sits at position 0, which matches the Root entry that
        // showFirstLevelHierarchy puts at index 0 of teamHierarchyBreadcrumbList. The crumbs are
        // not kept across recreation, since that list starts again at the root; so every start
        // adds the Root breadcrumb alone.
        findViewById<BreadcrumbsView>(R.id.breadcrumbs_view).isSaveEnabled = false
        val rootItem = BreadcrumbItem.createSimpleItem("Root")
        findViewById<BreadcrumbsView>(R.id.breadcrumbs_view).addItem(rootItem)

        // Both active handlers reset the analysis view and rebuild the list below the breadcrumb
        // at the given position. navigateBack also trims teamHierarchyBreadcrumbList to that
        // position.
        findViewById<BreadcrumbsView>(R.id.breadcrumbs_view).setCallback(object : DefaultBreadcrumbsCallback<BreadcrumbItem>() {
            override fun onNavigateBack(item: BreadcrumbItem, position: Int) {
                navigateBack(position)
            }

            // Left empty, so this callback changes neither the list nor the breadcrumb
            // bookkeeping.
            override fun onNavigateNewLocation(item: BreadcrumbItem, position: Int) {

            }

            override fun onNavigateToCurrentBreadCrumb(item: BreadcrumbItem?, position: Int)
            {
                onClickCurrentBreadCrumb(position)
            }
        })

        // Requires both dates. The comparison rejects only a start date that is after the end
        // date, so the same day for both is accepted.
        findViewById<Button>(R.id.btn_done).setOnClickListener(View.OnClickListener
        {
            if(!start_date.isEmpty() && !end_date.isEmpty())
            {
                if(!this.parsedStartDate!!.before(this.parsedEndDate) && this.parsedStartDate!! != this.parsedEndDate)
                {
                    findViewById<LinearLayout>(R.id.ll_date_picker_layout).visibility = View.VISIBLE
                    showSnackBar(executionView, "Start date should be less than End Date")
                }
                else
                {
                    isDoneClick = true
                    // Collects the codes of the checked rows in the current level, for example
                    // rows 12 and 40 give "12,40".
                    val selectedTeamHierarchyEmployeeCodes = getStringOfSelectedEmployees(teamHierarchyAdapter!!.getItems())
                    // This must run before the request, because it creates the analysis adapter
                    // that showExecutionAnalysisList fills when the response arrives.
                    enableAnalysisView()
                    getExecutionAnalysisReport(selectedTeamHierarchyEmployeeCodes, start_date, end_date)
                }
            }
            else{
                findViewById<LinearLayout>(R.id.ll_date_picker_layout).visibility = View.VISIBLE
                showSnackBar(executionView, "Please select start and end date from calendar to proceed")
            }
        })

        findViewById<Button>(R.id.btn_refresh).setOnClickListener(View.OnClickListener
        {
            refreshAnalysisReport()
        })

        findViewById<LinearLayout>(R.id.ll_start_date).setOnClickListener(View.OnClickListener
        {
            openDatePicker("S")
        })

        findViewById<LinearLayout>(R.id.ll_end_date).setOnClickListener(View.OnClickListener
        {
            // The end date is validated against the start date, so a start date must be chosen
            // first.
            if(!start_date.isEmpty())
                openDatePicker("E")
            else
                showSnackBar(executionView, "Please select start date from calendar to proceed")
        })

        findViewById<TextView>(R.id.tv_analysis_selection).setOnClickListener(View.OnClickListener
        {
            analysisCardSelectAll()
        })

        findViewById<ImageView>(R.id.imv_analysis_unselect).setOnClickListener(View.OnClickListener
        {
            analysisCardUnSelectAll()
        })

        findViewById<Button>(R.id.btn_analysis_done).setOnClickListener(View.OnClickListener
        {
            analysisCardMultiSelect()
        })

        // Copies the saved filter companies before any report can be requested.
        getCompaniesListForFilter()

        token = AppPreferences.getString("token","")!!
        // Read once per activity instance. Every request and the Root breadcrumb entry use these
        // values.
        employeeCode = AppPreferences.getString("employeeCode","")!!.toLong()

        // Loads the hierarchy last, after every listener and the Root breadcrumb are in place.
        getTeamHierarchyLevelsFromDB()
    }

    private fun getCompaniesListForFilter()
    {
        // When no companies are saved, companiesList keeps its current contents, which are empty
        // at startup.
        if(!AppPreferences.getFilterCompanies().isEmpty())
        {
            companiesList.clear()
            companiesList.addAll(AppPreferences.getFilterCompanies() as MutableList<GenericCompany>)
        }
    }

    private fun refreshAnalysisReport()
    {
        // Re-requests the report for the employees now shown as analysis cards, not for the
        // checked hierarchy rows, using the current dates and company filter. It does nothing
        // until a report with at least one row has been shown.
        if(executionAnalysisAdapter != null && !executionAnalysisAdapter!!.getItems().isEmpty()) {
            val selectedTeamHierarchyEmployeeCodes = getCommaSeparatedString(
                executionAnalysisAdapter!!.getItems()
                    .map {
                            executionAnalysis: ExecutionAnalysis -> executionAnalysis.employeeCode
                    })

            if (!this.parsedStartDate!!.before(this.parsedEndDate) && this.parsedStartDate!! != this.parsedEndDate) {
                findViewById<LinearLayout>(R.id.ll_date_picker_layout).visibility = View.VISIBLE
                showSnackBar(executionView, "Start date should be less than End Date")
            } else
                getExecutionAnalysisReport(selectedTeamHierarchyEmployeeCodes, start_date, end_date)
        }
    }

    /**
     * joinToString separates items with ", ". The regex then removes all whitespace, so [12, 40]
     * becomes "12,40", and an empty list gives "".
     */
    private fun getCommaSeparatedString(list: List<Long>): String {
        return if (list.isNotEmpty()) {
            list.joinToString().replace("\\s".toRegex(), "")
        } else {
            ""
        }
    }

    public override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.team_hierarchy_menu, menu)
        // Keeps the settings and sort items so the analysis view can show or hide them.
        settingsMenuItem = menu!!.findItem(R.id.menu_settings)
        sortMenuItem = menu!!.findItem(R.id.menu_sort)
        return super.onCreateOptionsMenu(menu)
    }

    public override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Toggles the date panel. Hiding it also hides Refresh, and showing it brings Refresh back
        // only after a report has been launched.
        if (item.itemId == R.id.menu_calendar) {
            if (findViewById<LinearLayout>(R.id.ll_date_picker_layout).visibility == View.VISIBLE) {
                findViewById<LinearLayout>(R.id.ll_date_picker_layout).visibility = View.GONE
                findViewById<Button>(R.id.btn_refresh).visibility = View.GONE
            } else {
                findViewById<LinearLayout>(R.id.ll_date_picker_layout).visibility = View.VISIBLE
                // isDoneClick is cleared by every navigation, so Refresh is offered only for a
                // report launched from the current level.
                if (isDoneClick)
                    findViewById<Button>(R.id.btn_refresh).visibility = View.VISIBLE
            }
            return true
        }
        else if(item.itemId == R.id.sub_item_exclusive)
        {
            // App.SALES_TAX_TYPE is shared app-wide and also chooses the fields used by sharing
            // and sorting. The adapter comes from enableAnalysisView, so these entries assume the
            // analysis view has been opened at least once.
            App.SALES_TAX_TYPE = "Exclusive"
            executionAnalysisAdapter!!.setSettingsType("Exclusive")
            return true
        }
        else if(item.itemId == R.id.sub_item_inclusive)
        {
            App.SALES_TAX_TYPE = "Inclusive"
            executionAnalysisAdapter!!.setSettingsType("Inclusive")
            return true
        }
        else if(item.itemId == R.id.sub_item_sort)
        {
            // Sort choices apply to the analysis adapter's rows.
            showSortByDialog()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun getTeamHierarchyAdapter()  : TeamHierarchyAdapter {
        // The starting list is empty. showTeamHierarchyLevelList fills it once the stored
        // hierarchy has loaded.
        return TeamHierarchyAdapter(ArrayList(), this, object : IClickListener {
            // Drills down one level. It clears all checks, then adds a breadcrumb whose choices
            // are the names of the current level with the tapped name selected, and pushes the
            // tapped row to keep teamHierarchyBreadcrumbList aligned with the breadcrumbs.
            override fun onItemClick(pos: Int, view: View) {
                clearCheckBoxCount()
                defaultSelection()
                val hierarchy : TeamHierarchy = teamHierarchyAdapter!!.getItemAt(pos)
                // The names must be taken before updateEmployeeNameBreadCrumbList replaces the
                // list with the next level.
                val breadCrumbItem = BreadcrumbItem(getListOfEmployeeNames(employeeNameBreadCrumbList))
                breadCrumbItem.setSelectedItem(hierarchy.employeename)
                findViewById<BreadcrumbsView>(R.id.breadcrumbs_view).addItem(breadCrumbItem)
                teamHierarchyBreadcrumbList.add(hierarchy)
                // Lists the rows one level deeper whose manager_code equals the tapped code. For
                // example, tapping code 40 at level 2 looks up key "3" and keeps the rows managed
                // by 40.
                val levelList = fetchEmployeesOnLevelBasis((hierarchy.employeelevel.plus(1)).toString(), hierarchy.employeecode)
                showTeamHierarchyLevelList(levelList)
                updateEmployeeNameBreadCrumbList(levelList)
            }

            // A pCount of 0 or more replaces count outright, while a negative pCount means a
            // single toggle. Unchecking any row resets the toolbar label and App.isAllSelected.
            override fun onCheckBoxClick(isSelected: Boolean, pCount: Int) {
                if (pCount > -1)
                    count = pCount
                else {
                    if (isSelected)
                        count++
                    else {
                        count--
                        toolbar.findViewById<TextView>(R.id.select_all).setText("Select All")
                        App.isAllSelected = false
                    }
                }
                // Done is offered only while at least one row is checked.
                if (count > 0)
                    findViewById<Button>(R.id.btn_done).visibility = View.VISIBLE
                else
                    findViewById<Button>(R.id.btn_done).visibility = View.GONE
            }
        })
    }

    private fun showTeamHierarchyLevelList(teamHierarchyList : MutableList<TeamHierarchy>)
    {
        teamHierarchyAdapter!!.refreshItems(teamHierarchyList)
        // Sorting follows every refresh, so each level is shown by name regardless of its order in
        // storage.
        teamHierarchyAdapter!!.sortByName()
    }

    private fun getTeamHierarchyLevelsFromDB()
    {
        // Reads the stored hierarchy on an IO thread and handles the result on the main thread. An
        // empty result only shows a message and leaves the list empty.
        val subscribe = teamHierarchyViewModel.getTeamHierarchyFromDB()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { response ->
                    if (!response.isEmpty())
                    {
                        // This must be stored before showFirstLevelHierarchy, which builds both
                        // lookup maps from it.
                        teamHierarchyServerList = response
                        showSnackBar(executionView, "Successfully fetch hierarchy list")
                        showFirstLevelHierarchy()
                    }
                    else{
                        showSnackBar(executionView, "There is no data in storage")
                    }
                },
                { exception ->
                    showSnackBar(executionView, "Error: ${exception.message}")
                }
            )
        subscribe(subscribe)
    }

    private fun showFirstLevelHierarchy()
    {
        // Rebuilds both maps on every call, and callers at breadcrumb position 0 clear the
        // breadcrumb lists first. Without level "1" rows, nothing is listed and no Root entry is
        // added.
        if(teamHierarchyServerList.isNotEmpty())
        {
            levelHashMap = mapAPIHierarchyListToHashMap(teamHierarchyServerList)
            managersHashMap = setManagersHashMap(teamHierarchyServerList)
            // Only level "1" rows, filtered by AppUtils.getDistinctRootLevelList, form the first
            // list.
            if (levelHashMap.containsKey("1") && levelHashMap.get("1")?.isNotEmpty()!!) {
                val filteredRoots : MutableList<TeamHierarchy> =
                    AppUtils.getDistinctRootLevelList(levelHashMap["1"]!!) as MutableList<TeamHierarchy>
                showTeamHierarchyLevelList(filteredRoots)
                employeeNameBreadCrumbList = filteredRoots
                val employeeCode = AppPreferences.getString("employeeCode","")!!.toLong()
                val designation = AppPreferences.getString("designation","")!!
                // The synthetic Root entry carries the user's own code and level 0. It takes index
                // 0 so its index matches the Root breadcrumb.
                val teamHierarchy = TeamHierarchy(
                    0, employeeCode,"Root",
                    0,designation, 0)
                teamHierarchyBreadcrumbList.add(teamHierarchy)
            }
        }
    }

    /**
     * @param responseList : the team hierarchy list
     * @return  return hashmap list
     * mapAPIHierarchyListToHashMap() used to convert the team hierarchy list into hashmap on level basis
     */

    private fun mapAPIHierarchyListToHashMap(responseList: List<TeamHierarchy>): HashMap<String, List<TeamHierarchy>>
    {
        // Groups rows by level in input order. For example, rows at levels 1, 2 and 2 give {"1":
        // [a], "2": [b, c]}. The cast on the next branch works because every value was created
        // here as an ArrayList.
        val map = HashMap<String, List<TeamHierarchy>>()
        for (hierarchy in responseList)
        {
            val levelStr = hierarchy.employeelevel.toString()
            if (map.containsKey(levelStr))
            {
                val mapList : MutableList<TeamHierarchy> = map[levelStr] as MutableList<TeamHierarchy>
                mapList.add(hierarchy)
                map[levelStr] = mapList
            }
            else
            {
                val mapList : MutableList<TeamHierarchy> = arrayListOf()
                mapList.add(hierarchy)
                map[levelStr] = mapList
            }
        }
        return map
    }

    /**
     * @param responseList : the team hierarchy list
     * @return  return hashmap list
     * setManagersHashMap() used to convert the team hierarchy list into hashmap of manager names keyed by employee code
     */

    private fun setManagersHashMap(responseList: List<TeamHierarchy> ): HashMap<String, HashSet<String>>
    {
        // Builds a set of manager names per employee code, so repeated rows for one code with
        // names X, X and Y give {X, Y}. A code whose rows all have a null managerName gets no key.
        val map = HashMap<String, HashSet<String>>()
        for (hierarchy in responseList)
        {
            val managerCodeStr = hierarchy.employeecode.toString()
            // A key exists only after a non-null name has been stored for that code.
            if (map.containsKey(managerCodeStr))
            {
                val mapList : HashSet<String> = map[managerCodeStr]!!
                if(hierarchy.managerName != null)
                {
                    mapList.add(hierarchy.managerName!!)
                    map[managerCodeStr] = mapList
                }
            }
            else
            {
                val mapList : HashSet<String> = HashSet()
                if(hierarchy.managerName != null)
                {
                    mapList.add(hierarchy.managerName!!)
                    map[managerCodeStr] = mapList
                }
            }
        }
        return map
    }

    /**
     * Keeps the list order, which becomes the order of a breadcrumb's choices.
     */
    private fun getListOfEmployeeNames(list: MutableList<TeamHierarchy>) : List<String>
    {
        val empNameList = arrayListOf<String>()
        list.forEach { teamHierarchy: TeamHierarchy ->
            empNameList.add(teamHierarchy.employeename)
        }
        return empNameList
    }

    /*
    This compare fetch employees on level basis of hashmap using the level and manager code
     */
    private fun fetchEmployeesOnLevelBasis(level : String, employeeCode: Long) : MutableList<TeamHierarchy>
    {
        // Always returns a new list, which is empty when the level is missing or has no rows with
        // this manager_code. Callers treat an empty result as an employee with no subordinates.
        val levelFilterList : MutableList<TeamHierarchy> = arrayListOf()
        if (levelHashMap.containsKey(level) && levelHashMap[level]!!.isNotEmpty()) {
            val list = levelHashMap[level]
            if (list!!.size > 0) {
                list.forEach { teamHierarchy: TeamHierarchy ->
                    if (teamHierarchy.manager_code == employeeCode)
                        levelFilterList.add(teamHierarchy)
                }
            }
        }
        return levelFilterList
    }

    private fun updateEmployeeNameBreadCrumbList(levelList : MutableList<TeamHierarchy>?)
    {
        // Keeps the new level as the source of the next breadcrumb's names. An empty level is not
        // stored, so the previous names remain.
        if (levelList != null && levelList.size > 0) {
            // Empties the old list object itself before the reference is swapped, so any other
            // holder of that object also sees it empty.
            employeeNameBreadCrumbList.removeAll(employeeNameBreadCrumbList)
            employeeNameBreadCrumbList = levelList
        } else {
            // With no subordinates, the list is hidden in favour of the empty-hierarchy message.
            // The navigation paths make the list visible again before rebuilding.
            findViewById<RecyclerView>(R.id.execution_recycler_view).visibility = View.GONE
            findViewById<TextView>(R.id.empty_hierarchy_list_msg).visibility = View.VISIBLE
        }
    }

    private fun clearCheckBoxCount()
    {
        count = 0
        findViewById<Button>(R.id.btn_done).visibility = View.GONE
    }

    /**
     * Setting the flag to true first makes onSelectionCheckBoxes take its unselect branch, so the
     * call acts as a forced unselect-all.
     */
    private fun defaultSelection() {
        App.isAllSelected = true
        onSelectionCheckBoxes()
    }

    /**
     * Acts on the current App.isAllSelected value and does not flip it itself. When the flag is
     * true, everything is unchecked and the label offers Select All, otherwise everything is
     * checked and Done appears.
     */
    private fun onSelectionCheckBoxes()
    {
        if (App.isAllSelected) {
            toolbar.findViewById<TextView>(R.id.select_all).text = "Select All"
            teamHierarchyAdapter?.unSelectAllItems()
            findViewById<Button>(R.id.btn_done).visibility = View.GONE
        } else {
            toolbar.findViewById<TextView>(R.id.select_all).text = "UnSelect All"
            teamHierarchyAdapter?.selectAllItems()
            findViewById<Button>(R.id.btn_done).visibility = View.VISIBLE
        }
    }

    /**
     * Rebuilds the list below the breadcrumb at position while keeping later breadcrumb entries.
     * Any open analysis view is closed and all checks are cleared first.
     */
    private fun onClickCurrentBreadCrumb(position : Int)
    {
        isDoneClick = false
        findViewById<Button>(R.id.btn_refresh).visibility = View.GONE
        disableAnalysisView()
        clearCheckBoxCount()
        defaultSelection()
        // Position 0 is Root. Clearing both lists before showFirstLevelHierarchy lets the Root
        // entry land again at index 0.
        if(position == 0)
        {
            employeeNameBreadCrumbList.clear()
            teamHierarchyBreadcrumbList.clear()
            showFirstLevelHierarchy()
        }
        else {
            findViewById<RecyclerView>(R.id.execution_recycler_view).visibility = View.VISIBLE
            findViewById<TextView>(R.id.empty_hierarchy_list_msg).visibility = View.GONE
            val itemsList : MutableList<TeamHierarchy> = mutableListOf()
            val teamHierarchy : TeamHierarchy = teamHierarchyBreadcrumbList[position]
            // A multi entry stands for several employees, so the next level is the union of each
            // one's subordinates.
            if (teamHierarchy.isMulti)
            {
                for(exeAnalysis : ExecutionAnalysis in teamHierarchy.multiLevelExeList)
                {
                    itemsList.addAll(fetchEmployeesOnLevelBasis((teamHierarchy.employeelevel.plus(1)).toString(),exeAnalysis.employeeCode))
                }
                showTeamHierarchyLevelList(itemsList)
                updateEmployeeNameBreadCrumbList(itemsList)
            }
            else {
                val itemsList = fetchEmployeesOnLevelBasis((teamHierarchy.employeelevel.plus(1)).toString(), teamHierarchy.employeecode)
                showTeamHierarchyLevelList(itemsList)
                updateEmployeeNameBreadCrumbList(itemsList)
            }
        }
    }

    /**
     * Rebuilds the list for the breadcrumb at position in the same way as
     * onClickCurrentBreadCrumb, then drops every breadcrumb entry after position so later
     * drill-downs append at the right index.
     */
    private fun navigateBack(position : Int)
    {
        isDoneClick = false
        findViewById<Button>(R.id.btn_refresh).visibility = View.GONE
        disableAnalysisView()
        clearCheckBoxCount()
        defaultSelection()
        if(position == 0)
        {
            employeeNameBreadCrumbList.clear()
            teamHierarchyBreadcrumbList.clear()
            showFirstLevelHierarchy()
        }
        else
        {
            findViewById<RecyclerView>(R.id.execution_recycler_view).visibility = View.VISIBLE
            findViewById<TextView>(R.id.empty_hierarchy_list_msg).visibility = View.GONE
            val itemsList : MutableList<TeamHierarchy> = mutableListOf()
            // The entry at position describes the employee or multi-selection whose subordinates
            // are listed.
            val teamHierarchy : TeamHierarchy = teamHierarchyBreadcrumbList[position]
            if (teamHierarchy.isMulti)
            {
                for(exeAnalysis : ExecutionAnalysis in teamHierarchy.multiLevelExeList)
                {
                    itemsList.addAll(fetchEmployeesOnLevelBasis((teamHierarchy.employeelevel.plus(1)).toString(),exeAnalysis.employeeCode))
                }
                showTeamHierarchyLevelList(itemsList)
                updateEmployeeNameBreadCrumbList(itemsList)
            }
            else {
                val itemsList = fetchEmployeesOnLevelBasis((teamHierarchy.employeelevel.plus(1)).toString(), teamHierarchy.employeecode)
                showTeamHierarchyLevelList(itemsList)
                updateEmployeeNameBreadCrumbList(itemsList)
            }
            // Trims to position + 1 entries. For example, with four entries and position 1, the
            // entries at indices 2 and 3 are removed.
            if(teamHierarchyBreadcrumbList.size > 0) {
                teamHierarchyBreadcrumbList.subList(position + 1, teamHierarchyBreadcrumbList.size).clear()
            }
            else
            {
                findViewById<RecyclerView>(R.id.execution_recycler_view).visibility = View.GONE
                findViewById<TextView>(R.id.empty_hierarchy_list_msg).visibility = View.VISIBLE
            }
        }
    }

    private fun setSelectedDate(selectedDate: String, dateType: String) {
        // Dates come from openDatePicker in this same pattern, so parsing and comparing them is
        // consistent.
        val sdf = SimpleDateFormat("yyyy-MM-dd")
        val date: Date = sdf.parse(selectedDate)
        // Today's date comes from AppUtils.pakistanDateTime, the time in GMT+5, and is
        // truncated to a day by this pattern, so choosing today is allowed.
        val mCurrentDate: Date =sdf.parse(AppUtils.getDate(AppUtils.pakistanDateTime))
        val isGreaterThan: Boolean = date.after(mCurrentDate)
        if (isGreaterThan)
        {
            showSnackBar(executionView, "Date should be less than today Date")
            return
        }
        // The first choice starts both bounds at today. A start date is therefore checked against
        // today until an end date is set.
        if(parsedStartDate == null)
            parsedStartDate = mCurrentDate
        if(parsedEndDate == null)
            parsedEndDate = mCurrentDate
        if(dateType == "S")
        {
            // A start date equal to the end date is accepted, and only one after it is rejected.
            if( !date.before(parsedEndDate) && date != parsedEndDate)
                showSnackBar(executionView, "Start date should be less than End Date")
            else
            {
                parsedStartDate = date
                start_date = selectedDate
                findViewById<TextView>(R.id.tv_start_date).text = start_date
            }
        }
        else if(dateType == "E")
        {
            // An end date equal to the start date is accepted, and only one before it is rejected.
            if( !date.after(parsedStartDate) && date != parsedStartDate)
                showSnackBar(executionView, "Start date should be less than End Date")
            else
            {
                parsedEndDate = date
                end_date = selectedDate
                findViewById<TextView>(R.id.tv_end_date).text = end_date
            }
        }
    }

    private fun openDatePicker(dateType: String) {
        // Opening only when no picker exists prevents stacked pickers from repeated taps. The
        // picker opens on today's date.
        if (this.datePickerDialog == null) {
            val now = Calendar.getInstance()
             datePickerDialog = DatePickerDialog.newInstance(
                DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
                    var month = ""
                    var day = ""
                    // monthOfYear is zero-based, so 8 becomes "09" and 9 becomes "10".
                    if (monthOfYear < 9)
                        month = "0" + (monthOfYear + 1)
                    else
                        month = "" + (monthOfYear + 1)
                    // Days below 10 are padded, so 5 becomes "05" and the text matches
                    // "yyyy-MM-dd".
                    if (dayOfMonth < 10)
                        day = "0" + dayOfMonth
                    else
                        day = "" + dayOfMonth
                    setSelectedDate("" + year + "-" + month + "-" + day, dateType)
                    // Clearing the field lets the next tap open a fresh picker.
                    this.datePickerDialog = null
                },
                 now.get(Calendar.YEAR),
                 now.get(Calendar.MONTH),
                 now.get(Calendar.DAY_OF_MONTH)
            )
            // Cancelling must also clear the field, otherwise openDatePicker would never show a
            // picker again.
            datePickerDialog?.setOnCancelListener(DialogInterface.OnCancelListener {
                this.datePickerDialog = null
            })
            datePickerDialog?.autoDismiss(true)
            datePickerDialog?.show(fragmentManager, "Datepickerdialog")
        }
    }

    private fun getStringOfSelectedEmployees(list : List<TeamHierarchy>?) : String
    {
        // Only rows with isSelected contribute. Nothing selected, or a null list, gives "".
        val employeeCodesList: MutableList<Long> = mutableListOf()
        list?.let {
            if (list.isNotEmpty()) {
                list.forEach  {
                    if (it.isSelected) {
                        employeeCodesList.add(it.employeecode)
                    }
                }
            }
        }
        return if (employeeCodesList.isNullOrEmpty()) {
            ""
        } else {
            employeeCodesList.joinToString().replace("\\s".toRegex(), "")
        }
    }

    private fun enableAnalysisView()
    {
        // Swaps the hierarchy list for the analysis panel, hides the date panel and Done, and
        // shows Share and the settings and sort menu items.
        findViewById<RecyclerView>(R.id.execution_recycler_view).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.ll_analysis_view).visibility = View.VISIBLE
        if(findViewById<LinearLayout>(R.id.ll_date_picker_layout).visibility == View.VISIBLE)
            findViewById<LinearLayout>(R.id.ll_date_picker_layout).visibility = View.GONE
        findViewById<Button>(R.id.btn_done).visibility = View.GONE
        toolbar.findViewById<TextView>(R.id.select_all).visibility = View.GONE
        toolbar.findViewById<ImageView>(R.id.imv_share).visibility = View.VISIBLE
        settingsMenuItem.isVisible = true
        sortMenuItem.isVisible = true
        // A new adapter is created on each switch, so earlier analysis rows are not carried over.
        analysisRecyclerViewInitialization()
        count = 0
        defaultAnalysisSelection()
    }

    private fun disableAnalysisView()
    {
        findViewById<RecyclerView>(R.id.execution_recycler_view).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.ll_analysis_view).visibility = View.GONE
        toolbar.findViewById<TextView>(R.id.select_all).visibility = View.VISIBLE
        toolbar.findViewById<ImageView>(R.id.imv_share).visibility = View.GONE
        settingsMenuItem.isVisible = false
        sortMenuItem.isVisible = false
        count = 0
        defaultAnalysisSelection()
    }

    /**
     * Clears the analysis selection state. App.isAllSelected is shared with the hierarchy list's
     * Select All toggle.
     */
    private fun defaultAnalysisSelection() {
        App.isAllSelected = true
        findViewById<Button>(R.id.btn_analysis_done).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.rl_analysis_selection_view).visibility = View.GONE
        this.isMultiSelect = false
    }

    private fun analysisCardSelectAll()
    {
        // Done follows, and Done treats one selected card as a single drill-down and several as a
        // multi drill-down.
        executionAnalysisAdapter?.selectAllAnalysisItems()
        findViewById<Button>(R.id.btn_analysis_done).visibility = View.VISIBLE
    }

    private fun analysisCardUnSelectAll()
    {
        executionAnalysisAdapter?.unSelectAllAnalysisItems()
        findViewById<Button>(R.id.btn_analysis_done).visibility = View.GONE
        this.isMultiSelect = false
    }

    private fun analysisRecyclerViewInitialization()
    {
        // Replaces the analysis adapter and its layout manager each time it is called.
        analysisLinearLayoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.execution_analysis_recycler_view).layoutManager = analysisLinearLayoutManager
        executionAnalysisAdapter = getExecutionAnalysisAdapter()
        findViewById<RecyclerView>(R.id.execution_analysis_recycler_view).adapter = executionAnalysisAdapter
    }

    private fun getExecutionAnalysisAdapter()  : ExecutionAnalysisAdapter {
        return ExecutionAnalysisAdapter(ArrayList(), this, object : IClickListener {
            override fun onItemClick(pos: Int, view: View) {
                // Tapping a card drills into that employee, the same as selecting only that card
                // and pressing Done.
                val executionAnalysis = executionAnalysisAdapter!!.getItemAt(pos)
                analysisSingleCardSelection(executionAnalysis)
            }

            override fun onCheckBoxClick(isSelected: Boolean, pCount: Int) {
                // Same counting rule as the hierarchy adapter. Here, though, the selection bar and
                // its Done button follow the count.
                if (pCount > -1)
                    count = pCount
                else {
                    if (isSelected)
                        count++
                    else {
                        count--
                        App.isAllSelected = false
                    }
                }
                // The selection bar and its Done button stay visible only while at least one card
                // is checked.
                if (count > 0)
                {
                    findViewById<RelativeLayout>(R.id.rl_analysis_selection_view).visibility = View.VISIBLE
                    findViewById<Button>(R.id.btn_analysis_done).visibility = View.VISIBLE
                }
                else
                {
                    findViewById<RelativeLayout>(R.id.rl_analysis_selection_view).visibility = View.GONE
                    findViewById<Button>(R.id.btn_analysis_done).visibility = View.GONE
                }
            }
        })
    }

    private fun analysisSingleCardSelection(executionAnalysis: ExecutionAnalysis)
    {
        // The card's employee level comes from the stored hierarchy and is 0 when the code is not
        // found. Level 0 makes the next lookup use key "1".
        var managerLevel = searchEmployeeLevelOnBasisOfEmpCode(executionAnalysis.employeeCode)
        val teamHierarchy = TeamHierarchy(0,executionAnalysis.employeeCode,executionAnalysis.employeeName,
            0, executionAnalysis.employeeDesignation, managerLevel)
        // Subordinates one level below the card's employee. For example, code 40 at level 2 yields
        // the level "3" rows managed by 40, such as codes 55 and 61.
        val levelList = fetchEmployeesOnLevelBasis((teamHierarchy.employeelevel.plus(1)).toString(), teamHierarchy.employeecode)
        // If there are subordinates, the screen drills in and requests their report. Otherwise the
        // employee is a leaf and the detailed-screen options are offered instead.
        if(levelList.size > 0)
        {
            val breadCrumbItem = BreadcrumbItem(getListOfEmployeeNames(employeeNameBreadCrumbList))
            breadCrumbItem.setSelectedItem(teamHierarchy.employeename)
            findViewById<BreadcrumbsView>(R.id.breadcrumbs_view).addItem(breadCrumbItem)
            teamHierarchyBreadcrumbList.add(teamHierarchy)
            updateEmployeeNameBreadCrumbList(levelList)
            // Clearing the rows before the adapter refresh empties the visible cards while the new
            // report loads.
            analysisListToShare.removeAll(analysisListToShare)
            executionAnalysisAdapter!!.refreshItems(analysisListToShare)
            executionAnalysisAdapter!!.notifyDataSetChanged()
            // Includes every subordinate, not only checked ones, for example "55,61".
            val managerCodesStr = getStringOfEmployees(levelList)
            // Uses the dates already chosen. If they are out of order, the date panel is shown and
            // no request is made.
            if (!this.parsedStartDate!!.before(this.parsedEndDate) && this.parsedStartDate!! != this.parsedEndDate) {
                findViewById<Button>(R.id.btn_refresh).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_date_picker_layout).visibility = View.VISIBLE
                showSnackBar(executionView, "Start date should be less than End Date")
            }
            else{
                getExecutionAnalysisReport(managerCodesStr, start_date, end_date)
            }
        }
        else{
            // Leaf employees open the option dialog, whose choices lead to
            // AnalysisFragmentBaseActivity.
            showSROptionDialog(executionAnalysis.employeeCode)
        }
    }

    private fun analysisCardMultiSelect()
    {
        var empLevel = 0
        // Only cards with isSelected set count as chosen.
        val selectedExecutionAnalysisList = executionAnalysisAdapter!!.getItems().filter { executionAnalysis ->  executionAnalysis.isSelected }
        val allExecutionAnalysisList = executionAnalysisAdapter!!.getItems()
        // Exactly one chosen card follows the single-card path, so no multi breadcrumb is created.
        if(selectedExecutionAnalysisList.size == 1)
        {
            analysisSingleCardSelection(selectedExecutionAnalysisList[0])
        }
        else{
            // The level is taken from the first card in the whole list, and every chosen card is
            // looked up at that one level.
            empLevel = searchEmployeeLevelOnBasisOfEmpCode(allExecutionAnalysisList[0].employeeCode)
            val levelList : MutableList<TeamHierarchy> = mutableListOf()
            var names : String = ""
            var i = 0
            var managerCodesStr = StringBuilder(names)
            val noHierarchyTreeCardList = ArrayList<Long>()

            selectedExecutionAnalysisList.let { executionAnalysis ->
                executionAnalysis.forEach {
                    // Each chosen card's subordinates are collected, and their codes are appended
                    // with a trailing comma.
                    val levelListNew = fetchEmployeesOnLevelBasis((empLevel.plus(1)).toString(), it.employeeCode)
                    // A card with no subordinates is counted in i, and its own code is requested
                    // instead, so it still appears in the report.
                    if(levelListNew.isEmpty())
                    {
                        i++
                        noHierarchyTreeCardList.add(it.employeeCode)
                    }
                    else
                    {
                        // For example, card 10 with subordinates 21 and 22 adds "21,22,".
                        managerCodesStr = managerCodesStr.append(getStringOfEmployees(levelListNew)).append(",")
                        levelList.addAll(levelListNew)
                    }
                }
            }

            // Leaf cards are appended after all subordinate codes. Cards 10 (subordinates 21, 22)
            // and 11 (none) give "21,22,11,".
            if(noHierarchyTreeCardList.isNotEmpty())
            {
                names = noHierarchyTreeCardList.joinToString().replace("\\s".toRegex(), "")
                managerCodesStr = managerCodesStr.append(names).append(",")
            }

            // Removes the one trailing comma, so "21,22,11," becomes "21,22,11".
            if (managerCodesStr.endsWith(","))
                managerCodesStr = StringBuilder(managerCodesStr.substring(0, managerCodesStr.length - 1))

            // A synthetic breadcrumb entry named "Level N Multi" that carries the chosen cards.
            // Its multi flag makes navigateBack collect the union of their subordinates.
            val teamHierarchy = TeamHierarchy(0,0,"Level $empLevel Multi",
                0, "", empLevel,"", false, true, ArrayList(), selectedExecutionAnalysisList.toMutableList())
            // Drills in only when at least one chosen card has subordinates. If every card is a
            // leaf, or none is chosen, both counts match and the alert is shown instead.
            if(selectedExecutionAnalysisList.size != i) {
                // The multi name is added to the current names before the breadcrumb is built, so
                // it appears among that breadcrumb's choices.
                employeeNameBreadCrumbList.add(teamHierarchy)
                val breadCrumbItem = BreadcrumbItem(getListOfEmployeeNames(employeeNameBreadCrumbList))
                breadCrumbItem.setSelectedItem(teamHierarchy.employeename)
                findViewById<BreadcrumbsView>(R.id.breadcrumbs_view).addItem(breadCrumbItem)
                teamHierarchyBreadcrumbList.add(teamHierarchy)
                updateEmployeeNameBreadCrumbList(levelList)
                if (!this.parsedStartDate!!.before(this.parsedEndDate) && this.parsedStartDate!! != this.parsedEndDate) {
                    findViewById<Button>(R.id.btn_refresh).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.ll_date_picker_layout).visibility = View.VISIBLE
                    showSnackBar(executionView, "Start date should be less than End Date")
                }
                else{
                    getExecutionAnalysisReport(managerCodesStr.toString(), start_date, end_date)
                }
            }
            else{
                // No breadcrumb or request is made in this case.
                showAlertDialog(null, "Execution Analysis Info","All cards have no further hierarchy levels")
            }
        }
    }

    private fun getStringOfEmployees(list : MutableList<TeamHierarchy>?) : String
    {
        // Like getStringOfSelectedEmployees, but it takes every row regardless of isSelected.
        val employeeCodesList: MutableList<Long> = mutableListOf()
        list?.let {
            if (list.isNotEmpty()) {
                list.forEach  {
                        employeeCodesList.add(it.employeecode)
                }
            }
        }
        return if (employeeCodesList.isNullOrEmpty()) {
            ""
        } else {
            employeeCodesList.joinToString().replace("\\s".toRegex(), "")
        }
    }

    private fun searchEmployeeLevelOnBasisOfEmpCode(empCode: Long) : Int
    {
        // Returns the level of the first row with this code. Both an empty hierarchy and an
        // unknown code give 0.
        var empLevel = 0
        teamHierarchyServerList.let {
            if(teamHierarchyServerList.isEmpty())
                return empLevel
        }
        teamHierarchyServerList.let { teamHierarchy ->
            teamHierarchy.forEach {
                if(it.employeecode == empCode)
                {
                    empLevel = it.employeelevel
                    return empLevel
                }
            }
        }
        return empLevel
    }

    private fun getExecutionAnalysisReport(
        employeeCodes: String,
        startDate: String,
        endDate: String
    ) {
        // Before the request, the progress dialog appears and both the date panel and Refresh are
        // hidden. Every response or error path closes the dialog.
        showProgressDialog(null,"Loading",getString(R.string.loading_analysis))
        findViewById<Button>(R.id.btn_refresh).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_date_picker_layout).visibility = View.GONE
        // Runs on an IO thread and delivers to the main thread. The company filter string goes
        // with every request, and an empty string is sent when nothing is checked.
        val subscriber = executionAnalysisViewModel.getTeamHierarchyAnalysis(
            token,
            employeeCodes,
            startDate,
            endDate,
            commaSeparatedFilterCompanyCodes
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe (
                {
                    response ->
                    defaultAnalysisSelection()
                    // Any response, even a failed one, first resets the card selection state.
                    if(response.isSuccessful) {
                        val list = response.body()
                        hideProgressDialog()
                        // A successful response must have a body, since it is dereferenced without
                        // a check.
                        showExecutionAnalysisList(list!!)
                    }
                    else if(response.code() == 401) {
                        // A 401 response sends the user to the login screen and shows no message.
                        hideProgressDialog()
                        AppUtils.moveToLoginActivity(this)
                    }
                    else{
                        // Other failures show the message that ErrorUtils parses from the
                        // response, both in the closing dialog and in a snackbar.
                        val errorMsg = ErrorUtils.parseError(response).message()!!
                        hideProgressDialog("Execution Hierarchy Analysis", errorMsg,false, SweetAlertDialog.ERROR_TYPE);
                        showSnackBar(executionView, errorMsg)
                    }
                },
                {
                    exception ->
                    if(exception is UnknownHostException)
                    {
                        // A DNS failure is taken as being offline, and every other error gets the
                        // generic try-later message.
                        hideProgressDialog("Error", getString(R.string.please_connect_with_internet), false,SweetAlertDialog.ERROR_TYPE)
                    }
                    else{
                        hideProgressDialog("Error",getString(R.string.please_try_later), false,SweetAlertDialog.ERROR_TYPE)
                    }
                }
            )
        subscribe(subscriber)
    }

    private fun showExecutionAnalysisList(executionAnalysisList: List<ExecutionAnalysis>)
    {
        // Keeps the response list as the share source and shows it as cards.
        analysisListToShare = executionAnalysisList as MutableList<ExecutionAnalysis>
        executionAnalysisAdapter!!.refreshItems(analysisListToShare)
        executionAnalysisAdapter!!.notifyDataSetChanged()
    }

    fun showSROptionDialog(srEmpCode: Long)
    {
        findViewById<LinearLayout>(R.id.ll_date_picker_layout).visibility = View.GONE
        findViewById<Button>(R.id.btn_refresh).visibility = View.GONE
        // Shown when a tapped analysis card has no subordinates. The dialog cannot be dismissed by
        // tapping outside, only through its options or the cancel icon.
        val mDialogView = LayoutInflater.from(this).inflate(R.layout.layout_dialog, null)
        //AlertDialogBuilder
        val mBuilder = AlertDialog.Builder(this)
            .setView(mDialogView)
        //show dialog
        val  mAlertDialog = mBuilder.show();
        // The item-wise option is made visible explicitly in this layout, alongside the customer
        // and business-partner options.
        mAlertDialog.setCancelable(false)
        mDialogView.findViewById<TextView>(R.id.tv_dialog_title).text = "Select Analysis option to continue"
        mDialogView.findViewById<TextView>(R.id.tv_item_wise).visibility = View.VISIBLE
        mDialogView.findViewById<TextView>(R.id.tv_customer_wise).setOnClickListener(View.OnClickListener
        {
            moveToSrScreen(srEmpCode, "customer_wise")
            mAlertDialog.dismiss()
        })
        mDialogView.findViewById<TextView>(R.id.tv_business_partner).setOnClickListener(View.OnClickListener
        {
            moveToSrScreen(srEmpCode,"business_partner_wise")
            mAlertDialog.dismiss()
        })
        mDialogView.findViewById<TextView>(R.id.tv_item_wise).setOnClickListener(View.OnClickListener {
            moveToSrScreen(srEmpCode,"item_wise")
            mAlertDialog.dismiss()
        })
        mDialogView.findViewById<ImageView>(R.id.imv_cancel).setOnClickListener{
            mAlertDialog.dismiss()
        }
    }

    private fun moveToSrScreen(srEmpCode : Long, srOption: String)
    {
        val intent = Intent(this, AnalysisFragmentBaseActivity::class.java)
        // Passes the chosen employee, the option key, both dates and the company filter, so the
        // detailed screen uses the same range and filter.
        intent.putExtra("analysis_type", "execution_analysis")
        intent.putExtra("sr_emp_code", srEmpCode)
        intent.putExtra("sr_option", srOption)
        intent.putExtra("start_date", start_date)
        intent.putExtra("end_date", end_date)
        intent.putExtra("filter_company_codes", commaSeparatedFilterCompanyCodes)
        // complaint_status is always sent as an empty string from this screen.
        intent.putExtra("complaint_status", "")
        startActivity(intent)
    }

    override fun onBackPressed() {
        isDoneClick = false
        findViewById<Button>(R.id.btn_refresh).visibility = View.GONE
        // While any breadcrumb beyond Root exists, Back pops one level instead of leaving the
        // screen.
        if(findViewById<BreadcrumbsView>(R.id.breadcrumbs_view).items.size > 1) {
            findViewById<BreadcrumbsView>(R.id.breadcrumbs_view).removeLastItem()
            // After the pop, the last breadcrumb index is rebuilt. For example, Root, A, B becomes
            // Root, A, and navigateBack(1) lists A's subordinates.
            navigateBack(findViewById<BreadcrumbsView>(R.id.breadcrumbs_view).items.size - 1)
        } else {
            super.onBackPressed()
        }
    }

    private fun shareAnalysisList()
    {
        // Does nothing when no report rows are shown.
        if(analysisListToShare != null && analysisListToShare.size > 0) {
            var analysisList = ""
            analysisListToShare.forEach {
                if(App.SALES_TAX_TYPE == "Exclusive")
                {
                    // The exclusive format lists the exclusive fields and omits target and
                    // achievement. The sales tax line is a heading with no value.
                    analysisList += "Employee Name: " + it.employeeName +
                            "\nTotal Sales Tax - Exclusive: " +
                            "\nUnique Customers: " + it.uniqueCustomers +
                            "\nExecution Percentage: " + it.executionExclST +
                            "\nBooked Value: " + it.bookedValExclST +
                            "\nExec Value: " + it.execValExclST + "\n\n\n"
                }
                else{
                    // Any type other than "Exclusive" uses the inclusive fields and adds target
                    // value and achievement.
                    analysisList += "Employee Name: " + it.employeeName +
                            "\nTotal Sales Tax - Inclusive: " +
                            "\nUnique Customers: " + it.uniqueCustomers +
                            "\nExecution Percentage: " + it.executionInclST +
                            "\nBooked Value: " + it.bookedValInclST +
                            "\nExec Value: " + it.execValInclST +
                            "\nTarget Value: " + it.targetValue +
                            "\nAchievement: " + it.achievement + "\n\n\n"
                }
            }
            // All rows go into one text block, with rows separated by blank lines.
            shareIntent(analysisList)
        }
    }

    private fun shareIntent(message:String){
        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        intent.putExtra(Intent.EXTRA_TEXT, message)
        intent.type = "text/plain"
        // The chooser lets the user pick any app that accepts plain text.
        startActivity(Intent.createChooser(intent, "Share Via"))
    }

    private fun getStringOfSelectedCompanies(companiesList: List<GenericCompany>) : String
    {
        // Only companies with isSelected contribute. Codes 3 and 7 give "3,7", and none gives "".
        val companyCodesList: MutableList<Int> = arrayListOf()
        if(companiesList.isNotEmpty())
        {
            companiesList.forEach  {
                if (it.isSelected) {
                    companyCodesList.add(it.companyCode)
                }
            }
        }
        // An empty result means no company filter is applied to later requests.
        return if (companyCodesList.isEmpty()) {
            ""
        } else {
            companyCodesList.joinToString().replace("\\s".toRegex(), "")
        }
    }

    private fun showFilterDialog() {
        // Builds a new dialog and adapter each time, over companiesList, so checks kept from an
        // earlier Done are shown again.
        val mDialogView = LayoutInflater.from(this).inflate(R.layout.popup_filter, null)

        //AlertDialogBuilder
        val mBuilder = AlertDialog.Builder(this)
            .setView(mDialogView)
            .setCancelable(false)
        //show dialog
        val mAlertDialog = mBuilder.show();

        filterLinearLayoutManager = LinearLayoutManager(this)
        mDialogView.findViewById<RecyclerView>(R.id.filter_recycler_view).layoutManager =
            filterLinearLayoutManager
        // The checkbox callback keeps selectedCompaniesList and the chip row in step with each
        // checkbox as it changes.
        filterAdapter = FilterAdapter(companiesList as ArrayList<GenericCompany>, this, object : FilterClickListener {
            override fun onCheckBoxClick(isSelected: Boolean, position: Int) {
                val company = filterAdapter!!.getItemAt(position)
                // The company's own isSelected flag, already set by the adapter, decides whether
                // to add or remove it.
                if(company.isSelected) {
                    selectedCompaniesList.add(company)
                    inflateSelectedCompaniesView(mDialogView, company)
                }
                else {
                    selectedCompaniesList.remove(company)
                    removeSelectedCompanyView(mDialogView,company)
                }
            }
        })

        mDialogView.findViewById<RecyclerView>(R.id.filter_recycler_view).adapter = filterAdapter

        // Each change of the search text filters the company list through the adapter's filter.
        val searchView = mDialogView.findViewById<SearchView>(R.id.search_view)
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(s: String): Boolean {
                // filter recycler view when query submitted
                filterAdapter!!.filter.filter(s)
                return false
            }

            override fun onQueryTextChange(s: String): Boolean {
                // filter recycler view when text is changed
                filterAdapter!!.filter.filter(s)
                return false
            }
        })

        // Redraws a chip for each company kept from earlier dialogs, since the chip row starts
        // empty in a newly inflated layout.
        if(!selectedCompaniesList.isNullOrEmpty())
        {
            if(selectedCompaniesList.size > 0) {
                selectedCompaniesList.forEach {
                    inflateSelectedCompaniesView(mDialogView,it)
                }
            }
        }

        // Closing keeps neither the checks nor the chips as the filter:
        // commaSeparatedFilterCompanyCodes changes only on Done.
        mDialogView.findViewById<ImageView>(R.id.tv_close).setOnClickListener {
            mAlertDialog.dismiss()
        }

        // Unchecks every company and removes all chips and the stored selection. The filter string
        // changes only after Done.
        mDialogView.findViewById<ImageView>(R.id.tv_clear_all).setOnClickListener {
            filterAdapter!!.unSelectAllItems()
            removeAllChildViews(mDialogView)
        }

        mDialogView.findViewById<LinearLayout>(R.id.btn_filter_done).setOnClickListener {
            // Clears the search text and focus before the adapter's items are read.
            mDialogView.findViewById<SearchView>(R.id.search_view).setQuery("", false)
            mDialogView.findViewById<SearchView>(R.id.search_view).clearFocus()
            val filterCompaniesList = filterAdapter!!.getItems()
            // Keeps the adapter's items, with their flags, as the list for the next dialog.
            companiesList = filterCompaniesList as MutableList<GenericCompany>
            // The new codes apply to this refresh and to every later request.
            commaSeparatedFilterCompanyCodes = getStringOfSelectedCompanies(filterCompaniesList)

            mAlertDialog.dismiss()
            // A refresh runs only with a valid date range, and refreshAnalysisReport itself does
            // nothing until cards are shown.
            if(!start_date.isEmpty() && !end_date.isEmpty()) {
                if (!this.parsedStartDate!!.before(this.parsedEndDate) && this.parsedStartDate!! != this.parsedEndDate) {
                    findViewById<LinearLayout>(R.id.ll_date_picker_layout).visibility = View.VISIBLE
                    showSnackBar(executionView, "Start date should be less than End Date")
                } else
                    refreshAnalysisReport()
            }
            else{
                findViewById<LinearLayout>(R.id.ll_date_picker_layout).visibility = View.VISIBLE
                showSnackBar(executionView, "Please select start and end date from calendar to proceed")
            }
        }
    }

    private fun inflateSelectedCompaniesView(dialogView: View, obj: GenericCompany)
    {
        val inflater = LayoutInflater.from(this)
        // Chips are added to the dialog's selected-companies row.
        val view = inflater.inflate(R.layout.item_selected, null, false)
        val tvSelectedCompanyName = view.findViewById<TextView>(R.id.tv_selected_company_name)
        tvSelectedCompanyName.text = obj.companyName
        // Tags the chip with the company name so removeSelectedCompanyView can find it. With
        // duplicate names, findViewWithTag returns the first match.
        view.tag = obj.companyName
        dialogView.findViewById<LinearLayout>(R.id.ll_selected_container).addView(view)
    }

    private fun removeSelectedCompanyView(dialogView: View, obj: GenericCompany)
    {
        // Looks the chip up by the company-name tag set in inflateSelectedCompaniesView.
        val view = dialogView.findViewById<LinearLayout>(R.id.ll_selected_container).findViewWithTag<View>(obj.companyName)
        dialogView.findViewById<LinearLayout>(R.id.ll_selected_container).removeView(view)
    }

    private fun removeAllChildViews(dialogView: View)
    {
        // Empties both the selection list and the chip row.
        if(!selectedCompaniesList.isNullOrEmpty())
            selectedCompaniesList.removeAll(selectedCompaniesList)
        dialogView.findViewById<LinearLayout>(R.id.ll_selected_container).removeAllViews()
    }

    private fun showSortByDialog() {
        val mDialogView = LayoutInflater.from(this).inflate(R.layout.dialog_sorting, null)

        //AlertDialogBuilder
        val mBuilder = AlertDialog.Builder(this)
            .setView(mDialogView)
            .setCancelable(false)
        //show dialog
        val mAlertDialog = mBuilder.show()

        // Position 0 is only a hint. The other labels are combined with a direction to form the
        // keys matched on Done.
        val items = arrayOf("Select Sort By ","By Name","By Booked Value","By Executed Value",
            "By Achievement","By Execution","By Unique Customers")

        // SurveyAdapter shows these labels in the spinner.
        surveyAdapter = SurveyAdapter(items.toMutableList(), this)

        val sortSpinnerType = mDialogView.findViewById<Spinner>(R.id.sortSpinner)
        sortSpinnerType.adapter = surveyAdapter

        // Direction and sort label start empty and are filled by the radio group and spinner
        // listeners below.
        var selectedOrder: String = ""
        var sortType: String = ""
        // Stores the direction as the suffix text, "(Ascending)" or "(Descending)".
        mDialogView.findViewById<RadioGroup>(R.id.sortRadioGroup).setOnCheckedChangeListener{ group, checkedId ->
            when(checkedId)
            {
                R.id.radioBtnAscending -> selectedOrder = "(Ascending)"
                R.id.radioBtnDescending -> selectedOrder = "(Descending)"
            }
        }

        sortSpinnerType?.let {
            sortSpinnerType.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                // Each selection overwrites sortType, so only the last spinner choice counts.
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    // the first entry is only a hint and selects no sort type
                    sortType = if (position > 0) items[position] else ""
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                }
            }
        }

        mDialogView.findViewById<Button>(R.id.btn_dialog_sort_done).setOnClickListener(View.OnClickListener
        {
                // A sort label must be chosen. Without a direction, the key ends in a bare space,
                // matches no branch, and the dialog closes with no sort applied.
                if(sortType.isNotEmpty())
                {
                    // For example, "By Booked Value" plus "(Descending)" becomes "By Booked Value
                    // (Descending)".
                    sortType += " $selectedOrder"
                    // Value-based sorts receive App.SALES_TAX_TYPE so they order by the exclusive
                    // or inclusive figures currently shown. Name, achievement and unique-customer
                    // sorts do not depend on it.
                    when(sortType)
                    {
                        "By Name (Ascending)" -> executionAnalysisAdapter!!.sortName("ASCENDING")
                        "By Name (Descending)" -> executionAnalysisAdapter!!.sortName("DESCENDING")
                        "By Booked Value (Ascending)" -> executionAnalysisAdapter!!.sortBookedValue("ASCENDING", App.SALES_TAX_TYPE)
                        "By Booked Value (Descending)" -> executionAnalysisAdapter!!.sortBookedValue("DESCENDING", App.SALES_TAX_TYPE)
                        "By Executed Value (Ascending)" -> executionAnalysisAdapter!!.sortExecutedValue("ASCENDING", App.SALES_TAX_TYPE)
                        "By Executed Value (Descending)" -> executionAnalysisAdapter!!.sortExecutedValue("DESCENDING", App.SALES_TAX_TYPE)
                        "By Achievement (Ascending)" -> executionAnalysisAdapter!!.sortAchievement("ASCENDING")
                        "By Achievement (Descending)" -> executionAnalysisAdapter!!.sortAchievement("DESCENDING")
                        "By Execution (Ascending)" -> executionAnalysisAdapter!!.sortExecutionValue("ASCENDING", App.SALES_TAX_TYPE)
                        "By Execution (Descending)" -> executionAnalysisAdapter!!.sortExecutionValue("DESCENDING", App.SALES_TAX_TYPE)
                        "By Unique Customers (Ascending)" -> executionAnalysisAdapter!!.sortUniqueCustomers("ASCENDING")
                        "By Unique Customers (Descending)" -> executionAnalysisAdapter!!.sortUniqueCustomers("DESCENDING")
                    }
                    // The dialog closes after any chosen label, whether or not a branch matched.
                    mAlertDialog.dismiss()
                }
                else{
                    showSnackBar(executionView, "Please select sort type to proceed")
                }
            })

        mDialogView.findViewById<Button>(R.id.btn_dialog_sort_cancel).setOnClickListener{
            mAlertDialog.dismiss()
        }
    }
}
