/*
 * Drives the execution analysis screens through Robolectric against the stub server: a shared base
 * syncs employee 1001, opens the team screen from the drawer and offers helpers that read laid-out
 * list rows, pick dates through the activity's picker dialog and add returns to the server's sales
 * for a while. The tests tick team members, pick a date range and press done, then check the
 * report request the server received and the cards it yields. They cover sorting, the inclusive
 * and exclusive tax views, sharing, the company filter, multi-card drilling with breadcrumbs, date
 * checks and token refusal. Most steps poll with waitFor, because loading and layout happen after
 * the click returns.
 */
package com.zenvetec.premierpulse

import android.app.Dialog
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import com.zenvetec.premierpulse.view.LoginActivity
import com.zenvetec.premierpulse.view.execution_analysis.ExecutionHierarchyActivity
import moe.seldato.common.view.breadcrumbs.BreadcrumbsView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import stubs.server.Line
import java.time.LocalDate
import java.time.LocalTime

/** What the execution analysis tests share: the team screen opened from the drawer, rows, dates and the sort dialog. */
@Config(qualifiers = "w360dp-h1600dp")
abstract class ExecutionAnalysisTestBase : AppTest() {

    /**
     * Set by openTeam and reused by tests that recreate the activity, so it is only valid after
     * openTeam has run.
     */
    lateinit var controller: ActivityController<ExecutionHierarchyActivity>

    /** Syncs 1001's data and opens Execution › Team Analysis from the drawer. */
    fun openTeam(): ExecutionHierarchyActivity {
        // A static field, so it is set on every open rather than left as an earlier test set it;
        // the first cards asserted below carry the inclusive label.
        App.SALES_TAX_TYPE = "Inclusive"
        val main = syncAs(1001, "nsm@1001")
        tapDrawer(main, main.getString(R.string.team_analysis))
        // Robolectric records the drawer's intent but does not launch it, so the activity is built
        // from that same intent to receive its extras.
        val intent = shadowOf(main).nextStartedActivity
        controller = Robolectric.buildActivity(ExecutionHierarchyActivity::class.java, intent).setup()
        val activity = controller.get()
        // The team arrives after setup returns, so the helper polls until the list has laid out
        // rows.
        waitFor("the stored team") { rows(activity.window.decorView, R.id.execution_recycler_view).isNotEmpty() }
        return activity
    }

    /** The rows [list] shows, each as its non-blank texts, once every row is laid out. */
    fun rows(root: View, list: Int): List<List<String>> {
        val rv = root.findViewById<RecyclerView>(list)
        // Returns nothing until every adapter item has a laid-out child, so callers polling with
        // waitFor never see a half-drawn list; the tall screen qualifier lets all rows fit.
        if (rv.visibility != View.VISIBLE || rv.adapter == null || rv.adapter!!.itemCount != rv.childCount) return emptyList()
        return (0 until rv.childCount).map { i -> texts(rv.getChildAt(i)).filter { it.isNotBlank() } }
    }

    /**
     * Picks the first laid-out row having a text exactly equal to text, and throws
     * NoSuchElementException when none matches.
     */
    fun row(root: View, list: Int, text: String): View = root.findViewById<RecyclerView>(list)
        .let { rv -> (0 until rv.childCount).map { rv.getChildAt(it) }.first { text in texts(it) } }

    /** Opens the calendar panel if closed and picks [from] and [to] in its date pickers. */
    fun pickDates(a: ExecutionHierarchyActivity, from: LocalDate, to: LocalDate) {
        // The calendar item is clicked only while the panel is hidden.
        if (a.findViewById<View>(R.id.ll_date_picker_layout).visibility != View.VISIBLE) shadowOf(a).clickMenuItem(R.id.menu_calendar)
        pick(a, R.id.ll_start_date, from)
        pick(a, R.id.ll_end_date, to)
    }

