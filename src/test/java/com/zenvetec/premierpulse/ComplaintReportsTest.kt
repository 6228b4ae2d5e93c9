/*
 * Tests the complaints report screen, reached from the drawer's Reports entry after a full data
 * sync as 1001. A report means ticking the first-level members, picking the week up to today and
 * tapping Done. Each card then counts pending and resolved complaints, and expected recomputes
 * those counts from the stub server's world, so the assertions follow its seed. Cards drill into
 * teams, a long press selects several, and breadcrumbs lead back. A card's resolved action opens
 * the team action screen. Further tests cover recreation, date checks that send no request, and a
 * revoked token.
 */
package com.zenvetec.premierpulse

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenvetec.premierpulse.utilities.preferences.AppPreferences
import com.zenvetec.premierpulse.view.AnalysisFragmentBaseActivity
import com.zenvetec.premierpulse.view.LoginActivity
import com.zenvetec.premierpulse.view.complainsmanagement.CMSReportActivity
import moe.seldato.common.view.breadcrumbs.BreadcrumbsView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.android.controller.ActivityController
import stubs.server.Action
import stubs.server.day
import java.time.LocalDate

/** A tall screen, so every row of a list is laid out. */
@Config(qualifiers = "h1600dp")
class ComplaintReportsTest : AppTest() {

    /**
     * This is a getter, so the range follows today each time it is read.
     */
    private val weekAgo: LocalDate get() = today.minusDays(7)

    /**
     * Kept so a test can recreate the same activity through its controller.
     */
    private lateinit var controller: ActivityController<CMSReportActivity>

    private fun open(): CMSReportActivity {
        App.isAllSelected = false // as in a new process: earlier tests' screens were never destroyed
        val main = syncAs(1001, "nsm@1001")
        tapDrawer(main, "Reports")
        controller = Robolectric.buildActivity(CMSReportActivity::class.java, shadowOf(main).nextStartedActivity).setup()
        val reports = controller.get()
        idleUntil("the team") { names(reports) == listOf("Kamran Akhtar", "Sana Malik") }
        return reports
    }

    /**
     * Only attached children are read, which on this tall screen means every row.
     */
    private fun children(parent: ViewGroup) = (0 until parent.childCount).map { parent.getChildAt(it) }
    private fun rows(a: CMSReportActivity, list: Int) = children(a.findViewById<RecyclerView>(list))
    private fun names(a: CMSReportActivity) = rows(a, R.id.hierarchy_recycler_view).map { it.text(R.id.employee_name) }
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * Matches by prefix, because the card's name text also carries the designation after a dash.
     */
    private fun card(a: CMSReportActivity, name: String) = rows(a, R.id.analysis_recycler_view).first { it.text(R.id.tv_employee_name).startsWith(name) }

    /** Each card as "name - designation: pending/resolved". */
    private fun cards(a: CMSReportActivity) = rows(a, R.id.analysis_recycler_view)
        .map { "${it.text(R.id.tv_employee_name)}: ${it.text(R.id.tv_pending_count)}/${it.text(R.id.tv_resolved_count)}" }

    /** The cards the server's complaints and actions give for [codes] from a week ago to today. */
    private fun expected(vararg codes: Long) = codes.map { code ->
        val e = server.world.emp(code)
        // A card counts the complaints of everyone in scope(code) dated within the week, with both
        // ends included. A complaint with any action counts as resolved and the rest as pending,
        // and the card shows them as pending/resolved.
        val (done, open) = server.world.complaints.filter { it.employee in server.world.scope(code) && day(it.date) in weekAgo..today }
            .partition { c -> server.world.actions.any { it.complaint == c.number } }
        "${e.name} - ${e.designation}: ${open.size}/${done.size}"
    }

    /**
     * Picks [date] for the start or end field as the picker's OnDateSetListener does. The picker itself cannot be
     * shown here: its 3.6.4 views extend android.support.v7.widget.RecyclerView, which the build leaves out.
     */
    private fun pick(a: CMSReportActivity, field: Int, date: LocalDate) {
        // Any field other than ll_start_date sets the end date.
        CMSReportActivity::class.java.getDeclaredMethod("setSelectedDate", String::class.java, String::class.java)
            .apply { isAccessible = true }.invoke(a, "$date", if (field == R.id.ll_start_date) "S" else "E")
    }

