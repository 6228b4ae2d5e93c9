/*
 * Runs the app's main screen: a navigation drawer whose expandable menu is built in memory at
 * startup and sends each tap either to a fragment placed in one shared container or to a separate
 * activity. onCreate sets up the toolbar, builds headerList and childList, gives them to
 * ExpandableListAdapter, sets up the drawer toggle and the user header, and then shows the home
 * fragment. Each open method sets the toolbar title and which toolbar icons are visible, then
 * commits a fragment transaction or starts an activity. The public open methods take the data the
 * next screen needs, such as a Shop or an employee code. Two public flags, attendanceMode and
 * isAttendanceRequired, block most menu entries until attendance is marked.
 */
package com.zenvetec.premierpulse.view.navigation

import android.content.Intent
import android.content.pm.PackageInfo
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ExpandableListView
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.navigation.NavigationView
import com.zenvetec.premierpulse.R
import com.zenvetec.premierpulse.data.model.MenuModel
import com.zenvetec.premierpulse.data.model.Shop
import com.zenvetec.premierpulse.data.model.ShopInfo
import com.zenvetec.premierpulse.utilities.preferences.AppPreferences
import com.zenvetec.premierpulse.utils.AppUtils
import com.zenvetec.premierpulse.view.BaseActivity
import com.zenvetec.premierpulse.view.LoginActivity
import com.zenvetec.premierpulse.view.attendance.fragment.AttendanceReportFragment
import com.zenvetec.premierpulse.view.attendance.fragment.MarkAttendanceFragment
import com.zenvetec.premierpulse.view.booking_analysis.TeamHierarchyActivity
import com.zenvetec.premierpulse.view.complainsmanagement.CMSReportActivity
import com.zenvetec.premierpulse.view.complainsmanagement.fragments.ComplaintsFragment
import com.zenvetec.premierpulse.view.execution_analysis.ExecutionBranchAnalysisActivity
import com.zenvetec.premierpulse.view.execution_analysis.ExecutionCompanyAnalysisActivity
import com.zenvetec.premierpulse.view.execution_analysis.ExecutionHierarchyActivity
import com.zenvetec.premierpulse.view.fragment.HomeFragment
import com.zenvetec.premierpulse.view.survey.fragment.QuestionnaireFragment
import com.zenvetec.premierpulse.view.survey.fragment.ShopDetailFragment
import com.zenvetec.premierpulse.view.survey.fragment.ShopFragment
import com.zenvetec.premierpulse.view.survey.fragment.SurveyFragment
import com.zenvetec.premierpulse.view.survey_reporting.SurveyReportingActivity
import com.zenvetec.premierpulse.view.survey_reporting.fragment.SurveyReportDetailFragment
import com.zenvetec.premierpulse.view.taskmanagement.fragment.MissingLocationFragment
import com.zenvetec.premierpulse.view.taskmanagement.fragment.MissingLocationSummaryFragment
import com.zenvetec.premierpulse.view.taskmanagement.fragment.TaskManagementFragment

/**
 * Owns the drawer, the toolbar and R.id.main_fragment_container. Every fragment it opens goes into
 * that one container, while the analysis, report and login screens are started as separate
 * activities on top of it.
 */
