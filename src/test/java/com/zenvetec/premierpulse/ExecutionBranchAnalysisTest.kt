/*
 * Drives the branch execution analysis screen under Robolectric against the test's server. Most
 * tests open it from the drawer and load the region cards for the last three days. Each then
 * follows one path: down through the level dialog, back by crumbs or the menu, into a card's
 * companies and channels panels, through the company filter, or across changed dates. Checks read
 * cards and crumbs as text through the shared helpers and, where a choice shapes a request, the
 * query the server received. The error test points the session at an unknown employee and then
 * revokes its tokens.
 */
package com.zenvetec.premierpulse

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenvetec.premierpulse.utilities.preferences.AppPreferences
import com.zenvetec.premierpulse.view.LoginActivity
import com.zenvetec.premierpulse.view.execution_analysis.ExecutionBranchAnalysisActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class ExecutionBranchAnalysisTest : ExecutionDrillDownBase() {
    /**
     * Region cards as cards() renders them. The execution is executed over booked: 30186 / 31239 =
     * 96.63% and 18135 / 19305 = 93.94%.
     */
    private val regions = listOf("North East | 31239 | 30186 | 96.63% | 7", "South West | 19305 | 18135 | 93.94% | 2")

    /**
     * Syncs as employee 1001 and starts the screen through the drawer entry, so each test begins
     * from a fresh sync and the menu.
     */
    private fun branchAnalysis() = open(R.string.execution_branch_analysis, ExecutionBranchAnalysisActivity::class.java)

    /** The menu's Region card, the last three days and Done. */
    private fun loadRegions(activity: ExecutionBranchAnalysisActivity) {
        activity.findViewById<View>(R.id.cardView_region).performClick()
        pickDate(activity, R.id.ll_start_date, today.minusDays(3))
        pickDate(activity, R.id.ll_end_date, today.minusDays(1))
        activity.findViewById<Button>(R.id.btn_done).performClick()
        // Switches to tax-inclusive values after the load, which is the form every expected figure
        // here takes.
        shadowOf(activity).clickMenuItem(R.id.sub_item_inclusive)
    }

    @Test
    fun regionsDrillDownToZonesAndCitiesByName() {
        val activity = branchAnalysis()
        loadRegions(activity)
        expectCards(activity, R.id.recycler_view, regions)
        assertEquals(listOf("Region"), crumbs(activity))

        row(activity, R.id.recycler_view, "North East").performClick()
        // Done with no level picked only shows the message and loads nothing.
        dialogView(R.id.btn_dialog_done).performClick()
        waitFor("the level message") { shows(activity, "Please select any option to continue") }
        chooseLevel(R.id.tv_zone)
        // The two zones add up to North East: 21762 + 9477 = 31239 booked, 20943 + 9243 = 30186
        // executed and 5 + 2 = 7 customers.
        expectCards(activity, R.id.recycler_view, listOf("Central Punjab | 21762 | 20943 | 96.24% | 5", "South Punjab | 9477 | 9243 | 97.53% | 2"))
        assertEquals(listOf("Region", "Zone"), crumbs(activity))

        // Both zones checked go on to their cities, the names sent whole.
        row(activity, R.id.recycler_view, "Central Punjab").performLongClick()
        // The long press has started a selection, so this tap adds the zone instead of opening the
        // level dialog, and Done then asks for the level.
        row(activity, R.id.recycler_view, "South Punjab").performClick()
        activity.findViewById<Button>(R.id.btn_done).performClick()
        // The dialog hides Zone, the level already shown, so only deeper levels can be picked.
        assertEquals(View.GONE, dialogView(R.id.tv_zone).visibility)
        chooseLevel(R.id.tv_city)
        expectCards(activity, R.id.recycler_view, listOf("Lahore | 21762 | 20943 | 96.24% | 5", "Multan | 9477 | 9243 | 97.53% | 2"))
        // Both zone names go in one zone parameter, joined by a comma with their spaces kept.
        assertEquals("Central Punjab,South Punjab", server.received.last { it.path.contains("BranchAnalysis/Cities") }.query["zone"])
        assertEquals(listOf("Region", "Zone", "City"), crumbs(activity))

        // The first crumb returns to the region level, drops the Zone and City crumbs and reloads
        // the same region cards.
        activity.findViewById<LinearLayout>(R.id.ll_horizontal_scroll_view).getChildAt(0).performClick()
        expectCards(activity, R.id.recycler_view, regions)
        assertEquals(listOf("Region"), crumbs(activity))

        activity.findViewById<Button>(R.id.btn_goto_menu).performClick()
        // Going to the menu asks for confirmation first, and only the alert's confirm button
        // clears the drill down.
        ShadowDialog.getLatestDialog().findViewById<View>(cn.pedant.SweetAlert.R.id.confirm_button).performClick()
        idleUntil("the menu") { activity.findViewById<View>(R.id.ll_menu).visibility == View.VISIBLE }
        // Back at the menu no crumbs remain and the card list is hidden.
        assertEquals(emptyList<String>(), crumbs(activity))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.recycler_view).visibility)
    }

    @Test
    fun aFailedLoadIsRefreshedAtTheShownLevelThenSeveralRowsGoDeeperAndAnEmptyLevelSaysSo() {
        val activity = branchAnalysis()
        loadRegions(activity)
        expectCards(activity, R.id.recycler_view, regions)
        row(activity, R.id.recycler_view, "North East").performClick()
        dialogView(R.id.tv_zone).performClick()
        // Only the zone request is made while the server is down, so the failure belongs to it and
        // the region cards stay.
        serverDown {
            dialogView(R.id.btn_dialog_done).performClick()
            waitFor("the failure") { texts(ShadowDialog.getLatestDialog().window!!.decorView).contains(activity.getString(R.string.please_try_later)) }
        }
        ShadowDialog.getLatestDialog().dismiss()

        // The refresh reloads the regions still shown, and leaves the next selection its crumb.
        shadowOf(activity).clickMenuItem(R.id.menu_calendar)
        // The date panel closing marks the end of the refresh.
        activity.findViewById<Button>(R.id.btn_refresh).performClick()
        idleUntil("the refresh") { activity.findViewById<View>(R.id.ll_date_picker_layout).visibility == View.GONE }
        expectCards(activity, R.id.recycler_view, regions)
        row(activity, R.id.recycler_view, "North East").performLongClick()
        row(activity, R.id.recycler_view, "South West").performClick()
        activity.findViewById<Button>(R.id.btn_done).performClick()
        chooseLevel(R.id.tv_zone)
        // Three zone cards come back for the two regions selected together.
        idleUntil("the zones of both regions") { cards(activity, R.id.recycler_view).size == 3 }
        assertEquals(listOf("Region", "Zone"), crumbs(activity))

        // A day with no sales: its cities are an empty level.
        shadowOf(activity).clickMenuItem(R.id.menu_calendar)
        pickDate(activity, R.id.ll_start_date, today.minusDays(4))
        pickDate(activity, R.id.ll_end_date, today.minusDays(4))
        // The dates change without Done, so the zone cards stay on screen, and a tap on one opens
        // the level dialog for its cities.
        row(activity, R.id.recycler_view, "Sindh Coastal").performClick()
        chooseLevel(R.id.tv_city)
        idleUntil("the city crumb") { crumbs(activity) == listOf("Region", "Zone", "City") }
        // An empty level still gets its crumb and shows the message with no cards.
        assertTrue(shows(activity, "No data found"))
        assertEquals(emptyList<String>(), cards(activity, R.id.recycler_view))
    }

    @Test
    fun aCardsCompaniesAndChannelsPanelsAndTheCompanyFilter() {
        val activity = branchAnalysis()
        loadRegions(activity)
        expectCards(activity, R.id.recycler_view, regions)
        // The companies link opens the card's own panel, and the four companies sum to the region:
        // 9828 + 4797 + 8892 + 7722 = 31239 booked.
        row(activity, R.id.recycler_view, "North East").findViewById<TextView>(R.id.tv_get_companies).performClick()
        expectCards(activity, R.id.recycler_view_companies, listOf(
            "Pak Beverages | 9828 | 9828 | 100.00% | 2", "Clean Home | 4797 | 4446 | 92.68% | 2",
            "Zen Foods | 8892 | 8658 | 97.37% | 4", "Sunrise Pharma | 7722 | 7254 | 93.94% | 2"))

        // External channels need a company from the filter first.
        val channels = { row(activity, R.id.recycler_view, "North East").findViewById<TextView>(R.id.tv_get_channels).performClick() }
        channels()
        dialogView(R.id.radioBtnExternal).performClick()
        dialogView(R.id.btn_dialog_yes).performClick()
        waitFor("the company message") { shows(activity, "Please select company from filter to proceed") }
        // No channel request without company codes reached the server, so the app checks for a
        // company before it makes any call.
        assertTrue(server.received.none { it.path.contains("BranchAnalysis/Channels") && it.query["companyCodes"].isNullOrEmpty() })

        activity.findViewById<View>(R.id.imv_filter).performClick()
        val popup = ShadowDialog.getLatestDialog().window!!.decorView
        idleUntil("the companies to filter") { texts(popup).containsAll(listOf("Zen Foods", "Pak Beverages", "Clean Home", "Sunrise Pharma")) }
        // Ticks Sunrise Pharma's check box in the popup's list, which is searched from the popup's
        // view and not the activity's.
        row(activity, R.id.filter_recycler_view, "Sunrise Pharma", popup).findViewById<CheckBox>(R.id.checkBox).performClick()
        popup.findViewById<View>(R.id.btn_filter_done).performClick()
        // The regions reload with only Sunrise Pharma's sales, so North East now equals that
        // company's card, 7722 | 7254 | 93.94% | 2. The server's order puts South West first.
        expectCards(activity, R.id.recycler_view, listOf("South West | 7605 | 7137 | 93.85% | 1", "North East | 7722 | 7254 | 93.94% | 2"))
        // The region request carries the ticked company's code, 4 for Sunrise Pharma.
        assertEquals("4", server.received.last { it.path.contains("BranchAnalysis/Regions") }.query["companyCodes"])

        // The External choice made earlier is kept, so this tap loads the channels with no dialog
        // step.
        channels()
        expectCards(activity, R.id.recycler_view_channels, listOf("Pharma | 4680 | 4212 | 90.00% | 1"))
        assertEquals("External", server.received.last { it.path.contains("BranchAnalysis/Channels") }.query["employeeType"])
    }

    @Test
    fun aCardsCompaniesOnDaysWithoutSalesLeaveTheCompaniesPanelEmpty() {
        val activity = branchAnalysis()
        loadRegions(activity)
        expectCards(activity, R.id.recycler_view, regions)
        val companies = { row(activity, R.id.recycler_view, "North East").findViewById<TextView>(R.id.tv_get_companies).performClick() }
        companies()
        // The four companies of the last three days show first, so the empty panel later marks a
        // change and not a load that never ran.
        idleUntil("the companies") { cards(activity, R.id.recycler_view_companies).size == 4 }

        shadowOf(activity).clickMenuItem(R.id.menu_calendar)
        // This range has no sales. The dates change without Done, and the companies link alone
        // reloads the panel.
        pickDate(activity, R.id.ll_start_date, today.minusDays(100))
        pickDate(activity, R.id.ll_end_date, today.minusDays(90))
        companies()
        val panel = activity.findViewById<RecyclerView>(R.id.recycler_view_companies)
        // The adapter and the laid-out rows are checked directly, since cards() also returns an
        // empty list while the two counts differ.
        idleUntil("the empty companies panel") { panel.adapter!!.itemCount == 0 && panel.childCount == 0 }
        // An empty answer is not reported as a failure, because the latest dialog has no try-later
        // text.
        assertFalse(texts(ShadowDialog.getLatestDialog().window!!.decorView).contains(activity.getString(R.string.please_try_later)))
    }

    @Test
    fun anExpiredTokenGoesBackToLoginAndAServerErrorIsShown() {
        loginAs(1001, "nsm@1001")
        // Replacing the stored employee code after login makes requests go out for 1999, which the
        // server rejects with its own message.
        AppPreferences.putString("employeeCode", "1999")
        val activity = Robolectric.buildActivity(ExecutionBranchAnalysisActivity::class.java).setup().get()
        loadRegions(activity)
        waitFor("the server's message") { shows(activity, "Employee 1999 not found") }
        // The server's message shows both on screen and inside the latest dialog.
        assertTrue(texts(ShadowDialog.getLatestDialog().window!!.decorView).contains("Employee 1999 not found"))

        // From here on, any request with the old token is refused.
        server.revokeTokens()
        ShadowDialog.getLatestDialog().dismiss()
        // The Zone card and Done send a new request, which meets the revoked token.
        activity.findViewById<View>(R.id.cardView_zone).performClick()
        activity.findViewById<Button>(R.id.btn_done).performClick()
        var started: Intent? = null
        // Polls until the activity starts another one, and keeps that intent for the checks below.
        idleUntil("the login screen") { shadowOf(activity).nextStartedActivity?.also { started = it } != null }
        assertEquals(LoginActivity::class.java.name, started!!.component!!.className)
        // The stored token is cleared to empty and the analysis screen finishes.
        assertEquals("", AppPreferences.getString("token", ""))
        assertTrue(activity.isFinishing)
    }
}
