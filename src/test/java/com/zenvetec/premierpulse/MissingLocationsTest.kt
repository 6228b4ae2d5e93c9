/*
 * Checks the Missing Locations screen for 1001. The branch summary must match what server.world
 * holds about customers without a location, and a branch opens its customer list. A customer row
 * expands and dials, and the menu filters narrow the list by type or channel. located changes
 * customers' coordinates on the server for the test body and restores them in finally, so later
 * tests see the data unchanged even when an assertion fails. filter drives the spinner dialog
 * behind a menu item.
 */
package com.zenvetec.premierpulse

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.zenvetec.premierpulse.view.navigation.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import stubs.server.Customer

/** A tall screen, so every row of a list is laid out. */
@Config(qualifiers = "h1600dp")
class MissingLocationsTest : AppTest() {

    private fun open(): MainActivity {
        loginAs(1001, "nsm@1001")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        tapDrawer(main, "Missing Locations")
        return main
    }

    /**
     * Only laid-out children count; a list that is not in the view tree yet gives an empty list
     * instead of throwing.
     */
    private fun rows(main: MainActivity, list: Int) = main.findViewById<RecyclerView?>(list)
        ?.let { rv -> (0 until rv.childCount).map { rv.getChildAt(it) } }.orEmpty()

    /** Runs [block] while the customers stand at [lat],[lng] on the server (0,0: no location), then puts them back. */
    private fun located(customers: List<Customer>, lat: Double, lng: Double, block: () -> Unit) {
        // Saved pairs are zipped back in the same order: a customer at (a, b) is set to (lat, lng)
        // for block and gets (a, b) back afterwards.
        val saved = customers.map { it.latitude to it.longitude }
        try {
            customers.forEach { it.latitude = lat; it.longitude = lng }
            block()
        } finally {
            customers.zip(saved).forEach { (c, s) -> c.latitude = s.first; c.longitude = s.second }
        }
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun filter(main: MainActivity, menuItem: Int, choice: String) {
        shadowOf(main).clickMenuItem(menuItem)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val spinner = dialog.findViewById<Spinner>(R.id.spinner)!!
        // Picks the adapter position whose item equals choice; first throws when none matches,
        // failing at once.
        spinner.setSelection((0 until spinner.count).first { spinner.getItemAtPosition(it) == choice })
        // The selection must have taken effect before Done is clicked.
        idleUntil("the choice") { spinner.selectedItem == choice }
        dialog.findViewById<Button>(R.id.btn_dialog_done)!!.performClick()
    }

    @Test
    fun aBranchListsItsCustomersWithoutLocationFilteredByTypeOrChannel() = located(listOf(server.world.customer(5004)), 0.0, 0.0) {
        val main = open()
        // Expected summary from the same data, branch name to unlocated count; a branch with three
        // such customers must show "3".
        val pending = server.world.customersOf(1001).filter { !it.located }.groupBy { server.world.branchOf(it).name }
        idleUntil("the branches") { rows(main, R.id.rv_missing_loc_summary).size == pending.size }
        assertEquals(pending.mapValues { it.value.size.toString() },
            rows(main, R.id.rv_missing_loc_summary).associate { it.text(R.id.branch_name) to it.text(R.id.tv_pending_customer_count) })

        // Opens one branch, whose list must match the server's customers in the same order, names
        // taken from each row's first text.
        rows(main, R.id.rv_missing_loc_summary).first { it.text(R.id.branch_name) == "Lahore Main" }.performClick()
        val lahore = pending.getValue("Lahore Main").map { it.name }
        idleUntil("the customers") { rows(main, R.id.rv_missing_loc).map { texts(it)[0] } == lahore }
        val pharmacy = rows(main, R.id.rv_missing_loc).first { texts(it)[0] == "Model Pharmacy" }
        // Show more adds the expanded lines to the row's texts, which the assertion lists in full.
        pharmacy.findViewById<View>(R.id.tv_show_more).performClick()
        assertEquals(listOf("Model Pharmacy", "8 Link Road, Model Town, Lahore", "Show more", "Link Road", "Medical Store", "Pharma",
            "CNIC: 35202-7654321-3"), texts(pharmacy))
        // The call icon starts ACTION_DIAL with a tel: URI, not a direct call.
        pharmacy.findViewById<ImageView>(R.id.imv_call).performClick()
        val dial = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:03211239876", dial.dataString)

        filter(main, R.id.menu_customer_type, "Medical Store")
        // The type filter leaves one customer, and menu_all brings back the whole branch list.
        idleUntil("the type filter") { rows(main, R.id.rv_missing_loc).map { texts(it)[0] } == listOf("Model Pharmacy") }
        shadowOf(main).clickMenuItem(R.id.menu_all)
        idleUntil("all customers") { rows(main, R.id.rv_missing_loc).map { texts(it)[0] } == lahore }
        filter(main, R.id.menu_customer_channel, "General Trade")
        idleUntil("the channel filter") {
            // The channel filter removes exactly the one medical store.
            rows(main, R.id.rv_missing_loc).map { texts(it)[0] } == lahore - "Model Pharmacy"
        }
    }

    @Test
    fun whenEveryShopHasALocationThereIsNoDataAvailable() =
        located(server.world.customersOf(1001).filter { !it.located }, 31.5, 74.3) {
            val main = open()
            waitFor("the message") { shows(main, "No Data Available") }
            assertEquals(0, rows(main, R.id.rv_missing_loc_summary).size)
        }
}