class MainActivity : BaseActivity(), NavigationView.OnNavigationItemSelectedListener {
    private lateinit var expandableListView: ExpandableListView
    private lateinit var adapter: ExpandableListAdapter
    /**
     * Top-level menu groups in display order. The adapter and both click listeners look groups up
     * by their position here, so this order must match the order in which prepareNavMenuListData
     * adds them.
     */
    private val headerList = ArrayList<MenuModel>()
    /**
     * Children of each group, keyed by the group's MenuModel object. Groups that act on a group
     * tap still get an empty list, so every header has an entry. Lookups depend on MenuModel's
     * equals and hashCode.
     */
    private val childList = HashMap<MenuModel, List<MenuModel>>()
    /**
     * Works together with isAttendanceRequired. Gated menu entries are blocked only when both
     * flags are true. Nothing in this class assigns either flag, so both stay false, and every
     * entry stays open, until outside code sets them.
     */
    var attendanceMode = false
    var isAttendanceRequired = false
    /**
     * Root view inflated in onCreate and kept so that showSnackBar has a view to attach to.
     */
    private lateinit var mainView: View
    /**
     * Built once in onCreate as "bearer " followed by the stored token. For example, a stored
     * token abc gives "bearer abc".
     */
    var token = ""
    lateinit var toolbar: Toolbar
    lateinit var drawer: DrawerLayout
    lateinit var toggle: ActionBarDrawerToggle

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
          // The layout is inflated by hand instead of by resource id so the root view can be kept
          // in mainView for snackbars.
          mainView = layoutInflater.inflate(R.layout.activity_navigation, null)
        setContentView(mainView)
        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        // Turns on the home button slot, which ActionBarDrawerToggle then uses for the drawer
        // icon.
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The back and select-all toolbar views start hidden. Only openAttendanceReportFragment
        // shows select_all again.
        toolbar.findViewById<ImageView>(R.id.imv_back).visibility = View.GONE
        toolbar.findViewById<TextView>(R.id.select_all).visibility = View.GONE

        expandableListView = findViewById(R.id.expandableListView)
        // The menu data must be built before populateExpandableListView hands these collections to
        // the adapter and registers listeners that read them.
        prepareNavMenuListData()
        populateExpandableListView()

