/*
 * Exercises the customer-wise booking analysis screen, reached either through the team hierarchy
 * and an employee card's dialog or directly through openDetail. customers flattens each row of
 * rv_customer_wise into five texts and a Yes or No taken from the shop-status view, so whole rows
 * can be compared as lists. The tests cover the R3 and R4 request paths, the productive filters,
 * sharing, sorting, dialing, the paging of one customer's company items as that list scrolls, the
 * retry of a failed page, and the server's refusals. The two paging tests use a small screen
 * qualifier, so the items list has to scroll to reach its later rows.
 */
package com.zenvetec.premierpulse

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zenvetec.premierpulse.view.AnalysisFragmentBaseActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

class CustomerWiseTest : BookingAnalysisBase() {

    /** Each customer row as code, name, value, companies, items and shop status. */
    private fun customers(a: Activity) = rows(a, R.id.rv_customer_wise).map {
        // The sixth field is Yes only when ll_shop_status_yes is VISIBLE. Both INVISIBLE and GONE
        // count as No.
        listOf(R.id.tv_customer_code, R.id.tv_customer_name, R.id.tv_total_value, R.id.tv_companies, R.id.tv_items).map { id -> it.text(id) } +
            (if (it.findViewById<View>(R.id.ll_shop_status_yes).visibility == View.VISIBLE) "Yes" else "No")
    }

    /**
     * Index 1 of each flattened row is the customer name.
     */
    private fun customerNames(a: Activity) = customers(a).map { it[1] }

    /** Opens Usman Tariq's (1006) customers of the last 8 days and taps the first: the screen, its customers, the items list. */
    private fun firstCustomersItems(): Triple<Activity, RecyclerView, RecyclerView> {
        loginAs(1001, "nsm@1001")
        // The range starts 8 days before today and ends today; both dates reappear in the R4 path
        // checked below.
        val a = openDetail(1006, "customer_wise", today.minusDays(8), today)
        val list = a.findViewById<RecyclerView>(R.id.rv_customer_wise)
        // The condition waits for laid-out children as well as an adapter count of 3, so
        // getChildAt(0) exists when it is tapped.
        waitFor("the customers") { list.childCount > 0 && list.adapter!!.itemCount == 3 }
        // Tapping the first customer, code 5001 in the R4 path, loads its company items into
        // rv_customer_wise_param, which is returned as the third value.
        list.getChildAt(0).performClick()
        return Triple(a, list, a.findViewById(R.id.rv_customer_wise_param))
    }

    @Test
    fun aLeafEmployeesCardOpensTheirCustomersWithTheJourney() {
        // Each tap on a member replaces the list with that member's subordinates, going two levels
        // down to the employee code 1006.
        val team = openTeam()
        row(team, R.id.hierarchy_recycler_view, "Sana Malik").performClick()
        waitFor("Sana's team") { names(team) == listOf("Bilal Ahmed", "Hina Raza") }
        row(team, R.id.hierarchy_recycler_view, "Bilal Ahmed").performClick()
        waitFor("Bilal's team") { names(team) == listOf("Ayesha Noor", "Usman Tariq") }
        report(team, today, today, "Usman Tariq")
        waitFor("Usman's card") { cardNames(team) == listOf("Usman Tariq") }
        row(team, R.id.analysis_recycler_view, "Usman Tariq").performClick()
        // The latest dialog is the one the card tap opened. Its customer-wise entry starts an
        // activity that Robolectric only records, so the recorded intent is replayed into a
        // freshly built AnalysisFragmentBaseActivity.
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_customer_wise).performClick()
        val a = Robolectric.buildActivity(AnalysisFragmentBaseActivity::class.java, shadowOf(team).nextStartedActivity).setup().get()