    /**
     * Opens one date field's picker and feeds it a date the way a tap on a day would.
     */
    fun pick(a: ExecutionHierarchyActivity, field: Int, date: LocalDate) {
        a.findViewById<View>(field).performClick()
        // The dialog must be resumed before its day callback can be driven.
        idleUntil("the date picker") { a.datePickerDialog?.isResumed == true }
        // The picker's callback takes a zero-based month, so March (monthValue 3) is passed as 2.
        a.datePickerDialog!!.onDayOfMonthSelected(date.year, date.monthValue - 1, date.dayOfMonth)
        // The activity clears its dialog reference once the pick is handled, which must happen
        // before the next field is opened.
        idleUntil("the picker to close") { a.datePickerDialog == null }
    }

    /** A day with no seed sales, when returns leave Usman Tariq's amounts below zero. */
    val returnsDay: LocalDate get() = today.minusDays(600)

    /** Runs [block] while the server holds the returns day's lines (excl. tax): Usman -900, 300 and 400, Ayesha 100. */
    fun withReturns(block: () -> Unit) {
        // Adds four returns-day lines to the shared world and removes them afterwards, so other
        // tests see the seed sales unchanged.
        val w = server.world
        // Finds the company whose items include the code, then builds a quantity-1 line carrying
        // the exclusive value twice and value × 1.17 twice, e.g. -900 gives -1053.
        fun line(emp: Long, cust: Long, item: String, value: Double) = w.companies.first { c -> c.items.any { it.code == item } }
            .let { c -> Line(returnsDay, w.emp(emp), w.customer(cust), c, c.items.first { it.code == item }, w.branchOf(w.customer(cust)),
                1, value, value, value * 1.17, value * 1.17, "INV-R$emp", LocalTime.NOON) }
        val lines = listOf(line(1006, 5001, "I101", -900.0), line(1006, 5001, "I201", 300.0), line(1006, 5002, "I202", 400.0),
            line(1007, 5004, "I401", 100.0))
        // The world's sales list is mutated in place, so the stub server serves these lines while
        // block runs.
        val sales = w.sales as MutableList<Line>
        sales.addAll(lines)
        // The finally removes the lines even when an assertion in block fails.
        try { block() } finally { sales.removeAll(lines) }
    }
}

/**
 * Card rows read as flat text lists: index 0 is the name with designation, 1 the reporting line, 6
 * booked, 7 executed, 8 execution percentage, 10 target and 12 achievement.
 */
class ExecutionTeamAnalysisTest : ExecutionAnalysisTestBase() {

    private fun cards(a: ExecutionHierarchyActivity) = rows(a.window.decorView, R.id.execution_analysis_recycler_view)
    /**
     * Strips the designation, so "X - (Regional Sales Manager)" becomes "X".
     */
    private fun names(a: ExecutionHierarchyActivity, list: Int) = rows(a.window.decorView, list).map { it[0].substringBefore(" - (") }
    /**
     * The latest report request; it throws if no report has been asked for yet.
     */
    private fun lastReport() = server.received.last { it.path.startsWith("ModuleExecutionAnalysis/M1/Team/HierarchyAnalysis/") }
    private fun crumbs(a: ExecutionHierarchyActivity) = a.findViewById<BreadcrumbsView>(R.id.breadcrumbs_view).items.map { it.selectedItem }

    private fun tapCrumb(a: ExecutionHierarchyActivity, name: String) {
        val bar = a.findViewById<BreadcrumbsView>(R.id.breadcrumbs_view)
        // The breadcrumbs bar holds its crumbs in a RecyclerView as its first child; a crumb is
        // found by its exact text.
        val rv = bar.getChildAt(0) as RecyclerView
        (0 until rv.childCount).map { rv.getChildAt(it) }.first { it is TextView && it.text == name }.performClick()
    }