    /** Selects every member of the first level, picks a week up to today and taps Done. */
    private fun report(a: CMSReportActivity) {
        a.findViewById<View>(R.id.select_all).performClick()
        // The calendar menu item shows the date fields before the dates are picked.
        shadowOf(a).clickMenuItem(R.id.menu_calendar)
        pick(a, R.id.ll_start_date, weekAgo)
        pick(a, R.id.ll_end_date, today)
        a.findViewById<View>(R.id.btn_done).performClick()
    }

    private fun crumb(a: CMSReportActivity, label: String) =
        children(a.findViewById<BreadcrumbsView>(R.id.breadcrumbs_view).getChildAt(0) as ViewGroup).first { label in texts(it) }

    @Test
    fun cardsCountEachTeamsComplaintsAndOpenTheirTeamActions() {
        val a = open()
        report(a)
        // Kamran's card (1003) is expected before Sana's (1002).
        idleUntil("the cards") { cards(a) == expected(1003, 1002) }
        assertEquals("Reported to: Imran Qureshi", card(a, "Sana Malik").text(R.id.tv_reported_to))

        // The resolved action starts AnalysisFragmentBaseActivity with Sana's code, the picked
        // range and the status Resolved.
        card(a, "Sana Malik").findViewById<View>(R.id.imv_resolved_next_action).performClick()
        val intent = shadowOf(a).nextStartedActivity
        assertEquals(listOf(1002L, weekAgo.toString(), today.toString(), "Resolved"),
            listOf(intent.getLongExtra("sr_emp_code", 0), intent.getStringExtra("start_date"), intent.getStringExtra("end_date"),
                intent.getStringExtra("complaint_status")))
        val actions = Robolectric.buildActivity(AnalysisFragmentBaseActivity::class.java, intent).setup().get()
        val list = { actions.findViewById<RecyclerView?>(R.id.rv_team_action)?.let { children(it) }.orEmpty() }
        idleUntil("the resolved complaints") { list().any { texts(it).contains("Credit note issued for the difference") } }
        val row = list().first { texts(it).contains("City Mart") }
        assertEquals(listOf("City Mart", "45 MM Alam Road, Lahore", "Credit note issued for the difference"), texts(row))
        row.findViewById<ImageView>(R.id.imv_call).performClick()
        // The call icon starts a tel: intent with the customer's number.
        assertEquals("tel:03004561234", shadowOf(actions).nextStartedActivity.dataString)
        val customer = server.world.customer(5002)
        row.findViewById<ImageView>(R.id.imv_location).performClick()
        val map = shadowOf(actions).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, map.action)
        // The geo URI repeats the customer's coordinates as the query, labelled User Location.
        assertEquals("geo:${customer.coords}?q=${customer.coords}(User Location)", map.dataString)
        // After a recreate, the container must still hold exactly one fragment, not one per
        // creation.
        val turned = Robolectric.buildActivity(AnalysisFragmentBaseActivity::class.java, intent).setup().recreate().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, turned.supportFragmentManager.fragments.count { it.id == R.id.fragment_container })

        card(a, "Sana Malik").performClick()
        idleUntil("Sana's team") { cards(a) == expected(1004, 1005) }
        // Hina reports to two people; comparing sets ignores the order in which they are listed.
        assertEquals(setOf("Sana Malik", "Kamran Akhtar"),
            card(a, "Hina Raza").text(R.id.tv_reported_to).removePrefix("Reported to: ").split(", ").toSet())
        // After a drill, the new crumb shows only the name.
        assertEquals("Sana Malik", texts(crumb(a, "Sana Malik")).single())
    }

    @Test
    fun severalCardsDrillTogetherAndRefreshRecounts() {
        val a = open()
        report(a)
        idleUntil("the cards") { cards(a) == expected(1003, 1002) }
        card(a, "Sana Malik").performClick()
        idleUntil("Sana's team") { cards(a) == expected(1004, 1005) }
        // The long press begins a multi-selection; the selection entry and Done then open the
        // cards of both teams.
        card(a, "Bilal Ahmed").performLongClick()
        a.findViewById<View>(R.id.tv_analysis_selection).performClick()
        a.findViewById<View>(R.id.btn_analysis_done).performClick()
        idleUntil("both teams") { cards(a) == expected(1006, 1007, 1008) }

        val shown = cards(a)
        // An action is added to one of 1006's open complaints, so a recount must move it from
        // pending to resolved.
        val open = server.world.complaints.first { c -> c.employee == 1006L && server.world.actions.none { it.complaint == c.number } }
        val action = Action(open.number, 1004, today.toString(), "Resolved on a visit")
        server.world.actions.add(action)
        try {
            shadowOf(a).clickMenuItem(R.id.menu_calendar)
            a.findViewById<View>(R.id.btn_refresh).performClick()
            // Requiring a change from the shown cards proves the refresh fetched new counts, not
            // the cached ones.
            idleUntil("the recount") { cards(a) != shown && cards(a) == expected(1006, 1007, 1008) }
        } finally {
            // The action is removed even on failure, so later tests see the seed unchanged.
            server.world.actions.remove(action)
        }

        // The multi-level crumb returns to a hierarchy that lists the members of both drilled
        // teams.
        crumb(a, "Level 2 Multi").performClick()
        idleUntil("the members of both teams") { names(a) == listOf("Ayesha Noor", "Usman Tariq", "Zain Abbas") }
    }

    @Test
    fun afterTheScreenIsRecreatedBackGoesUpFromTheRoot() {
        val a = open()
        val drill = { r: CMSReportActivity, name: String, team: List<String> ->
            rows(r, R.id.hierarchy_recycler_view).first { it.text(R.id.employee_name) == name }.performClick()
            idleUntil("$name's team") { names(r) == team }
        }
        drill(a, "Sana Malik", listOf("Bilal Ahmed", "Hina Raza"))
        drill(a, "Bilal Ahmed", listOf("Ayesha Noor", "Usman Tariq"))
        // recreate destroys this instance; b is the new one, and it starts again at the first
        // level.
        controller.recreate()
        val b = controller.get()
        idleUntil("the team") { names(b) == listOf("Kamran Akhtar", "Sana Malik") }
        drill(b, "Sana Malik", listOf("Bilal Ahmed", "Hina Raza"))
        // Back from one level below the root returns to the root without finishing the screen.
        b.onBackPressed()
        idleUntil("the first level") { names(b) == listOf("Kamran Akhtar", "Sana Malik") }
    }

    @Test
    fun theDateRangeIsCheckedBeforeAnyReport() {
        val a = open()
        a.findViewById<View>(R.id.select_all).performClick()
        // Requests are counted first, so the final check proves that no invalid step reached the
        // server.
        val before = server.received.size
        a.findViewById<View>(R.id.btn_done).performClick()
        waitFor("the dates message") { shows(a, "Please select start and end date from calendar to proceed") }
        a.findViewById<View>(R.id.ll_end_date).performClick()
        waitFor("the start date message") { shows(a, "Please select start date from calendar to proceed") }
        pick(a, R.id.ll_start_date, today.plusDays(2))
        waitFor("the future date message") { shows(a, "Date should be less than today Date") }
        pick(a, R.id.ll_start_date, weekAgo)
        pick(a, R.id.ll_end_date, weekAgo.minusDays(1))
        waitFor("the order message") { shows(a, "Start date should be less than End Date") }
        // The refused end date leaves its label at Select date, while the accepted start date
        // stays.
        assertEquals(listOf(weekAgo.toString(), "Select date"), listOf(a.findViewById<TextView>(R.id.tv_start_date).text.toString(),
            a.findViewById<TextView>(R.id.tv_end_date).text.toString()))
        assertEquals(before, server.received.size)
    }

    @Test
    fun aRefusedTokenSendsTheUserBackToLogin() {
        val a = open()
        // With every token refused, the next report must clear the stored token and open the login
        // screen.
        server.revokeTokens()
        report(a)
        idleUntil("the login screen") { shadowOf(a).peekNextStartedActivity()?.component?.className == LoginActivity::class.java.name }
        assertEquals("", AppPreferences.getString("token", ""))
    }
}
