/*
 * Exercises TeamHierarchyActivity under Robolectric: the hierarchy list drilled by tapping names,
 * the breadcrumb trail recording that path, and booking-analysis cards built from the server's
 * R2HierarchyAnalysis answer for the employees ticked. The drill and card helpers find rows by
 * visible name in the hierarchy and analysis lists, while shared helpers such as report, cards and
 * crumbs read and drive the screen after openTeam. Most actions are followed by waitFor because
 * loads and list updates land asynchronously. Requests are checked through the stub server's
 * recorded paths and queries.
 */
package com.zenvetec.premierpulse

import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import com.zenvetec.premierpulse.utilities.preferences.AppPreferences
import com.zenvetec.premierpulse.view.LoginActivity
import com.zenvetec.premierpulse.view.booking_analysis.TeamHierarchyActivity
import io.reactivex.Flowable
import io.reactivex.schedulers.Schedulers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class TeamHierarchyTest : BookingAnalysisBase() {

    /**
     * Taps each name in turn and waits until the last crumb is that name and the new level has
     * rows, so the next tap finds rows of that level; a name with no team never satisfies the
     * wait.
     */
    private fun drill(a: TeamHierarchyActivity, vararg path: String) = path.forEach { name ->
        row(a, R.id.hierarchy_recycler_view, name).performClick()
        waitFor("$name's team") { crumbs(a).last() == name && names(a).isNotEmpty() }
    }

    /**
     * Cards are found by name in the analysis list, which is separate from the hierarchy list.
     */
    private fun card(a: TeamHierarchyActivity, name: String) = row(a, R.id.analysis_recycler_view, name)

    @Test
    fun doneShowsABookingCardPerTickedEmployeeFromTheServersSales() {
        val a = openTeam()
        report(a, today, today)
        waitFor("the cards") { cards(a).size == 2 }

        // The path holds the ticked employees' codes, then the start and end dates.
        assertEquals("ModuleBookingAnalysis/Team/R2HierarchyAnalysis/1003,1002/$today/$today", lastRequest("R2").path)
        // Each card reads name, manager, total value, a percentage and two counts; the percentage
        // is the last count over the one before it, so 2 of 4 gives 50.00% and 4 of 7 gives
        // 57.14%.
        assertEquals(listOf(
            listOf("Kamran Akhtar", "Reported to: Imran Qureshi", "19539", "50.00%", "4", "2"),
            listOf("Sana Malik", "Reported to: Imran Qureshi", "33813", "57.14%", "7", "4")
        ), cards(a))
        assertEquals(View.GONE, a.findViewById<View>(R.id.tv_booking_cards_count).visibility)
    }

    @Test
    fun crumbsLeadIntoTheTeamAndBackWhileTheCurrentCrumbKeepsItsLevel() {
        val a = openTeam()
        drill(a, "Sana Malik", "Bilal Ahmed")
        assertEquals(listOf("Ayesha Noor", "Usman Tariq"), names(a))
        assertEquals(listOf("Root", "Sana Malik", "Bilal Ahmed"), crumbs(a))

        // Tapping the current crumb reloads the same level and keeps it in the trail.
        tapCrumb(a, "Bilal Ahmed")
        waitFor("Bilal's team again") { names(a) == listOf("Ayesha Noor", "Usman Tariq") }
        assertEquals(View.GONE, a.findViewById<View>(R.id.empty_hierarchy_list_msg).visibility)
        // Tapping an earlier crumb trims the trail back to it.
        tapCrumb(a, "Sana Malik")
        waitFor("Sana's team") { names(a) == listOf("Bilal Ahmed", "Hina Raza") }
        assertEquals(listOf("Root", "Sana Malik"), crumbs(a))
        // Back climbs one level; at Root a further back finishes the activity.
        a.onBackPressed()
        waitFor("the top level") { names(a) == listOf("Kamran Akhtar", "Sana Malik") && crumbs(a) == listOf("Root") }
        a.onBackPressed()
        assertTrue(a.isFinishing)
    }

    @Test
    fun afterTheScreenIsRecreatedBackGoesUpFromTheRoot() {
        drill(openTeam(), "Sana Malik", "Bilal Ahmed")
        // Once recreated, the screen shows the top level from the stored team, and back after one
        // drill returns to Root.
        controller.recreate()
        val b = controller.get()
        waitFor("the stored team") { names(b) == listOf("Kamran Akhtar", "Sana Malik") }
        drill(b, "Sana Malik")
        b.onBackPressed()
        waitFor("the top level") { names(b) == listOf("Kamran Akhtar", "Sana Malik") && crumbs(b) == listOf("Root") }
    }

    @Test
    fun cardsShowEachOnesAttendanceAndEveryManagerTheyReportTo() {
        val a = openTeam()
        drill(a, "Sana Malik")
        report(a, today.minusDays(1), today)
        waitFor("the cards") { cards(a).size == 2 }
        assertEquals(listOf("Bilal Ahmed", "Reported to: Sana Malik", "27378", "100.00%", "5", "5"), cards(a)[0])
        // Hina reports to both managers, who may be listed in either order.
        assertTrue(cards(a)[1][1] in listOf("Reported to: Sana Malik, Kamran Akhtar", "Reported to: Kamran Akhtar, Sana Malik"))

        // The clock each card shows (late after 09:15AM), then the detail its tap opens.
        val attendance = { name: String ->
            val clock = card(a, name).findViewById<ImageView>(R.id.imv_time).apply { performClick() }
            listOf(shadowOf(clock.drawable).createdFromResId) + texts(card(a, name).findViewById<View>(R.id.ll_time_layout))
        }
        assertEquals(listOf(R.drawable.imv_clock_green, "Max attendance time: ", "09:00AM", "Total attendance: ", "1"), attendance("Bilal Ahmed"))
        // With no attendance, the clock is red, the time reads 0:00 and the total is 0.
        assertEquals(listOf(R.drawable.imv_clock_red, "Max attendance time: ", "0:00", "Total attendance: ", "0"), attendance("Hina Raza"))
    }

    @Test
    fun cardsSortByNameAndByValueWithPaiseAndAreSharedAndRefreshed() {
        val a = openTeam()
        drill(a, "Sana Malik", "Bilal Ahmed")
        report(a, today.minusDays(400), today.minusDays(400))
        waitFor("the cards") { cards(a).size == 2 }
        // Whole values show no decimals and others show two: 2340 but 1462.50.
        assertEquals(listOf("2340", "1462.50"), cards(a).map { it[2] })

        // Each sort opens from the menu item first, then sortBy chooses the option and direction.
        shadowOf(a).clickMenuItem(R.id.sub_item_sort)
        sortBy("By Total Value", descending = false)
        waitFor("by value, ascending") { cardNames(a) == listOf("Usman Tariq", "Ayesha Noor") }
        shadowOf(a).clickMenuItem(R.id.sub_item_sort)
        sortBy("By Name", descending = false)
        waitFor("by name") { cardNames(a) == listOf("Ayesha Noor", "Usman Tariq") }

        a.findViewById<View>(R.id.imv_share).performClick()
        // The share text has one block per card in shown order, each ended by three newlines.
        assertEquals("Employee Name: Ayesha Noor\nUnique Customers: 1\nTotal Customers: 2\nTotal Value: 2340\n\n\n" +
            "Employee Name: Usman Tariq\nUnique Customers: 1\nTotal Customers: 3\nTotal Value: 1462.50\n\n\n", shared(a))

        // The calendar menu reveals Refresh; new dates then rerun the report for the same level.
        shadowOf(a).clickMenuItem(R.id.menu_calendar)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.btn_refresh).visibility)
        pick(a, R.id.ll_end_date, today)
        pick(a, R.id.ll_start_date, today)
        a.findViewById<Button>(R.id.btn_refresh).performClick()
        waitFor("today's cards") { cards(a).map { it[2] } == listOf("4914", "13689") }
        // Refresh sends the current level's employee codes with today's dates.
        assertEquals("ModuleBookingAnalysis/Team/R2HierarchyAnalysis/1007,1006/$today/$today", lastRequest("R2").path)
    }

    @Test
    fun cardsDrillIntoTheirTeamsOneOrSeveralAtATimeAndSplitByProductivity() {
        val a = openTeam()
        report(a, today.minusDays(400), today.minusDays(400))
        waitFor("the cards") { cardNames(a) == listOf("Kamran Akhtar", "Sana Malik") }
        // A long press starts multi-select, and later taps add cards to it.
        card(a, "Kamran Akhtar").performLongClick()
        card(a, "Sana Malik").performClick()
        a.findViewById<Button>(R.id.btn_analysis_done).performClick()
        waitFor("both teams' cards") { cards(a).size == 4 }
        // Segment 3 of the path is the code list; a code can appear more than once, as 1005 does.
        assertEquals(listOf("1004", "1005", "1005", "1010"), lastRequest("R2").path.split("/")[3].split(",").sorted())
        // Drilling several cards at once is named "Level 1 Multi" in the trail.
        assertEquals(listOf("Root", "Level 1 Multi"), crumbs(a))
        assertEquals("Rows Count = 4", a.findViewById<TextView>(R.id.tv_booking_cards_count).text.toString())
        // Productive keeps the card with a non-zero value; non-productive keeps the three
        // zero-value cards.
        a.findViewById<RadioButton>(R.id.rb_productive).performClick()
        waitFor("the productive card") { cards(a).map { it[0] to it[2] } == listOf("Bilal Ahmed" to "3802.50") }
        a.findViewById<RadioButton>(R.id.rb_non_productive).performClick()
        waitFor("the others") { cards(a).map { it[2] } == listOf("0", "0", "0") && "Bilal Ahmed" !in cardNames(a) }
        a.findViewById<RadioButton>(R.id.rb_all).performClick()
        waitFor("all four") { cards(a).size == 4 }

        card(a, "Bilal Ahmed").performClick()
        waitFor("Bilal's team") { cardNames(a).sorted() == listOf("Ayesha Noor", "Usman Tariq") }
        assertEquals(listOf("Root", "Level 1 Multi", "Bilal Ahmed"), crumbs(a))
        card(a, "Ayesha Noor").performLongClick()
        card(a, "Usman Tariq").performClick()
        a.findViewById<Button>(R.id.btn_analysis_done).performClick()
        // When none of the chosen cards has a team, a dialog says so in place of a drill.
        waitFor("the no-team message") { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.content_text)?.text?.toString() == "All cards have no further hierarchy levels" }
    }

    @Test
    fun severalCardsDrillOnTheirOwnLevelWhenACardWithNoTeamIsListedFirst() {
        // Naveed stored on the top level with no team, so his card stays among his peers' teams.
        val a = openTeam(listOf("Kamran Akhtar", "Naveed Iqbal", "Sana Malik")) {
            // Moves employee 1011 to level 1 under 1001, deleting and reinserting the Room rows on
            // the io scheduler inside openTeam's setup block.
            val dao = App.appDatabase.teamHierarchyDAO()
            val team = dao.getTeamHierarchy().blockingFirst()
                .map { if (it.employeecode == 1011L) it.copy(manager_code = 1001, employeelevel = 1, managerName = "Imran Qureshi") else it }
            Flowable.fromCallable { dao.delete(); dao.insertTeamHierarchy(team) }.subscribeOn(Schedulers.io()).blockingFirst()
        }
        report(a, today, today)
        waitFor("the cards") { cards(a).size == 3 }
        card(a, "Kamran Akhtar").performLongClick()
        card(a, "Naveed Iqbal").performClick()
        card(a, "Sana Malik").performClick()
        a.findViewById<Button>(R.id.btn_analysis_done).performClick()
        waitFor("the teams' cards and Naveed's") { cards(a).size == 5 }
        shadowOf(a).clickMenuItem(R.id.sub_item_sort)
        sortBy("By Name", descending = true)
        // Descending by name puts Naveed first, so the next multi-drill starts from a list led by
        // a card with no team.
        waitFor("Naveed first") { cardNames(a).first() == "Naveed Iqbal" }

        card(a, "Bilal Ahmed").performLongClick()
        card(a, "Hina Raza").performClick()
        a.findViewById<Button>(R.id.btn_analysis_done).performClick()
        waitFor("Bilal's and Hina's teams") { cardNames(a).sorted() == listOf("Ayesha Noor", "Usman Tariq", "Zain Abbas") }
        // The second multi-drill goes one level deeper and is named "Level 2 Multi".
        assertEquals(listOf("Root", "Level 1 Multi", "Level 2 Multi"), crumbs(a))
    }

    @Test
    fun theCompanyFilterReRunsTheReportForTheCompaniesChosen() {
        val a = openTeam()
        report(a, today, today)
        waitFor("the cards") { cards(a).size == 2 }
        a.findViewById<View>(R.id.imv_filter).performClick()
        var dialog = ShadowDialog.getLatestDialog()
        // These lambdas read the dialog variable each time, so they follow the second dialog once
        // it is reassigned.
        val companies = { rows(dialog.window!!.decorView, R.id.filter_recycler_view).map { it.text(R.id.company_name) } }
        val tick = { name: String -> row(dialog.window!!.decorView, R.id.filter_recycler_view, name).findViewById<CheckBox>(R.id.checkBox).performClick() }
        val chips = { texts(dialog.findViewById<LinearLayout>(R.id.ll_selected_container)) }
        waitFor("the stored companies") { companies().sorted() == listOf("Clean Home", "Pak Beverages", "Sunrise Pharma", "Zen Foods") }
        tick("Zen Foods")
        dialog.findViewById<SearchView>(R.id.search_view).setQuery("pak", false)
        waitFor("the search") { companies() == listOf("Pak Beverages") }
        tick("Pak Beverages")
        // Chips keep tick order and remain while the search narrows the list.
        assertEquals(listOf("Zen Foods", "Pak Beverages"), chips())
        dialog.findViewById<SearchView>(R.id.search_view).setQuery("", false)
        waitFor("the whole list") { companies().size == 4 }
        dialog.findViewById<View>(R.id.btn_filter_done).performClick()
        waitFor("the filtered cards") { cards(a).map { it[2] } == listOf("19539", "27144") }
        // The chosen companies' codes go in the companiesCode query as a comma list.
        assertEquals(listOf("1", "2"), lastRequest("R2").query["companiesCode"]!!.split(",").sorted())

        a.findViewById<View>(R.id.imv_filter).performClick()
        dialog = ShadowDialog.getLatestDialog()
        waitFor("all companies again") { companies().size == 4 }
        // Reopened, the dialog keeps the earlier choice.
        assertEquals(listOf("Zen Foods", "Pak Beverages"), chips())
        // Clear all removes every chip, and Done reruns the report without a company filter.
        dialog.findViewById<View>(R.id.tv_clear_all).performClick()
        assertEquals(emptyList<String>(), chips())
        dialog.findViewById<View>(R.id.btn_filter_done).performClick()
        waitFor("the unfiltered cards") { cards(a).map { it[2] } == listOf("19539", "33813") }
        assertEquals("", lastRequest("R2").query["companiesCode"])
    }

    @Test
    fun theDatesAreCheckedBeforeAnyReport() {
        val a = openTeam()
        val asked = server.received.size
        a.findViewById<TextView>(R.id.select_all).performClick()
        a.findViewById<Button>(R.id.btn_done).performClick()
        waitFor("the dates message") { shows(a, "Please select start and end date from calendar to proceed") }
        // Tapping the end date before any start is refused.
        a.findViewById<View>(R.id.ll_end_date).performClick()
        waitFor("the start date message") { shows(a, "Please select start date from calendar to proceed") }
        // A start after today is refused; a valid start followed by an earlier end is refused, and
        // the end stays unset.
        pick(a, R.id.ll_start_date, today.plusDays(2))
        waitFor("the future date message") { shows(a, "Date should be less than today Date") }
        pick(a, R.id.ll_start_date, today.minusDays(1))
        pick(a, R.id.ll_end_date, today.minusDays(2))
        waitFor("the order message") { shows(a, "Start date should be less than End Date") }
        assertEquals(listOf("${today.minusDays(1)}", ""), listOf(R.id.tv_start_date, R.id.tv_end_date).map { a.findViewById<TextView>(it).text.toString() })
        // None of these attempts sent a report request.
        assertTrue(server.received.drop(asked).none { it.path.contains("R2HierarchyAnalysis") })
    }

    @Test
    fun aRefusedSessionGoesBackToLogin() {
        val a = openTeam()
        server.revokeTokens()
        // With tokens revoked, the report is refused; the screen finishes, opens login and clears
        // the stored token.
        report(a, today, today)
        waitFor("the login screen") { shadowOf(a).peekNextStartedActivity()?.component?.className == LoginActivity::class.java.name }
        assertTrue(a.isFinishing)
        assertEquals("", AppPreferences.getString("token", ""))
    }
}