    /** The team's top level ticked and reported for the last eight days and today. */
    private fun topCards(a: ExecutionHierarchyActivity, wait: Boolean = true) {
        // Ticks every member of the shown level before the dates are chosen.
        a.findViewById<TextView>(R.id.select_all).performClick()
        pickDates(a, today.minusDays(8), today)
        a.findViewById<Button>(R.id.btn_done).performClick()
        // The top level has two members, hence two cards; the token test passes wait = false
        // because no cards ever come.
        if (wait) waitFor("the team's cards") { cards(a).size == 2 }
    }

    @Test
    fun doneShowsEachTickedEmployeesExecutionFromTheServer() {
        val a = openTeam()
        assertEquals(listOf("Kamran Akhtar", "Sana Malik"), names(a, R.id.execution_recycler_view))
        topCards(a)

        // The path carries the ticked employee codes, then the start and end dates in ISO form.
        assertEquals("ModuleExecutionAnalysis/M1/Team/HierarchyAnalysis/1003,1002/${today.minusDays(8)}/$today", lastReport().path)
        // Execution is executed over booked and achievement is executed over target: 52767 / 55224
        // = 95.55% and 52767 / 95000 = 55.54%; for the second card 67392 / 71721 = 93.96% and
        // 67392 / 150000 = 44.93%.
        assertEquals(listOf(
            listOf("Kamran Akhtar - (Regional Sales Manager)", "Reported to: Imran Qureshi", "Total Sales Tax - Inclusive",
                "Booked", "Executed", "Execution", "55224", "52767", "95.55%", "Target: ", "95000", "Achievement: ", "55.54%",
                "Unique customers: ", "4"),
            listOf("Sana Malik - (Regional Sales Manager)", "Reported to: Imran Qureshi", "Total Sales Tax - Inclusive",
                "Booked", "Executed", "Execution", "71721", "67392", "93.96%", "Target: ", "150000", "Achievement: ", "44.93%",
                "Unique customers: ", "7")
        ), cards(a))
    }

    /** Taps [name] in the team list and waits for their [team]. */
    private fun drill(a: ExecutionHierarchyActivity, name: String, team: List<String>) {
        // Tapping a member row opens that member's team in the same list.
        row(a.window.decorView, R.id.execution_recycler_view, name).performClick()
        waitFor("$name's team") { names(a, R.id.execution_recycler_view) == team }
    }

    /** Opens Bilal Ahmed's team and shows both members' cards for [from]..[to]. */
    private fun bilalsCards(from: LocalDate, to: LocalDate): ExecutionHierarchyActivity {
        val a = openTeam()
        drill(a, "Sana Malik", listOf("Bilal Ahmed", "Hina Raza"))
        drill(a, "Bilal Ahmed", listOf("Ayesha Noor", "Usman Tariq"))
        a.findViewById<TextView>(R.id.select_all).performClick()
        pickDates(a, from, to)
        a.findViewById<Button>(R.id.btn_done).performClick()
        waitFor("the cards") { cards(a).size == 2 }
        return a
    }

    @Test
    fun afterTheScreenIsRecreatedBackGoesUpFromTheRoot() {
        // Drills two levels, recreates the activity and checks that the new instance starts from
        // the stored top level.
        drill(openTeam(), "Sana Malik", listOf("Bilal Ahmed", "Hina Raza"))
        drill(controller.get(), "Bilal Ahmed", listOf("Ayesha Noor", "Usman Tariq"))
        controller.recreate()
        val b = controller.get()
        // After recreation the list is back at the top level instead of the drilled team.
        waitFor("the stored team") { names(b, R.id.execution_recycler_view) == listOf("Kamran Akhtar", "Sana Malik") }
        drill(b, "Sana Malik", listOf("Bilal Ahmed", "Hina Raza"))
        // One drill, then back, must return to the top level with only the root crumb left.
        b.onBackPressed()
        waitFor("the top level") { names(b, R.id.execution_recycler_view) == listOf("Kamran Akhtar", "Sana Malik") && crumbs(b) == listOf("Root") }
    }

