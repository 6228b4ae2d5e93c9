/*
 * Runs the Complaints screen of MainActivity against the test server's complaints and actions.
 * Each test logs in, opens the screen from the drawer, and waits until the date rows match what
 * the server still has open. The helpers read views by id: dates lists the top-level rows, shown
 * turns them into date and count pairs, complaint expands one date and finds a customer's item,
 * and submit fills and sends the action panel. One test follows a complaint through its details,
 * its call and map intents, and an action that removes it from the list. The other shows that an
 * empty action is stopped on the device, while a blank one reaches the server and is refused
 * there.
 */
package com.zenvetec.premierpulse

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.zenvetec.premierpulse.view.navigation.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class ComplaintsTest : AppTest() {

    /**
     * Logs in before building MainActivity, so the screen opens under that user's session. It then
     * taps the Complaints entry and does not wait for the rows, so callers still have to wait for
     * them.
     */
    private fun open(): MainActivity {
        loginAs(1001, "nsm@1001")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        tapDrawer(main, "Complaints")
        return main
    }

    /**
     * Every direct child of ll_main_container is one date row, in screen order. The result is
     * empty while nothing has loaded.
     */
    private fun dates(main: MainActivity) = main.findViewById<LinearLayout>(R.id.ll_main_container)
        .let { ll -> (0 until ll.childCount).map { ll.getChildAt(it) } }

    /**
     * findViewById gives a platform type here, so an id missing under this view throws a
     * NullPointerException when .text is read.
     */
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Date to count of the complaints still open, newest first, as the server holds them. */
    private fun byDate() = server.world.complaints.filter { c -> server.world.actions.none { it.complaint == c.number } }
        .groupBy { it.date }.toSortedMap(compareByDescending { it }).mapValues { it.value.size.toString() }

    /**
     * Pairs each row's date text with its count text in view order. Comparing the result with
     * byDate().toList() therefore checks the order as well as the counts, which are strings on
     * both sides.
     */
    private fun shown(main: MainActivity) = dates(main).map { it.text(R.id.tv_complaint_date) to it.text(R.id.tv_no_of_complaints) }

    /** Expands the date row holding [customer]'s complaint and returns that complaint's view. */
    private fun complaint(main: MainActivity, date: String, customer: String): View {
        // first throws NoSuchElementException if no row shows that date, so the rows must already
        // be loaded.
        val row = dates(main).first { it.text(R.id.tv_complaint_date) == date }
        // The click has to come before the lookup below, because the complaints are read from the
        // row's ll_sub_container only once the row is expanded.
        row.performClick()
        val sub = row.findViewById<LinearLayout>(R.id.ll_sub_container)
        // If one customer has two complaints under the same date, the first one wins.
        return (0 until sub.childCount).map { sub.getChildAt(it) }.first { it.text(R.id.tv_complaint_customer_name) == customer }
    }

    /**
     * Taps the item's own action button before typing, because the text field and submit button
     * belong to the activity's submit panel (ll_submit_complaint) rather than to the item.
     */
    private fun submit(main: MainActivity, item: View, text: String) {
        item.findViewById<Button>(R.id.btn_action).performClick()
        main.findViewById<EditText>(R.id.ed_complaint_action_text).setText(text)
        main.findViewById<Button>(R.id.btn_submit).performClick()
    }

    @Test
    fun complaintsAreGroupedByDateAndAnActionResolvesOne() {
        val main = open()
        // The isNotEmpty check stops an unloaded screen from matching a server that has no open
        // complaints.
        idleUntil("the dates") { shown(main).isNotEmpty() && shown(main) == byDate().toList() }
        // The date is read from the server's copy of complaint 702, so the test follows whatever
        // date the data gives it.
        val date = server.world.complaints.first { it.number == 702L }.date
        val item = complaint(main, date, "Model Pharmacy")
        assertEquals(listOf("Model Pharmacy", "Employee: Ayesha Noor", "Address: 8 Link Road, Model Town, Lahore",
            "Comment: Two syrup bottles leaking", "Action"), texts(item))

        // nextStartedActivity pops the most recent intent that Robolectric recorded for the
        // activity, so each check reads the intent that the tap just before it produced.
        item.findViewById<ImageView>(R.id.imv_call).performClick()
        assertEquals("tel:03211239876", shadowOf(main).nextStartedActivity.dataString)
        item.findViewById<ImageView>(R.id.imv_location).performClick()
        val map = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, map.action)
        // The same latitude,longitude pair appears twice: once as the geo point and once as the
        // query, with the label in parentheses.
        assertEquals("geo:31.4805,74.3239?q=31.4805,74.3239(User Location)", map.dataString)

        submit(main, item, "Leaking bottles replaced")
        // Both parts are needed: the server must have stored an action for 702, and the screen
        // must match a byDate recomputed without 702, which shows that the list has reloaded.
        idleUntil("the reload") { server.world.actions.any { it.complaint == 702L } && shown(main) == byDate().toList() }
        // If 702 has more than one action, the newest one is the one checked.
        val action = server.world.actions.last { it.complaint == 702L }
        assertEquals(1001L, action.employee)
        assertEquals("Leaking bottles replaced", action.comments)
        assertEquals("Your action has been submitted", ShadowToast.getTextOfLatestToast())
        assertEquals(View.GONE, main.findViewById<View>(R.id.ll_submit_complaint).visibility)
    }

    @Test
    fun anEmptyActionIsRefusedAndABlankOneGetsTheServersMessage() {
        val main = open()
        idleUntil("the dates") { shown(main).isNotEmpty() }
        // This is the first complaint the server still holds open. Its customer's name comes from
        // world.customer, so the test does not depend on any fixed complaint.
        val first = server.world.complaints.first { c -> server.world.actions.none { it.complaint == c.number } }
        val item = complaint(main, first.date, server.world.customer(first.customer).name)
        // The request count taken here shows that the empty submit sends nothing.
        val before = server.received.size

        submit(main, item, "")
        // An empty text is refused locally: a toast appears, the panel stays open, and the request
        // count does not change.
        assertEquals("Empty action cannot be submitted, Please enter text to submit...", ShadowToast.getTextOfLatestToast())
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.ll_submit_complaint).visibility)
        assertEquals(before, server.received.size)

        // Three spaces are not empty, so they get past the local check. The server then answers
        // with its own message and stores no action.
        main.findViewById<EditText>(R.id.ed_complaint_action_text).setText("   ")
        main.findViewById<Button>(R.id.btn_submit).performClick()
        waitFor("the server's message") { shows(main, "Action comments are required") }
        assertTrue(server.world.actions.none { it.complaint == first.number })
    }
}
