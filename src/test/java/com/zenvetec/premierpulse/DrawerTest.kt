/*
 * Logs in, builds MainActivity and taps drawer entries, then checks which fragment lands in
 * main_fragment_container or which activity intent is started. Child entries are tapped through
 * tapDrawer, and group entries without children through tapGroup, which clicks the group's flat
 * position in the ExpandableListView. The second test logs in as 1002, where attendance is
 * required. It shows that until Mark Attendance is opened, the other entries leave the Home
 * fragment in place and start no activity.
 */
package com.zenvetec.premierpulse

import android.widget.ExpandableListView
import android.widget.TextView
import com.zenvetec.premierpulse.data.model.MenuModel
import com.zenvetec.premierpulse.view.attendance.fragment.AttendanceReportFragment
import com.zenvetec.premierpulse.view.attendance.fragment.MarkAttendanceFragment
import com.zenvetec.premierpulse.view.booking_analysis.TeamHierarchyActivity
import com.zenvetec.premierpulse.view.complainsmanagement.CMSReportActivity
import com.zenvetec.premierpulse.view.complainsmanagement.fragments.ComplaintsFragment
import com.zenvetec.premierpulse.view.execution_analysis.ExecutionBranchAnalysisActivity
import com.zenvetec.premierpulse.view.execution_analysis.ExecutionCompanyAnalysisActivity
import com.zenvetec.premierpulse.view.execution_analysis.ExecutionHierarchyActivity
import com.zenvetec.premierpulse.view.fragment.HomeFragment
import com.zenvetec.premierpulse.view.navigation.MainActivity
import com.zenvetec.premierpulse.view.survey.fragment.SurveyFragment
import com.zenvetec.premierpulse.view.survey_reporting.SurveyReportingActivity
import com.zenvetec.premierpulse.view.taskmanagement.fragment.MissingLocationSummaryFragment
import com.zenvetec.premierpulse.view.taskmanagement.fragment.TaskManagementFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class DrawerTest : AppTest() {

    /**
     * Logs in before building the activity, so the drawer is built for that user.
     */
    private fun open(code: Long, password: String): MainActivity {
        loginAs(code, password)
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    /**
     * The fragment currently in main_fragment_container, or null if none is there.
     */
    private fun screen(main: MainActivity) = main.supportFragmentManager.findFragmentById(R.id.main_fragment_container)

    /** Taps the drawer's group entry titled [entry] (Home, Booking Analysis: the groups without children). */
    private fun tapGroup(main: MainActivity, entry: String) {
        val list = main.findViewById<ExpandableListView>(R.id.expandableListView)
        // Finds the group index by menuName. first throws if no group has that title.
        val g = (0 until list.expandableListAdapter.groupCount)
            .first { (list.expandableListAdapter.getGroup(it) as MenuModel).menuName == entry }
        // Converts the group's packed position to a flat list position and clicks it, with no view
        // and an id of 0.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(g)), 0)
    }

    @Test
    fun everyEntryOpensItsScreen() {
        val main = open(1001, "nsm@1001")
        mapOf(
            "Mark Attendance" to MarkAttendanceFragment::class.java, "Attendance Report" to AttendanceReportFragment::class.java,
            "Survey" to SurveyFragment::class.java, "Locations Verification" to TaskManagementFragment::class.java,
            "Missing Locations" to MissingLocationSummaryFragment::class.java, "Complaints" to ComplaintsFragment::class.java
        ).forEach { (entry, fragment) ->
            tapDrawer(main, entry)
            // isInstance is false for a null screen, so the wait continues until the fragment
            // arrives.
            idleUntil(entry) { fragment.isInstance(screen(main)) }
        }
        tapGroup(main, "Home")
        idleUntil("Home") { screen(main) is HomeFragment }
        // Opening Home also sets the toolbar title to Home.
        assertEquals("Home", main.toolbar.findViewById<TextView>(R.id.toolbar_title).text.toString())

        mapOf(
            "Team Analysis" to ExecutionHierarchyActivity::class.java, "Company Analysis" to ExecutionCompanyAnalysisActivity::class.java,
            "Branch Analysis" to ExecutionBranchAnalysisActivity::class.java, "Survey Report" to SurveyReportingActivity::class.java,
            "Reports" to CMSReportActivity::class.java
        ).forEach { (entry, activity) ->
            tapDrawer(main, entry)
            // The entry is passed as the assertion message, so a failure names the drawer entry
            // involved.
            assertEquals(entry, activity.name, shadowOf(main).nextStartedActivity.component!!.className)
        }
        tapGroup(main, "Booking Analysis")
        // The Booking Analysis group has no children and starts TeamHierarchyActivity directly.
        assertEquals(TeamHierarchyActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun withTheRestrictionOnOnlyMarkAttendanceOpensBeforeTodaysAttendance() {
        val main = open(1002, "rsm@1002")
        // The wait needs both Home on screen and isAttendanceRequired set before the gate is
        // tested.
        idleUntil("Home") { screen(main) is HomeFragment && main.isAttendanceRequired }

        tapDrawer(main, "Attendance Report")
        // An entry that opens a fragment is blocked with this message instead.
        waitFor("the gate's message") { shows(main, "Please Mark attendance to continue") }
        tapDrawer(main, "Team Analysis")
        tapGroup(main, "Booking Analysis")
        // nextStartedActivity is null, so neither of the two activity entries started anything.
        assertNull(shadowOf(main).nextStartedActivity)
        // The blocked taps leave Home in the container.
        assertTrue(screen(main) is HomeFragment)

        // Mark Attendance is the one entry that passes the gate.
        tapDrawer(main, "Mark Attendance")
        idleUntil("Mark Attendance") { screen(main) is MarkAttendanceFragment }
    }
}