        // drawer is assigned after the list listeners are registered. This works because those
        // listeners only read drawer when a tap happens, which is after onCreate has finished.
        drawer = findViewById(R.id.drawer_layout)
        toggle =
                ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close)
        drawer.addDrawerListener(toggle)
        // syncState runs after the listener is added so the toolbar icon matches the drawer's
        // current open or closed state.
        toggle.syncState()
        val navigationView = findViewById<NavigationView>(R.id.nav_view)
        navigationView.setNavigationItemSelectedListener(this)
        val userDetails = navigationView.getHeaderView(0)

        // Name and designation are written into the drawer header only when both preferences are
        // non-empty. Otherwise the header keeps whatever the layout defines. For example, a
        // designation of Manager is shown as "DESIGNATION Manager".
        if (!AppPreferences.getString("employeeName", "").isNullOrEmpty()
                && !AppPreferences.getString("designation", "").isNullOrEmpty()
        ) {
            userDetails.findViewById<TextView>(R.id.tv_user_name).text =
                    AppPreferences.getString("employeeName", "")
            userDetails.findViewById<TextView>(R.id.tv_user_designation).text =
                    "DESIGNATION ${AppPreferences.getString("designation", "")}"
        }
        // The version text is "v " followed by the versionName read in getAppCurrentVersion.
        findViewById<TextView>(R.id.tv_version_name).text = "v ${getAppCurrentVersion()}"
        // The !! throws if the preference call returns null.
        token = "bearer ${AppPreferences.getString("token", "")!!}"
        // Home is shown with replace and no back stack entry, so it serves as the base screen
        // beneath any recorded entries.
        openHomeFragment()
    }

    /**
     * Reads versionName from this app's own package info through PackageManager, with no extra
     * flags.
     */
    private fun getAppCurrentVersion(): String {
        val pInfo: PackageInfo = packageManager.getPackageInfo(packageName, 0)
        return pInfo.versionName
    }

    /**
     * NavigationView items are not told apart here. Any selection just closes the drawer and
     * returns true so the item is marked selected. Real navigation goes through the expandable
     * list listeners.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
        return true
    }

    /**
     * Back closes an open drawer first. Only when the drawer is already closed does the default
     * handling run, which pops the fragment back stack or finishes the activity.
     */
    override fun onBackPressed() {
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START)
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Builds seven groups in this order: home, attendance, booking analysis, execution analysis,
     * survey, task management and complaints management. The hasChild check on each header decides
     * its map entry. Home and booking analysis get empty lists and act when the group itself is
     * tapped. The others get their child entries.
     */
    private fun prepareNavMenuListData() {
        var menuModel =
                MenuModel(getString(R.string.home), false, true)
        headerList.add(menuModel)
        if (!menuModel.hasChild) {
            // At this point childList still refers to the field, because the local childList below
            // has not been declared yet.
            childList[menuModel] = ArrayList()
        }
        menuModel = MenuModel(getString(R.string.attendance), true, true)
        headerList.add(menuModel)
        // This local list shadows the field. That is why the assignments below write to
        // this.childList.
        var childList = ArrayList<MenuModel>()
        childList.add(
                MenuModel(
                        getString(R.string.mark_attendance),
                        false,
                        false
                ))
        childList.add(
                MenuModel(
                        getString(R.string.attendance_report),
                        false,
                        false
                ))
        // The child list is stored only when the header reports that it has children. Otherwise
        // these entries would never reach the map.
        if (menuModel.hasChild) {
            this.childList[menuModel] = childList
        }

        menuModel = MenuModel(getString(R.string.booking_analysis), false, true)
        headerList.add(menuModel)
        if (!menuModel.hasChild) {
            this.childList[menuModel] = ArrayList()
        }
        menuModel = MenuModel(getString(R.string.execution_analysis), true, true)
        headerList.add(menuModel)
        // A new list is created for each group. Reusing the previous instance would make groups
        // share one list, so every group would show the same children.
        childList = ArrayList()
        childList.add(
                MenuModel(
                        getString(R.string.team_analysis),
                        false,
                        false
                ))
        childList.add(
                MenuModel(
                        getString(R.string.company_analysis),
                        false,
                        false
                ))
        childList.add(
                MenuModel(
                        getString(R.string.execution_branch_analysis),
                        false,
                        false
                ))
        if (menuModel.hasChild) {
            this.childList[menuModel] = childList
        }

        menuModel = MenuModel(getString(R.string.survey), true, true)
        headerList.add(menuModel)
        childList = ArrayList()
        // This child uses the same string as its group. Taps still stay apart because group taps
        // go to the group listener, which has no survey branch, and child taps go to the child
        // listener.
        childList.add(
                MenuModel(
                        getString(R.string.survey),
                        false,
                        false
                ))
        childList.add(
                MenuModel(
                        getString(R.string.survey_report),
                        false,
                        false
                ))
        if (menuModel.hasChild) {
            this.childList[menuModel] = childList
        }

        menuModel = MenuModel(getString(R.string.task_management), true, true)
        headerList.add(menuModel)
        childList = ArrayList()
        childList.add(
                MenuModel(
                        getString(R.string.locations_verification),
                        false,
                        false
                ))
        childList.add(
                MenuModel(
                        getString(R.string.missing_locations),
                        false,
                        false
                ))
        if (menuModel.hasChild) {
            this.childList[menuModel] = childList
        }

        menuModel = MenuModel(getString(R.string.complaints_management), true, true)
        headerList.add(menuModel)
        childList = ArrayList()
        childList.add(
                MenuModel(
                        getString(R.string.complaints),
                        false,
                        false
                ))
        childList.add(
                MenuModel(
                        getString(R.string.reports),
                        false,
                        false
                ))
        if (menuModel.hasChild) {
            this.childList[menuModel] = childList
        }
    }

    private fun populateExpandableListView() {
        // The adapter receives the same headerList and childList instances that the listeners
        // below read, so both see the same positions.
        adapter = ExpandableListAdapter(this, headerList, childList)
        expandableListView.setAdapter(adapter)
        expandableListView.setOnChildClickListener { _, _, groupPosition, childPosition, _ ->
            val selectedChild = childList[headerList[groupPosition]]!![childPosition].menuName
            // Branches compare the entry's display name with string resources, so the first branch
            // whose string matches wins. Every branch except mark attendance first calls
            // isFragmentAccessible, which can block the tap and show a snackbar instead.
            when {
                selectedChild == getString(R.string.survey) -> {
                    if (isFragmentAccessible()) openSurveyFragment()
                }

                selectedChild == getString(
                        R.string.survey_report
                ) -> {
                    if (isFragmentAccessible()) openSurveyReportActivity()
                }

                // Mark attendance is the only child that skips isFragmentAccessible. With
                // attendanceMode false it opens. With both flags true it opens. With
                // attendanceMode true and isAttendanceRequired false it only shows a snackbar
                // saying attendance is already marked.
                selectedChild == getString(R.string.mark_attendance) -> {
                    if (attendanceMode) {
                        if (isAttendanceRequired) {
                            openMarkAttendanceFragment()
                        } else {
                            showSnackBar(mainView, "Attendance has been marked for today")
                        }
                    } else {
                        openMarkAttendanceFragment()
                    }
                }
                selectedChild == getString(R.string.attendance_report) -> {
                    if (isFragmentAccessible()) openAttendanceReportFragment()
                }
                selectedChild == getString(R.string.team_analysis) -> {
                    if (isFragmentAccessible()) openTeamExecutionActivity()
                }
                selectedChild == getString(R.string.company_analysis) -> {
                    if (isFragmentAccessible()) startActivity(
                            Intent(
                                    this,
                                    ExecutionCompanyAnalysisActivity::class.java
                            )
                    )
                }
                selectedChild == getString(R.string.execution_branch_analysis) -> {
                    if (isFragmentAccessible()) startActivity(
                            Intent(
                                    this,
                                    ExecutionBranchAnalysisActivity::class.java
                            )
                    )
                }
                selectedChild == getString(R.string.complaints) -> {
                    if (isFragmentAccessible()) openComplaintsFragment()
                }
                selectedChild == getString(R.string.reports) -> {
                    if (isFragmentAccessible()) openCMSReportsActivity()
                }
                selectedChild == getString(R.string.locations_verification) -> {
                    if (isFragmentAccessible()) openTaskManagementFragment()
                }
                selectedChild == getString(R.string.missing_locations) -> {
                    if (isFragmentAccessible()) openMissingLocationsSummaryFragment()
                }


            }
            // The drawer closes after every child tap, including blocked ones. Returning false
            // leaves the click unconsumed.
            drawer.closeDrawer(GravityCompat.START)
            false
        }
        // Only home and booking analysis act on a group tap. Other groups fall through, and
        // because the listener returns false, the list's default handling expands or collapses
        // them.
        expandableListView.setOnGroupClickListener { _, _, groupPosition, _ ->
            val selectedGroup = headerList[groupPosition].menuName
            when {
                selectedGroup == getString(R.string.home) -> {
                    openHomeFragment()
                    drawer.closeDrawer(GravityCompat.START)
                }
                selectedGroup == getString(R.string.booking_analysis) -> {
                    // The drawer closes before the access check, so a blocked tap still closes the
                    // drawer and then shows the snackbar.
                    drawer.closeDrawer(GravityCompat.START)
                    if (isFragmentAccessible()) openBookingAnalysisActivity()
                }
            }
            false
        }
    }

    /**
     * Resets the toolbar to the home title and hides select_all, share and my-location. The
     * container is replaced without recording a back stack entry, so entries already on the stack
     * stay there.
     */
    fun openHomeFragment() {
        toolbar.findViewById<TextView>(R.id.toolbar_title).text = getString(R.string.home)
        toolbar.findViewById<TextView>(R.id.select_all).visibility = View.GONE
        toolbar.findViewById<ImageView>(R.id.imv_share).visibility = View.GONE
        toolbar.findViewById<ImageView>(R.id.imv_my_location).visibility = View.GONE
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.replace(
                R.id.main_fragment_container,
                HomeFragment.newInstance(),
                getString(R.string.home)
        )
        fragmentTransaction.commit()
    }

    private fun openBookingAnalysisActivity() {
        // Pops any recorded fragment entries before starting the activity, so returning here shows
        // the container as it was before the first recorded entry.
        closeFragmentsIfOpen()
        startActivity(Intent(this, TeamHierarchyActivity::class.java))
    }

    /**
     * This is the only screen that shows the my-location icon. Like home, it is not added to the
     * back stack.
     */
    private fun openMarkAttendanceFragment() {
        toolbar.findViewById<TextView>(R.id.toolbar_title).text =
                getString(R.string.mark_attendance)
        toolbar.findViewById<TextView>(R.id.select_all).visibility = View.GONE
        toolbar.findViewById<ImageView>(R.id.imv_share).visibility = View.GONE
        toolbar.findViewById<ImageView>(R.id.imv_my_location).visibility = View.VISIBLE
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.replace(
                R.id.main_fragment_container,
                MarkAttendanceFragment.newInstance(),
                getString(R.string.mark_attendance)
        )
        fragmentTransaction.commit()
    }

    /**
     * This is the only opener that shows select_all. The transaction is recorded under the
     * report's title string, so Back returns to the screen shown before it.
     */
    fun openAttendanceReportFragment() {
        toolbar.findViewById<TextView>(R.id.toolbar_title).text =
                getString(R.string.attendance_report)
        toolbar.findViewById<TextView>(R.id.select_all).visibility = View.VISIBLE
        toolbar.findViewById<ImageView>(R.id.imv_share).visibility = View.GONE
        toolbar.findViewById<ImageView>(R.id.imv_my_location).visibility = View.GONE
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.replace(
                R.id.main_fragment_container,
                AttendanceReportFragment.newInstance(),
                getString(R.string.attendance_report)
        )
        fragmentTransaction.addToBackStack(getString(R.string.attendance_report))
        fragmentTransaction.commit()
    }

    ///////////////////////////   Task Management   ///////////////////////////
    private fun openTaskManagementFragment() {
        // The locations verification screen is recorded on the back stack under its title string,
        // so Back returns to the previous screen.
        toolbar.findViewById<TextView>(R.id.toolbar_title).text =
                getString(R.string.locations_verification)
        toolbar.findViewById<TextView>(R.id.select_all).visibility = View.GONE
        toolbar.findViewById<ImageView>(R.id.imv_share).visibility = View.GONE
        toolbar.findViewById<ImageView>(R.id.imv_my_location).visibility = View.GONE
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.replace(
                R.id.main_fragment_container,
                TaskManagementFragment.newInstance(),
                getString(R.string.locations_verification)
        )
        fragmentTransaction.addToBackStack(getString(R.string.locations_verification))
        fragmentTransaction.commit()
    }

    // missing locations summary
    fun openMissingLocationsSummaryFragment() {
        // The title and tag use the missing-locations-summary string, which is a different
        // resource from the missing locations menu entry that opens this screen.
        toolbar.findViewById<TextView>(R.id.toolbar_title).text =
                getString(R.string.missing_locations_summary)
        toolbar.findViewById<TextView>(R.id.select_all).visibility = View.GONE
        toolbar.findViewById<ImageView>(R.id.imv_share).visibility = View.GONE
        toolbar.findViewById<ImageView>(R.id.imv_my_location).visibility = View.GONE
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.replace(
            R.id.main_fragment_container,
            MissingLocationSummaryFragment.newInstance(),
            getString(R.string.missing_locations_summary)
        )
        fragmentTransaction.addToBackStack(getString(R.string.missing_locations_summary))
        fragmentTransaction.commit()
    }

    // missing locations
    fun openMissingLocationsFragment(employeeCode: Long, branchCode: Int) {
        // The employee and branch codes are passed straight to
        // MissingLocationFragment.newInstance. The transaction is recorded under the missing
        // locations title, so Back returns to the screen shown before it.
        toolbar.findViewById<TextView>(R.id.toolbar_title).text =
            getString(R.string.missing_locations)
        toolbar.findViewById<TextView>(R.id.select_all).visibility = View.GONE
        toolbar.findViewById<ImageView>(R.id.imv_share).visibility = View.GONE
        toolbar.findViewById<ImageView>(R.id.imv_my_location).visibility = View.GONE
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.replace(
            R.id.main_fragment_container,
            MissingLocationFragment.newInstance(employeeCode, branchCode),
            getString(R.string.missing_locations)
        )
        fragmentTransaction.addToBackStack(getString(R.string.missing_locations))
        fragmentTransaction.commit()
    }

    ///////////////////////////   Complaints Management   ///////////////////////////
    private fun openComplaintsFragment() {
        // The complaints list is recorded on the back stack under its title string, just like the
        // task management screens.
        toolbar.findViewById<TextView>(R.id.toolbar_title).text = getString(R.string.complaints)
        toolbar.findViewById<TextView>(R.id.select_all).visibility = View.GONE
        toolbar.findViewById<ImageView>(R.id.imv_share).visibility = View.GONE
        toolbar.findViewById<ImageView>(R.id.imv_my_location).visibility = View.GONE
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.replace(
                R.id.main_fragment_container,
                ComplaintsFragment.newInstance(),
                getString(R.string.complaints)
        )
        fragmentTransaction.addToBackStack(getString(R.string.complaints))
        fragmentTransaction.commit()
    }

    private fun openCMSReportsActivity() {
        // Clears recorded fragment entries before starting CMSReportActivity, in the same way as
        // the other activity launchers.
        closeFragmentsIfOpen()
        startActivity(Intent(this, CMSReportActivity::class.java))
    }

    ///////////////////////////   Survey   ///////////////////////////
    private fun openSurveyReportActivity() {
        // Clears recorded fragment entries before starting SurveyReportingActivity.
        closeFragmentsIfOpen()
        startActivity(Intent(this, SurveyReportingActivity::class.java))
    }

    fun openSurveyReportDetailFragment(userCode: String, startDate: String, endDate: String) {
        // Uses add instead of replace, so the detail fragment is placed over whatever is already
        // in the container and that fragment stays attached beneath it. The my-location icon keeps
        // its current visibility, and no back stack entry is recorded.
        toolbar.findViewById<TextView>(R.id.toolbar_title).text =
                getString(R.string.survey_report_detail)
        toolbar.findViewById<TextView>(R.id.select_all).visibility = View.GONE
        toolbar.findViewById<ImageView>(R.id.imv_share).visibility = View.GONE
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.add(
                R.id.main_fragment_container,
                SurveyReportDetailFragment.newInstance(
                        userCode,
                        startDate,
                        endDate
                ),
                getString(R.string.survey_report_detail)
        )
        fragmentTransaction.commit()
    }

    fun openSurveyFragment() {
        // The survey screen is recorded on the back stack under its title string. The shop and
        // questionnaire openers below do not record entries.
        toolbar.findViewById<TextView>(R.id.toolbar_title).text = getString(R.string.survey)
        toolbar.findViewById<TextView>(R.id.select_all).visibility = View.GONE
        toolbar.findViewById<ImageView>(R.id.imv_share).visibility = View.GONE
        toolbar.findViewById<ImageView>(R.id.imv_my_location).visibility = View.GONE
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.replace(
                R.id.main_fragment_container,
                SurveyFragment.newInstance(),
                getString(R.string.survey)
        )
        fragmentTransaction.addToBackStack(getString(R.string.survey))
        fragmentTransaction.commit()
    }

    fun openSurveyShopsFragment(brickId: String, employeeCode: Long) {
        // Passes brickId and employeeCode to ShopFragment. The replace is not recorded, so Back
        // does not undo this step on its own. It pops the most recent recorded entry instead.
        toolbar.findViewById<TextView>(R.id.toolbar_title).text = getString(R.string.shops)
        toolbar.findViewById<TextView>(R.id.select_all).visibility = View.GONE
        toolbar.findViewById<ImageView>(R.id.imv_share).visibility = View.GONE
        toolbar.findViewById<ImageView>(R.id.imv_my_location).visibility = View.GONE
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.replace(
                R.id.main_fragment_container,
                ShopFragment.newInstance(brickId, employeeCode),
                getString(R.string.shops)
        )
        fragmentTransaction.commit()
    }

    fun openSurveyShopsDetailFragment(shopObj: Shop, employeeCode: Long) {
        // Passes the Shop object and employee code to ShopDetailFragment. Like the shops screen,
        // this replace has no back stack entry.
        toolbar.findViewById<TextView>(R.id.toolbar_title).text = getString(R.string.shop_detail)
        toolbar.findViewById<TextView>(R.id.select_all).visibility = View.GONE
        toolbar.findViewById<ImageView>(R.id.imv_share).visibility = View.GONE
        toolbar.findViewById<ImageView>(R.id.imv_my_location).visibility = View.GONE
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.replace(
                R.id.main_fragment_container,
                ShopDetailFragment.newInstance(shopObj, employeeCode),
                getString(R.string.shop_detail)
        )
        fragmentTransaction.commit()
    }

    fun openQuestionnaireFragment(
            selectedCategory: String,
            shopInfo: ShopInfo,
            employeeCode: Long
    ) {
        // Passes the chosen category, shop info and employee code to QuestionnaireFragment. The
        // replace is not recorded on the back stack.
        toolbar.findViewById<TextView>(R.id.toolbar_title).text = getString(R.string.questionnaire)
        toolbar.findViewById<TextView>(R.id.select_all).visibility = View.GONE
        toolbar.findViewById<ImageView>(R.id.imv_share).visibility = View.GONE
        toolbar.findViewById<ImageView>(R.id.imv_my_location).visibility = View.GONE
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.replace(
                R.id.main_fragment_container,
                QuestionnaireFragment.newInstance(
                        selectedCategory,
                        shopInfo,
                        employeeCode
                ),
                getString(R.string.questionnaire)
        )
        fragmentTransaction.commit()

    }

    ///////////////////////////   Execution Analysis   ///////////////////////////
    private fun openTeamExecutionActivity() {
        // Clears recorded fragment entries before starting ExecutionHierarchyActivity, which opens
        // from the team analysis entry.
        closeFragmentsIfOpen()
        startActivity(Intent(this, ExecutionHierarchyActivity::class.java))
    }

    /**
     * Clears stored data through AppUtils, starts the login screen and finishes this activity, so
     * Back from the login screen does not return here.
     */
    fun onLogout() {
        AppUtils.clearAllData()
        startActivity(
                Intent(
                        this,
                        LoginActivity::class.java
                )
        )
        finish()
    }

    /**
     * Blocks only when attendanceMode and isAttendanceRequired are both true. In that case it
     * shows a snackbar and returns false. Every other combination returns true without a message.
     */
    private fun isFragmentAccessible(): Boolean = if (attendanceMode && isAttendanceRequired) {
        showSnackBar(mainView, "Please Mark attendance to continue")
        false
    } else {
        true
    }

    /**
     * Pops one entry for each recorded transaction. With 3 entries, the loop runs for 3, 2 and 1
     * and queues three pops. The range is evaluated once, before any pop runs, because
     * popBackStack is asynchronous. When the queued pops run, the stack is empty and the container
     * is back to its state before the first recorded entry.
     */
    private fun closeFragmentsIfOpen() {
        if (supportFragmentManager.backStackEntryCount > 0) {
            for (count in (supportFragmentManager.backStackEntryCount) downTo 1) {
                supportFragmentManager.popBackStack()
            }
        }
    }

}
