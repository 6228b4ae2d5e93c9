/*
 * Exercises the survey report screen, opened from the drawer after syncAs. The team hierarchy
 * lists in rv_hierarchy_survey_report, and tapping a member replaces the list with that member's
 * team and adds a crumb. Ticking members and picking both dates enables Done, which requests the
 * report for the ticked employee and range. controller is kept in a field, so tests can recreate
 * the activity and read the new instance. pickDate calls the private setSelectedDate through
 * reflection, and snackbar waits for each message to show and then to go, so messages can be
 * checked in turn.
 */
package com.zenvetec.premierpulse

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenvetec.premierpulse.view.AnalysisFragmentBaseActivity
import com.zenvetec.premierpulse.view.LoginActivity
import com.zenvetec.premierpulse.view.survey_reporting.SurveyReportingActivity
import java.time.Duration
import java.time.LocalDate
import moe.seldato.common.view.breadcrumbs.BreadcrumbsView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.android.controller.ActivityController
import stubs.server.long
import stubs.server.str

/** Survey › Survey Report: the team from Room, dates, the report the server computes, and its detail. */
@Config(qualifiers = "h1600dp")
class SurveyReportTest : AppTest() {

    /**
     * Set by open; after recreate the old activity reference is stale, so tests read the new one
     * through this.
     */
    private lateinit var controller: ActivityController<SurveyReportingActivity>

    private fun open(): SurveyReportingActivity {
        val main = syncAs(1001, "nsm@1001")
        tapDrawer(main, "Survey Report")
        // The drawer tap only starts SurveyReportingActivity; it is built here from that intent.
        controller = Robolectric.buildActivity(SurveyReportingActivity::class.java, shadowOf(main).nextStartedActivity).setup()
        val a = controller.get()
        // A non-empty team means the hierarchy has loaded.
        idleUntil("the team") { names(a).isNotEmpty() }
        return a
    }

    /**
     * Laid-out children only, which the tall screen from the class config makes the whole list;
     * throws if the list is not found.
     */
    private fun rows(root: View, list: Int) = root.findViewById<RecyclerView>(list).let { rv -> (0 until rv.childCount).map { rv.getChildAt(it) } }

    private fun names(a: SurveyReportingActivity) =
        rows(a.window.decorView, R.id.rv_hierarchy_survey_report).map { it.findViewById<TextView>(R.id.employee_name).text.toString() }

    /**
     * first throws when no row has that name, failing the test at the lookup.
     */
    private fun member(a: SurveyReportingActivity, name: String) =
        rows(a.window.decorView, R.id.rv_hierarchy_survey_report).first { it.findViewById<TextView>(R.id.employee_name).text == name }

    /** Taps [name] and waits for their [team]. */
    private fun drill(a: SurveyReportingActivity, name: String, team: List<String>) {
        member(a, name).performClick()
        // Drilling replaces the list, so the wait compares the whole list of names.
        idleUntil("$name's team") { names(a) == team }
    }

    private fun tapRootCrumb(a: SurveyReportingActivity) {
        // The crumbs sit in the view's first child; the one whose texts contain Root is clicked.
        val root = a.findViewById<BreadcrumbsView>(R.id.breadcrumbs_view_survey_report).getChildAt(0) as ViewGroup
        (0 until root.childCount).map { root.getChildAt(it) }.first { "Root" in texts(it) }.performClick()
    }

    /**
     * Blank texts are dropped, giving e.g. ["Root", <member>] after one drill.
     */
    private fun crumbs(a: SurveyReportingActivity) = texts(a.findViewById<BreadcrumbsView>(R.id.breadcrumbs_view_survey_report)).filter { it.isNotBlank() }

    /** Each report row as its texts. */
    private fun report(a: SurveyReportingActivity) = rows(a.window.decorView, R.id.rv_survey_analysis).map { texts(it).map { t -> t.trim() } }

    private fun done(a: SurveyReportingActivity) = a.findViewById<View>(R.id.btn_done_survey_report)

    /**
     * The picker (materialdatetimepicker 3.6.4) cannot be shown in this build, its views needing the
     * old support library; the date it would give goes to the activity as its listener hands it on.
     */
    private fun pickDate(a: SurveyReportingActivity, type: String, date: LocalDate) {
        // The date goes in as LocalDate.toString, yyyy-MM-dd; as the tests use it, type "S" sets
        // the start date and "E" the end date.
        SurveyReportingActivity::class.java.getDeclaredMethod("setSelectedDate", String::class.java, String::class.java)
            .apply { isAccessible = true }.invoke(a, date.toString(), type)
    }

