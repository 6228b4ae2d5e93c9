/*
 * Drives the company execution analysis screen under Robolectric against the test's server. Tests
 * load the company cards for a picked date range, then walk down through categories and products
 * with the level dialog and back up with crumbs and the back key. Other tests open a card's
 * branches and channels panels, filter by branch, and switch between tax-inclusive and exclusive
 * values. The rest check how bad dates, refreshes, empty days and rejected sessions are handled.
 * Where a choice shapes a request, the test also checks the query the server received.
 */
package com.zenvetec.premierpulse

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import com.zenvetec.premierpulse.utilities.preferences.AppPreferences
import com.zenvetec.premierpulse.view.LoginActivity
import com.zenvetec.premierpulse.view.execution_analysis.ExecutionCompanyAnalysisActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class ExecutionCompanyAnalysisTest : ExecutionDrillDownBase() {

    /**
     * Syncs as employee 1001 and starts the screen from the drawer entry with the company analysis
     * title.
     */
    private fun company() = open(R.string.company_analysis, ExecutionCompanyAnalysisActivity::class.java)

    /** The calendar's date panel with the last three days picked. */
    private fun pickLastThreeDays(activity: ExecutionCompanyAnalysisActivity) {
        shadowOf(activity).clickMenuItem(R.id.menu_calendar)
        pickDate(activity, R.id.ll_start_date, today.minusDays(3))
        pickDate(activity, R.id.ll_end_date, today.minusDays(1))
    }

    /**
     * The Company crumb marks the end of the load, and the inclusive switch after it puts the
     * cards in the tax-inclusive values the expected figures use.
     */
    private fun companies(activity: ExecutionCompanyAnalysisActivity) {
        pickLastThreeDays(activity)
        activity.findViewById<Button>(R.id.btn_done).performClick()
        idleUntil("the company cards") { crumbs(activity) == listOf("Company") }
        shadowOf(activity).clickMenuItem(R.id.sub_item_inclusive)
    }

    @Test
    fun companyCardsDrillDownThroughTheLevelDialogAndBackByTheBreadcrumbs() {
        val activity = company()
        companies(activity)
        // Execution is executed over booked, so for Zen Foods 13338 / 13572 = 98.28%.
        expectCards(activity, R.id.recycler_view, listOf(
            "Pak Beverages | 9828 | 9828 | 100.00% | 2", "Clean Home | 11817 | 10764 | 91.09% | 3",
            "Zen Foods | 13572 | 13338 | 98.28% | 5", "Sunrise Pharma | 15327 | 14391 | 93.89% | 3"))
        // Without tax both values shrink by the same factor, 13572 / 11600 = 13338 / 11400 = 1.17,
        // so the 98.28% is unchanged.
        shadowOf(activity).clickMenuItem(R.id.sub_item_exclusive)
        idleUntil("the values without tax") { "Zen Foods | 11600 | 11400 | 98.28% | 5" in cards(activity, R.id.recycler_view) }
        // Back to inclusive before the drill down, whose expected figures carry tax.
        shadowOf(activity).clickMenuItem(R.id.sub_item_inclusive)

        row(activity, R.id.recycler_view, "Zen Foods").performClick()
        // Done before any level is picked only shows the message and leaves the dialog open for
        // the pick below.
        dialogView(R.id.btn_dialog_done).performClick()
        waitFor("the level message") { shows(activity, "Please select any option to continue") }
        chooseLevel(R.id.tv_category)
        idleUntil("the category crumb") { crumbs(activity) == listOf("Company", "Category") }
        // Zen Foods splits into Milk and Yogurt: 9360 + 4212 = 13572 booked and 3 + 2 = 5
        // customers.
        expectCards(activity, R.id.recycler_view, listOf("Milk | 9360 | 9360 | 100.00% | 3", "Yogurt | 4212 | 3978 | 94.44% | 2"))

        // Both categories checked (a long press starts the selection) go on to their products.
        row(activity, R.id.recycler_view, "Milk").performLongClick()
        row(activity, R.id.recycler_view, "Yogurt").performClick()
        activity.findViewById<Button>(R.id.btn_done).performClick()
        // Category, the level already shown, is hidden in the dialog.
        assertEquals(View.GONE, dialogView(R.id.tv_category).visibility)
        chooseLevel(R.id.tv_product)
        idleUntil("the product crumb") { crumbs(activity) == listOf("Company", "Category", "Product") }
        expectCards(activity, R.id.recycler_view, listOf("UHT Milk 1L | 9360 | 9360 | 100.00% | 3", "Yogurt 500g | 4212 | 3978 | 94.44% | 2"))
        // The two category codes reach the product request as one comma-joined categoryCode.
        assertEquals("C111,C112", server.received.last { it.path.contains("Company/Products") }.query["categoryCode"])

        val bar = activity.findViewById<LinearLayout>(R.id.ll_horizontal_scroll_view)
        // The second crumb returns to the categories and drops the Product crumb.
        bar.getChildAt(1).performClick()
        expectCards(activity, R.id.recycler_view, listOf("Milk | 9360 | 9360 | 100.00% | 3", "Yogurt | 4212 | 3978 | 94.44% | 2"))
        assertEquals(listOf("Company", "Category"), crumbs(activity))
        // The back key steps up one more level, to the four company cards.
        activity.onBackPressed()
        idleUntil("the companies again") { cards(activity, R.id.recycler_view).size == 4 }
        assertEquals(listOf("Company"), crumbs(activity))
    }

    @Test
    fun aCardsBranchesAndChannelsPanelsAndTheBranchFilter() {
        val activity = company()
        companies(activity)
        // Zen Foods' branches add up to its card: 4680 + 4212 + 4680 = 13572 booked.
        row(activity, R.id.recycler_view, "Zen Foods").findViewById<TextView>(R.id.tv_get_branches).performClick()
        expectCards(activity, R.id.recycler_view_branches, listOf(
            "Lahore Main | 4680 | 4680 | 100.00% | 2", "Multan City | 4212 | 3978 | 94.44% | 2", "Karachi South | 4680 | 4680 | 100.00% | 1"))

        val channels = { row(activity, R.id.recycler_view, "Zen Foods").findViewById<TextView>(R.id.tv_getChannels).performClick() }
        channels()
        // Yes with no employee type chosen only shows the message and opens no panel.
        dialogView(R.id.btn_dialog_yes).performClick()
        waitFor("the employee type message") { shows(activity, "Please select employee type to proceed") }
        dialogView(R.id.radioBtnExternal).performClick()
        dialogView(R.id.btn_dialog_yes).performClick()
        // The channels open in their own panel, and the branches panel is hidden while they show.
        expectCards(activity, R.id.rv_channels, listOf("Modern Trade | 4680 | 4680 | 100.00% | 1"))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.ll_branches_view).visibility)
        // Yes keeps the type: the next channel request asks no more.
        activity.findViewById<View>(R.id.imv_close_channels_view).performClick()
        channels()
        idleUntil("the channels again") { cards(activity, R.id.rv_channels).size == 1 }
        // The kept type is still sent as employeeType External.
        assertEquals("External", server.received.last { it.path.contains("Company/Channels") }.query["employeeType"])

        activity.findViewById<View>(R.id.imv_close_channels_view).performClick()
        // The filter popup lists the branches, and its rows are searched inside the popup's view.
        activity.findViewById<View>(R.id.imv_filter).performClick()
        val popup = ShadowDialog.getLatestDialog().window!!.decorView
        idleUntil("the branches to filter") { texts(popup).containsAll(listOf("Lahore Main", "Multan City", "Karachi South")) }
        row(activity, R.id.filter_recycler_view, "Karachi South", popup).findViewById<CheckBox>(R.id.checkBox).performClick()
        popup.findViewById<View>(R.id.btn_filter_done).performClick()
        // With one branch ticked, the cards shrink to that branch's sales, so Zen Foods now equals
        // the Karachi South card, 4680 | 4680 | 100.00% | 1. The server's order changes with them.
        expectCards(activity, R.id.recycler_view, listOf(
            "Sunrise Pharma | 7605 | 7137 | 93.85% | 1", "Clean Home | 7020 | 6318 | 90.00% | 1", "Zen Foods | 4680 | 4680 | 100.00% | 1"))
        // The ticked branch's code, 3, goes out as branchCodes.
        assertEquals("3", server.received.last { it.path.contains("Company/Companies") }.query["branchCodes"])
        // A filter reload stays at the company level with a single crumb.
        assertEquals(listOf("Company"), crumbs(activity))
    }

    @Test
    fun theDateRangeIsCheckedAndDoneAfterADrillDownStartsAgainAtCompany() {
        val activity = company()
        shadowOf(activity).clickMenuItem(R.id.menu_calendar)
        // Counts the module requests so far, to show below that none of the refused date steps
        // reached the server.
        val before = server.received.count { it.path.startsWith("ModuleExecution") }
        activity.findViewById<Button>(R.id.btn_done).performClick()
        waitFor("the dates message") { shows(activity, "Please select start and end date from calendar to proceed") }
        // Tapping the end date before any start date is refused with its own message.
        activity.findViewById<View>(R.id.ll_end_date).performClick()
        waitFor("the start date message") { shows(activity, "Please select start date from calendar to proceed") }
        // A start two days ahead is refused as later than today.
        pickDate(activity, R.id.ll_start_date, today.plusDays(2))
        waitFor("the future date message") { shows(activity, "Date should be less than today Date") }
        pickDate(activity, R.id.ll_start_date, today.minusDays(1))
        // An end before the start is refused, so the start keeps its text and the end stays empty.
        pickDate(activity, R.id.ll_end_date, today.minusDays(3))
        waitFor("the order message") { shows(activity, "Start date should be less than End Date") }
        // The field shows the date as LocalDate.toString writes it, year-month-day.
        assertEquals(today.minusDays(1).toString(), activity.findViewById<TextView>(R.id.tv_start_date).text.toString())
        assertEquals("", activity.findViewById<TextView>(R.id.tv_end_date).text.toString())
        assertEquals(before, server.received.count { it.path.startsWith("ModuleExecution") })

        pickDate(activity, R.id.ll_start_date, today.minusDays(3))
        pickDate(activity, R.id.ll_end_date, today.minusDays(1))
        activity.findViewById<Button>(R.id.btn_done).performClick()
        idleUntil("the company cards") { crumbs(activity) == listOf("Company") }
        row(activity, R.id.recycler_view, "Zen Foods").performClick()
        chooseLevel(R.id.tv_category)
        idleUntil("the category crumb") { crumbs(activity) == listOf("Company", "Category") }

        // Only the start date changes. Done then reloads the companies for one day and resets the
        // crumbs to Company, dropping Category.
        shadowOf(activity).clickMenuItem(R.id.menu_calendar)
        pickDate(activity, R.id.ll_start_date, today.minusDays(1))
        activity.findViewById<Button>(R.id.btn_done).performClick()
        // Zen Foods' one-day booked value, 2574, tells the new range apart from the three-day
        // 13572.
        idleUntil("the companies of one day") { cards(activity, R.id.recycler_view).any { it.startsWith("Zen Foods | 2574 |") } }
        assertEquals(listOf("Company"), crumbs(activity))
    }

    @Test
    fun theSalesTaxChosenOverAnEmptyReportHoldsForTheNextCards() {
        val activity = company()
        shadowOf(activity).clickMenuItem(R.id.menu_calendar)
        pickDate(activity, R.id.ll_start_date, today.minusDays(100))
        pickDate(activity, R.id.ll_end_date, today.minusDays(90))
        activity.findViewById<Button>(R.id.btn_done).performClick()
        // An empty report still gets the Company crumb, which marks the load as done.
        idleUntil("the empty report") { crumbs(activity) == listOf("Company") }
        // Exclusive is chosen while no cards are shown.
        shadowOf(activity).clickMenuItem(R.id.sub_item_exclusive)

        // The end moves first, because a start of three days back against the old end of 90 days
        // back would break the start-before-end rule. Against the old start, each pick is valid on
        // its own.
        pickDate(activity, R.id.ll_end_date, today.minusDays(1))
        pickDate(activity, R.id.ll_start_date, today.minusDays(3))
        activity.findViewById<Button>(R.id.btn_done).performClick()
        // The cards come back without tax, so the choice made over the empty report held.
        idleUntil("the values without tax") { "Zen Foods | 11600 | 11400 | 98.28% | 5" in cards(activity, R.id.recycler_view) }
        // Leaves the setting on inclusive again.
        shadowOf(activity).clickMenuItem(R.id.sub_item_inclusive)
    }

    @Test
    fun aRefreshLeavesTheNextSelectionItsCrumbAndAnEmptyDaySaysSo() {
        val activity = company()
        companies(activity)
        row(activity, R.id.recycler_view, "Zen Foods").performClick()
        chooseLevel(R.id.tv_category)
        expectCards(activity, R.id.recycler_view, listOf("Milk | 9360 | 9360 | 100.00% | 3", "Yogurt | 4212 | 3978 | 94.44% | 2"))
        shadowOf(activity).clickMenuItem(R.id.menu_calendar)
        // Refresh reloads the category level still shown and then closes the date panel.
        activity.findViewById<Button>(R.id.btn_refresh).performClick()
        idleUntil("the refresh") { activity.findViewById<View>(R.id.ll_date_picker_layout).visibility == View.GONE }
        // After the refresh, a long press and a tap still select both categories, and the products
        // get the third crumb and no duplicate.
        row(activity, R.id.recycler_view, "Milk").performLongClick()
        row(activity, R.id.recycler_view, "Yogurt").performClick()
        activity.findViewById<Button>(R.id.btn_done).performClick()
        chooseLevel(R.id.tv_product)
        idleUntil("the products") { cards(activity, R.id.recycler_view).any { it.startsWith("UHT Milk 1L") } }
        assertEquals(listOf("Company", "Category", "Product"), crumbs(activity))

        shadowOf(activity).clickMenuItem(R.id.menu_calendar)
        // This one-day range has no sales, and Done from the product level returns to the company
        // level with one crumb.
        pickDate(activity, R.id.ll_start_date, today.minusDays(4))
        pickDate(activity, R.id.ll_end_date, today.minusDays(4))
        activity.findViewById<Button>(R.id.btn_done).performClick()
        idleUntil("the company crumb") { crumbs(activity) == listOf("Company") }
        // The empty company level shows the message and no cards.
        assertTrue(shows(activity, "No data found"))
        assertEquals(emptyList<String>(), cards(activity, R.id.recycler_view))
    }

    @Test
    fun anExpiredTokenGoesBackToLoginAndAServerErrorIsShown() {
        loginAs(1001, "nsm@1001")
        // Changing the stored employee code after login makes the server reject the request with
        // its own message, which the test expects on screen and in the latest dialog.
        AppPreferences.putString("employeeCode", "1999")
        val activity = Robolectric.buildActivity(ExecutionCompanyAnalysisActivity::class.java).setup().get()
        pickLastThreeDays(activity)
        activity.findViewById<Button>(R.id.btn_done).performClick()
        waitFor("the server's message") { shows(activity, "Employee 1999 not found") }
        assertTrue(texts(ShadowDialog.getLatestDialog().window!!.decorView).contains("Employee 1999 not found"))

        // After the tokens are revoked, the next Done is refused. That sends the user to the login
        // screen, clears the stored token and finishes this screen.
        server.revokeTokens()
        ShadowDialog.getLatestDialog().dismiss()
        activity.findViewById<Button>(R.id.btn_done).performClick()
        var started: Intent? = null
        // Polls until the activity starts another one, and keeps that intent for the checks below.
        idleUntil("the login screen") { shadowOf(activity).nextStartedActivity?.also { started = it } != null }
        assertEquals(LoginActivity::class.java.name, started!!.component!!.className)
        assertEquals("", AppPreferences.getString("token", ""))
        assertTrue(activity.isFinishing)
    }
}