        waitFor("the customers") { customers(a).size == 3 }
        // The R3 path carries the employee code and the same date as both the start and the end of
        // the range.
        assertEquals("ModuleBookingAnalysis/Team/R3CustomerAnalysis/1006/$today/$today", lastRequest("R3").path)
        // The third customer has zeros everywhere and a hidden Yes view, which makes it the only
        // non-productive row.
        assertEquals(listOf(
            listOf("5001", "Al Noor Store", "9009", "3", "4", "Yes"),
            listOf("5002", "City Mart", "4680", "2", "2", "Yes"),
            listOf("5003", "Fresh Corner", "0", "0", "0", "No")
        ), customers(a))
        // These are the journey's start, end and time spent, read from the activity rather than
        // from a row.
        assertEquals(listOf("10:05 AM", "11:10 AM", "01:05"),
            listOf(R.id.tv_start_time, R.id.tv_end_time, R.id.tv_time_spent).map { a.findViewById<TextView>(it).text.toString() })
    }

    @Test
    fun customersFilterSortShareAndDial() {
        loginAs(1001, "nsm@1001")
        val a = openDetail(1006, "customer_wise", today, today)
        waitFor("the customers") { customers(a).size == 3 }

        // The two filters split the three customers between them: two under productive and the
        // remaining one under non-productive.
        a.findViewById<RadioButton>(R.id.rb_productive).performClick()
        waitFor("the productive customers") { customerNames(a) == listOf("Al Noor Store", "City Mart") }
        a.findViewById<RadioButton>(R.id.rb_non_productive).performClick()
        waitFor("the others") { customerNames(a) == listOf("Fresh Corner") }
        a.findViewById<View>(R.id.imv_share).performClick()
        // Sharing while filtered covers only the one row shown. An empty phone still writes its
        // label, followed by the trailing line breaks.
        assertEquals("Customer Name: Fresh Corner\nAddress: 3 Gulberg III, Lahore\nTotal Value: 0\nCompanies: 0\nItems: 0\nPhone No: \n\n\n", shared(a))
        // With no phone, that row's call icon is GONE.
        assertEquals(View.GONE, rows(a, R.id.rv_customer_wise)[0].findViewById<View>(R.id.imv_call).visibility)

        a.findViewById<RadioButton>(R.id.rb_all).performClick()
        waitFor("all customers") { customers(a).size == 3 }
        // sort_by opens the sort choice, and sortBy then picks an option and its direction.
        // Ascending by value gives 0, 4680, 9009.
        a.findViewById<View>(R.id.sort_by).performClick()
        sortBy("By Total Value", descending = false)
        waitFor("by value, ascending") { customerNames(a) == listOf("Fresh Corner", "City Mart", "Al Noor Store") }
        a.findViewById<View>(R.id.sort_by).performClick()
        sortBy("By Name", descending = false)
        waitFor("by name") { customerNames(a) == listOf("Al Noor Store", "City Mart", "Fresh Corner") }

        val alNoor = row(a, R.id.rv_customer_wise, "Al Noor Store")
        alNoor.findViewById<View>(R.id.imv_address).performClick()
        // After the address icon is tapped, ll_address holds the label and the customer's address
        // as separate texts.
        assertEquals(listOf("Address: ", "12 MM Alam Road, Lahore"), texts(alNoor.findViewById<View>(R.id.ll_address)))
        alNoor.findViewById<View>(R.id.imv_call).performClick()
        val dial = shadowOf(a).nextStartedActivity
        // The call icon dials with ACTION_DIAL and a tel URI; it does not call directly.
        assertEquals(Intent.ACTION_DIAL to "tel:03001234567", dial.action to dial.dataString)
    }

    @Test
    @Config(qualifiers = "w360dp-h240dp")
    fun aCustomersCompanyWiseItemsArePagedAsTheListScrolls() {
        val (a, list, items) = firstCustomersItems()
        val slideUp = a.findViewById<View>(R.id.btn_slide_up)
        // The slide-up button appears once the first page is in the list.
        waitFor("the first page") { items.childCount > 0 && slideUp.visibility == View.VISIBLE }
        // The path is employee 1006, customer 5001, the date range, and two trailing segments. The
        // last of these is 1 here and 2 once the next page has been asked for.
        assertEquals("ModuleBookingAnalysis/Team/R4CustomerCompanyItemsAnalysis/1006/5001/${today.minusDays(8)}/$today/10/1",
            lastRequest("R4").path)

        // Every company row shown while scrolling down to the end, by its names.
        val shown = mutableSetOf<List<String>>()
        // Each pass scrolls 40 pixels and records the letter-bearing texts of every visible row,
        // which drops the figures so rows compare by names alone. The loop stops when the list
        // cannot scroll further and the last item has been seen.
        waitFor("the second page at the end") {
            items.scrollBy(0, 40)
            (0 until items.childCount).forEach { shown.add(texts(items.getChildAt(it)).filter { t -> t.any(Char::isLetter) }) }
            !items.canScrollVertically(1) && shown.any { "Vitamin C 1000mg" in it }
        }
        // One company heads two rows. The second of them, holding its one remaining item, is the
        // single row the second page adds.
        assertEquals(setOf(
            listOf("Zen Foods", "UHT Milk 1L", "Yogurt 500g"),
            listOf("Pak Beverages", "Mango Juice 1L", "Orange Juice 1L", "Mineral Water 1.5L"),
            listOf("Clean Home", "Dish Wash 500ml", "Detergent 1kg", "Floor Cleaner 1L"),
            listOf("Sunrise Pharma", "Paracetamol 500mg", "Cough Syrup 120ml"),
            listOf("Sunrise Pharma", "Vitamin C 1000mg")
        ), shown)
        assertTrue(lastRequest("R4").path.endsWith("/10/2"))
        // At the bottom of the list, the slide-up button hides.
        waitFor("the slide-up button to hide") { slideUp.visibility != View.VISIBLE }

        items.scrollBy(0, -20)
        // Scrolling back 20 pixels brings the button back.
        waitFor("the slide-up button") { slideUp.visibility == View.VISIBLE }
        slideUp.performClick()
        waitFor("the top") { (items.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition() == 0 }
        // The company figure 6084 is the sum of its two items' last figures, 4680 + 1404.
        assertEquals(listOf("Zen Foods", "6084", "UHT Milk 1L", "20", "4680", "Yogurt 500g", "12", "1404"), texts(items.getChildAt(0)))

        // Counts the R3 requests before going back, so that exactly one new request can be
        // expected.
        val asked = server.received.count { it.path.contains("R3CustomerAnalysis") }
        a.findViewById<View>(R.id.imv_back).performClick()
        waitFor("the customers asked again") {
            // Going back shows the customer list again, hides the items, and asks R3 once more.
            list.visibility == View.VISIBLE && items.visibility == View.GONE && server.received.count { it.path.contains("R3CustomerAnalysis") } == asked + 1
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h240dp")
    fun aPageThatFailedIsAskedAgainAndAddedBelowTheRowsShown() {
        val (a, _, items) = firstCustomersItems()
        // Recording starts before the first page arrives, so that page's insertion is included in
        // the pairs compared below.
        val inserted = insertions(a, R.id.rv_customer_wise_param)
        waitFor("the first page") { items.childCount > 0 }

        // Each pass scrolls until a dialog shows the please_try_later string, which shows that the
        // second page failed while serverDown was in force.
        serverDown {
            waitFor("the second page to fail") {
                items.scrollBy(0, 40)
                ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.content_text)?.text.toString() ==
                    a.getString(R.string.please_try_later)
            }
        }
        // Moving up and back down again triggers the page request once more after the server is
        // back. The loop stops at 5 rows: the first page's 4 plus 1.
        waitFor("the second page") {
            items.scrollBy(0, -40)
            items.scrollBy(0, 40)
            items.adapter!!.itemCount == 5
        }
        // The first page inserts 4 rows at position 0. The retried page inserts 1 at position 4,
        // so it is appended below the rows already shown instead of replacing them.
        assertEquals(listOf(0 to 4, 4 to 1), inserted)
        // The retry asks for page 2 again rather than moving on to 3.
        assertTrue(lastRequest("R4").path.endsWith("/10/2"))
    }

    /**
     * Runs the base's refusal check for the customer_wise detail.
     */
    @Test
    fun theServersRefusalsReachTheUser() = refusalsReachTheUser("customer_wise")
}