    /** Waits for the snackbar [message], then lets it go so the next one can show. */
    private fun snackbar(a: SurveyReportingActivity, message: String) {
        waitFor(message) { shows(a, message) }
        // Each pass advances the main looper 500 ms so the snackbar can time out; the wait ends
        // when its text is gone.
        idleUntil("$message to go") { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); !shows(a, message) }
    }

    @Test
    fun theTeamIsBrowsedByCrumbsAndReportedFromTheSurveysHeld() {
        val a = open()
        assertEquals(listOf("Kamran Akhtar", "Sana Malik"), names(a))
        drill(a, "Sana Malik", listOf("Bilal Ahmed", "Hina Raza"))
        assertEquals(listOf("Root", "Sana Malik"), crumbs(a))

        // select_all toggles: the first tap ticks every row and shows Done, and the second clears
        // them all and hides it.
        a.findViewById<View>(R.id.select_all).performClick()
        idleUntil("all ticked") { rows(a.window.decorView, R.id.rv_hierarchy_survey_report).all { it.findViewById<CheckBox>(R.id.checkBox).isChecked } }
        assertEquals(View.VISIBLE, done(a).visibility)
        a.findViewById<View>(R.id.select_all).performClick()
        idleUntil("none ticked") { rows(a.window.decorView, R.id.rv_hierarchy_survey_report).none { it.findViewById<CheckBox>(R.id.checkBox).isChecked } }
        assertEquals(View.GONE, done(a).visibility)
        // Ticking a single member by its checkbox is enough to show Done again.
        member(a, "Bilal Ahmed").findViewById<CheckBox>(R.id.checkBox).performClick()
        assertEquals(View.VISIBLE, done(a).visibility)

        // Three days back through today, for the one member ticked.
        pickDate(a, "S", today.minusDays(3))
        pickDate(a, "E", today)
        done(a).performClick()
        idleUntil("the report") { report(a).isNotEmpty() }
        // The path carries the ticked member's code and both picked dates in ISO form.
        assertEquals("ModuleSurvey/Reports/R2TeamHierarchyAnalysis/1004/${today.minusDays(3)}/$today",
            server.received.last { "R2TeamHierarchyAnalysis" in it.path }.path)
        // Bilal's team: Usman's and Ayesha's seeded surveys, and Usman's two tagged shops.
        rows(a.window.decorView, R.id.rv_survey_analysis)[0].findViewById<ImageView>(R.id.imv_time).performClick()
        assertEquals(listOf(listOf("Bilal Ahmed", "Tagged: 2", "Shops Visited: 2", "Start:", "10:02:10 AM", "End:", "12:06:30 PM")), report(a))

        // Tapping the report row drills into that member's team report, giving two rows and a
        // third crumb.
        rows(a.window.decorView, R.id.rv_survey_analysis)[0].performClick()
        idleUntil("Bilal's team report") { report(a).size == 2 }
        assertEquals(listOf("Root", "Sana Malik", "Bilal Ahmed"), crumbs(a))
        assertEquals(listOf("Usman Tariq Tagged: 2 Shops Visited: 1", "Ayesha Noor Tagged: 0 Shops Visited: 1"),
            report(a).map { it.take(3).joinToString(" ") })

        // Back goes up one level, restoring both the list and the crumbs.
        a.onBackPressed()
        idleUntil("Sana's team again") { names(a) == listOf("Bilal Ahmed", "Hina Raza") }
        assertEquals(listOf("Root", "Sana Malik"), crumbs(a))
        // The Root crumb jumps straight to the first level.
        tapRootCrumb(a)
        idleUntil("the first level") { names(a) == listOf("Kamran Akhtar", "Sana Malik") }
        assertEquals(listOf("Root"), crumbs(a))
    }

    @Test
    fun datesAreCheckedAndARefusedTokenGoesToLogin() {
        val a = open()
        member(a, "Kamran Akhtar").findViewById<CheckBox>(R.id.checkBox).performClick()
        done(a).performClick()
        // Done with no dates picked gives the first message.
        snackbar(a, "Please select start and end date from calendar to proceed")
        a.findViewById<View>(R.id.ll_end_date).performClick()
        // Tapping the end date before any start date is refused.
        snackbar(a, "Please select start date from calendar to proceed")
        pickDate(a, "S", today.plusDays(1))
        // A start of tomorrow is refused as being after today.
        snackbar(a, "Date should be less than today Date")
        pickDate(a, "S", today.minusDays(2))
        pickDate(a, "E", today.minusDays(1))
        // With the range today-2 to today-1 set, a start of today passes the end and is refused.
        // An end of today-3 then falls before the start and is refused too.
        pickDate(a, "S", today)
        snackbar(a, "Start date should be less than End Date")
        pickDate(a, "E", today.minusDays(3))
        snackbar(a, "Start date should be less than End Date")
        // Both refused picks leave the last accepted dates on screen.
        assertEquals(listOf(today.minusDays(2).toString(), today.minusDays(1).toString()),
            listOf(R.id.tv_start_date, R.id.tv_end_date).map { a.findViewById<TextView>(it).text.toString() })

        // With tokens revoked, Done's request is refused and the login screen starts.
        server.revokeTokens()
        done(a).performClick()
        idleUntil("the login screen") { shadowOf(a).nextStartedActivity?.component?.className == LoginActivity::class.java.name }
    }

    @Test
    fun afterTheScreenIsRecreatedBackGoesUpFromTheRoot() {
        // Two levels down, then recreate; the new instance starts again at the first level.
        drill(open(), "Sana Malik", listOf("Bilal Ahmed", "Hina Raza"))
        drill(controller.get(), "Bilal Ahmed", listOf("Ayesha Noor", "Usman Tariq"))
        controller.recreate()
        val b = controller.get()
        idleUntil("the team") { names(b) == listOf("Kamran Akhtar", "Sana Malik") }
        drill(b, "Sana Malik", listOf("Bilal Ahmed", "Hina Raza"))
        // Back from one level below the top returns to the first level with only the Root crumb.
        b.onBackPressed()
        idleUntil("the first level") { names(b) == listOf("Kamran Akhtar", "Sana Malik") && crumbs(b) == listOf("Root") }
    }

    @Test
    fun aReportRowOpensItsSurveyedShopsTheirDatesAndTheFeedback() {
        val a = open()
        drill(a, "Sana Malik", listOf("Bilal Ahmed", "Hina Raza"))
        drill(a, "Bilal Ahmed", listOf("Ayesha Noor", "Usman Tariq"))
        member(a, "Usman Tariq").findViewById<CheckBox>(R.id.checkBox).performClick()
        pickDate(a, "S", today.minusDays(3))
        pickDate(a, "E", today)
        done(a).performClick()
        idleUntil("the report") { report(a).isNotEmpty() }
        // The survey icon starts AnalysisFragmentBaseActivity with the intent built here.
        rows(a.window.decorView, R.id.rv_survey_analysis)[0].findViewById<ImageView>(R.id.imv_is_survey_available).performClick()

        val detail = Robolectric.buildActivity(AnalysisFragmentBaseActivity::class.java, shadowOf(a).nextStartedActivity).setup()
        val d = detail.get()
        idleUntil("the surveyed shops") { rows(d.window.decorView, R.id.rv_customers_list).isNotEmpty() }
        val shop = rows(d.window.decorView, R.id.rv_customers_list).single()
        // The address icon expands the shop's details into its texts.
        shop.findViewById<ImageView>(R.id.imv_customer_address).performClick()
        assertEquals(listOf("Al Noor Store", "CNIC: 35202-1234567-1", "Phone: 03001234567", "Location: 31.5106,74.3502", "12 MM Alam Road, Lahore"), texts(shop))

        shop.performClick()
        // The seeded survey for customer 5001 by employee 1006, whose surveyDate the first date
        // row must show.
        val seeded = server.world.surveys.first { it.long("customerCode") == 5001L && it.long("employeeCode") == 1006L }
        val date = shop.findViewById<LinearLayout>(R.id.ll_parent_container).getChildAt(0)
        // Blank, dash and Yes/No texts are filtered out, leaving the date, start and end times and
        // two counts.
        assertEquals(listOf(seeded.str("surveyDate"), "10:02:10 AM", "10:09:45 AM", "2", "1"), texts(date).map { it.trim() }.filter { it !in listOf("", "-", "Yes", "No") })
        date.performClick()
        val preview = d.findViewById<View>(R.id.rl_preview)
        // Tapping the date row opens the feedback preview with each question, its answer and the
        // companies.
        idleUntil("the feedback") { preview.visibility == View.VISIBLE }
        assertEquals(listOf(
            "Q1", "Does the shop stock UHT milk?", "Yes", "Companies: Zen Foods",
            "Q1.1", "Is the milk displayed at the front?", "No",
            "Q2", "Is a company poster visible?", "Yes", "Companies: Zen Foods, Sunrise Pharma"
        ), texts(d.findViewById<View>(R.id.ll_main_preview_view)))
        // Closing the preview hides it again.
        d.findViewById<View>(R.id.imv_close_preview).performClick()
        assertFalse(preview.visibility == View.VISIBLE)

        val turned = detail.recreate().get()
        shadowOf(Looper.getMainLooper()).idle()
        // After recreation, fragment_container must hold exactly one fragment.
        assertEquals(1, turned.supportFragmentManager.fragments.count { it.id == R.id.fragment_container })
    }

    @Test
    fun rootHidesTheEmptyMessageOfAMemberWithNoTeam() {
        val a = open()
        drill(a, "Sana Malik", listOf("Bilal Ahmed", "Hina Raza"))
        drill(a, "Bilal Ahmed", listOf("Ayesha Noor", "Usman Tariq"))
        // A member with no team shows the empty message in place of a list.
        member(a, "Usman Tariq").performClick()
        val empty = a.findViewById<View>(R.id.empty_list_msg)
        idleUntil("the empty message") { empty.visibility == View.VISIBLE }
        tapRootCrumb(a)
        idleUntil("the first level") { names(a) == listOf("Kamran Akhtar", "Sana Malik") }
        // Going back to Root hides the empty message again.
        assertEquals(View.GONE, empty.visibility)
    }
}