    @Test
    fun theSalesTaxSettingLastsThroughARefreshAndSortsAndSharesTheShownFigures() {
        val a = bilalsCards(today.minusDays(8), today)

        shadowOf(a).clickMenuItem(R.id.sub_item_sort)
        // Sorting is chosen in a dialog opened from the menu; each sort needs the menu clicked
        // again.
        sortBy("By Name", descending = true)
        waitFor("by name, descending") { names(a, R.id.execution_analysis_recycler_view) == listOf("Usman Tariq", "Ayesha Noor") }
        shadowOf(a).clickMenuItem(R.id.sub_item_sort)
        sortBy("By Unique Customers", descending = false)
        waitFor("by unique customers (2, then 3)") { names(a, R.id.execution_analysis_recycler_view) == listOf("Ayesha Noor", "Usman Tariq") }

        shadowOf(a).clickMenuItem(R.id.sub_item_exclusive)
        // The second card after the ascending unique-customer sort shows the exclusive figures.
        waitFor("the exclusive figures") { cards(a)[1].containsAll(listOf("Total Sales Tax - Exclusive", "28500", "27100")) }
        // The exclusive view has no target text on that card.
        assertFalse(cards(a)[1].contains("Target: "))
        // A year-old day with paise in the inclusive values; the refresh keeps the exclusive setting.
        shadowOf(a).clickMenuItem(R.id.menu_calendar)
        pickDates(a, today.minusDays(400), today.minusDays(400))
        a.findViewById<Button>(R.id.btn_refresh).performClick()
        // Exclusive booked values 2000 and 1250 are whole numbers, whereas their inclusive forms
        // are not.
        waitFor("the refreshed cards") { cards(a).map { it[6] } == listOf("2000", "1250") }
        assertTrue(cards(a).all { "Total Sales Tax - Exclusive" in it })
        // Report codes come in the order of the sorted cards, 1007 first.
        assertEquals("1007,1006", lastReport().path.split("/")[4])

        shadowOf(a).clickMenuItem(R.id.sub_item_inclusive)
        shadowOf(a).clickMenuItem(R.id.sub_item_sort)
        sortBy("By Booked Value", descending = false)
        // Back in inclusive view, 1250 × 1.17 = 1462.50 and 2000 × 1.17 = 2340, and the ascending
        // sort puts 1462.50 first; whole amounts drop their decimals.
        waitFor("by booked value, ascending") { cards(a).map { it[6] } == listOf("1462.50", "2340") }

        a.findViewById<View>(R.id.imv_share).performClick()
        // Sharing goes through a chooser, so the sent text sits in the intent wrapped under
        // EXTRA_INTENT.
        val shared = shadowOf(a).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        // Booked equals executed, so execution is 100.00%; achievement is 1462.50 / 60000 =
        // 2.4375%, shown rounded as 2.44%.
        assertTrue(shared, shared.contains("Employee Name: Usman Tariq\nTotal Sales Tax - Inclusive: \nUnique Customers: 1\n" +
            "Execution Percentage: 100.00%\nBooked Value: 1462.50\nExec Value: 1462.50\nTarget Value: 60000\nAchievement: 2.44%\n\n\n"))
        assertTrue(shared, shared.contains("Employee Name: Ayesha Noor\n"))
    }

    @Test
    fun amountsBelowZeroSortBelowTheOthers() = withReturns {
        // Both members are reported for the returns day only, so the cards hold just the added
        // lines.
        val a = bilalsCards(returnsDay, returnsDay)

        shadowOf(a).clickMenuItem(R.id.sub_item_sort)
        sortBy("By Booked Value", descending = true)
        // Employee 1006's lines sum to -900 + 300 + 400 = -200 exclusive, × 1.17 = -234; employee
        // 1007's 100 becomes 117; descending puts 117 first.
        waitFor("booked 117, then -234") { cards(a).map { it[6] } == listOf("117", "-234") }
        shadowOf(a).clickMenuItem(R.id.sub_item_sort)
        sortBy("By Achievement", descending = false)
        // -234 against the 60000 target gives -0.39%, which the ascending sort puts first.
        waitFor("achievement -0.39%, then 0.29%") { cards(a).map { it[12] } == listOf("-0.39%", "0.29%") }
    }

    /** Opens the company filter over the top cards and waits for its four companies. */
    private fun companyFilter(a: ExecutionHierarchyActivity): Dialog {
        // The filter is opened over the reported top-level cards.
        topCards(a)
        a.findViewById<View>(R.id.imv_filter).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        // The filter's rows load after the dialog opens, hence the poll for all four companies.
        waitFor("the companies") { rows(dialog.window!!.decorView, R.id.filter_recycler_view).size == 4 }
        return dialog
    }

    @Test
    fun theCompanyFilterNarrowsTheRefreshedReport() {
        val a = openTeam()
        val dialog = companyFilter(a)
        // Ticks one company through its row's checkbox.
        row(dialog.window!!.decorView, R.id.filter_recycler_view, "Zen Foods").findViewById<CheckBox>(R.id.checkBox).performClick()
        // Once ticked, the company's name appears in two views of the dialog.
        assertEquals(2, texts(dialog.window!!.decorView).count { it == "Zen Foods" })
        dialog.findViewById<View>(R.id.btn_filter_done).performClick()

        // Done sends a new report; the poll waits for the narrowed second card.
        waitFor("the filtered cards") { cards(a).getOrNull(1)?.contains("27261") == true }
        // The chosen company goes in the companiesCode query parameter.
        assertEquals("1", lastReport().query["companiesCode"])
        // Narrowed figures for the first card: 17082 / 18252 = 93.59%.
        assertEquals(listOf("18252", "17082", "93.59%"), cards(a)[0].subList(6, 9))
    }

    @Test
    fun clearAllUnchecksTheCompaniesASearchHides() {
        val a = openTeam()
        val dialog = companyFilter(a)
        // Counts the filter rows laid out at the moment of the call.
        val shown = { rows(dialog.window!!.decorView, R.id.filter_recycler_view).size }
        row(dialog.window!!.decorView, R.id.filter_recycler_view, "Zen Foods").findViewById<CheckBox>(R.id.checkBox).performClick()
        val search = dialog.findViewById<SearchView>(R.id.search_view)
        // The search narrows the list to one row, hiding the ticked company.
        search.setQuery("Pak", false)
        waitFor("the search") { shown() == 1 }
        // Clear all is pressed while the ticked company is hidden by the search, so the test
        // checks it is unticked too.
        dialog.findViewById<View>(R.id.tv_clear_all).performClick()
        search.setQuery("", false)
        waitFor("all companies") { shown() == 4 }
        // The request count is taken so the wait below needs a new request, not an earlier report.
        val before = server.received.size
        dialog.findViewById<View>(R.id.btn_filter_done).performClick()

        waitFor("the refreshed cards") { server.received.size > before && cards(a).size == 2 }
        // An absent parameter and an empty one both pass.
        assertEquals("", lastReport().query["companiesCode"] ?: "")
    }

    @Test
    fun cardsDrillIntoTheirTeamsOneOrSeveralAtATimeAndTheCrumbsLeadBack() {
        val a = openTeam()
        topCards(a)
        // Tapping a card drills into that member's team and reports it.
        row(a.window.decorView, R.id.execution_analysis_recycler_view, "Sana Malik - (Regional Sales Manager)").performClick()
        waitFor("Sana's team's cards") { names(a, R.id.execution_analysis_recycler_view) == listOf("Bilal Ahmed", "Hina Raza") }
        // Index 4 of the path is the code list: the path splits into the module, M1, Team,
        // HierarchyAnalysis, then the codes.
        assertEquals("1004,1005", lastReport().path.split("/")[4])
        assertEquals(listOf("Root", "Sana Malik"), crumbs(a))
        val reported = cards(a)[1][1]
        assertTrue(reported, reported.startsWith("Reported to: ") && "Sana Malik" in reported && "Kamran Akhtar" in reported)

        val rv = a.findViewById<RecyclerView>(R.id.execution_analysis_recycler_view)
        // A long click starts multiple selection, and the next click adds the second card.
        rv.getChildAt(0).performLongClick()
        rv.getChildAt(1).performClick()
        a.findViewById<Button>(R.id.btn_analysis_done).performClick()
        waitFor("the cards of both teams") { cards(a).size == 3 }
        // The multi drill reports the members of both teams together.
        assertEquals("1006,1007,1008", lastReport().path.split("/")[4])
        assertEquals(listOf("Root", "Sana Malik", "Level 2 Multi"), crumbs(a))
        // Maps each card's execution percentage to whether its background was made from the red
        // drawable.
        val executions = (0 until 3).map { rv.getChildAt(it) }.associate {
            it.findViewById<TextView>(R.id.tv_execution_value).text.toString() to
                (shadowOf(it.findViewById<View>(R.id.rl_execution_bg).background).createdFromResId == R.drawable.bg_execution_red)
        }
        // Only the 87.25% card, the lowest of the three, is red.
        assertEquals(mapOf("95.09%" to false, "87.25%" to true, "95.58%" to false), executions)

        // The multi crumb lists the members of both teams.
        tapCrumb(a, "Level 2 Multi")
        waitFor("both teams' members") { names(a, R.id.execution_recycler_view) == listOf("Ayesha Noor", "Usman Tariq", "Zain Abbas") }
        // Tapping the root crumb drops the later crumbs.
        tapCrumb(a, "Root")
        waitFor("the top level") { names(a, R.id.execution_recycler_view) == listOf("Kamran Akhtar", "Sana Malik") }
        assertEquals(listOf("Root"), crumbs(a))
    }

    @Test
    fun datesAreCheckedBeforeAnyReportIsAsked() {
        // Each invalid choice must show its message and send no request.
        val a = openTeam()
        val before = server.received.size
        a.findViewById<TextView>(R.id.select_all).performClick()
        a.findViewById<Button>(R.id.btn_done).performClick()
        // Done with no dates asks for both.
        waitFor("the missing dates message") { shows(a, "Please select start and end date from calendar to proceed") }
        a.findViewById<View>(R.id.ll_end_date).performClick()
        // Opening the end date first is refused until a start date exists.
        waitFor("the start date first message") { shows(a, "Please select start date from calendar to proceed") }
        pick(a, R.id.ll_start_date, today.plusDays(2))
        // A start date after today is refused.
        waitFor("the future date message") { shows(a, "Date should be less than today Date") }
        pick(a, R.id.ll_start_date, today.minusDays(2))
        pick(a, R.id.ll_end_date, today.minusDays(5))
        // An end date before the start date is refused, and the end field stays empty.
        waitFor("the order message") { shows(a, "Start date should be less than End Date") }
        assertEquals("${today.minusDays(2)}", a.findViewById<TextView>(R.id.tv_start_date).text.toString())
        assertEquals("", a.findViewById<TextView>(R.id.tv_end_date).text.toString())
        // The request count is unchanged, so no report was asked for.
        assertEquals(before, server.received.size)
    }

    @Test
    fun aRefusedTokenLeadsBackToLogin() {
        val a = openTeam()
        // Tokens are revoked after the team loaded, so only the report request is refused.
        server.revokeTokens()
        topCards(a, wait = false)
        // A refused report must start the login screen.
        waitFor("the login screen") { shadowOf(a).nextStartedActivity?.component?.className == LoginActivity::class.java.name }
    }
}
