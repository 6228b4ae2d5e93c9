/*
 * Tests the company-wise booking analysis screen. It is opened either by drilling the team
 * hierarchy and tapping a card's business partner entry, or directly through openDetail's intent.
 * Company rows come from the stub server's R5 request, and a tapped company's customers and items
 * come from the R6 request. asked counts the received requests whose path contains a given part,
 * so the tests compare counts taken before and after an action to prove exactly which requests
 * were made.
 */
package com.zenvetec.premierpulse

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenvetec.premierpulse.view.AnalysisFragmentBaseActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class BusinessPartnerTest : BookingAnalysisBase() {

    /** Each company row as name, code, value, productivity, unique customers, productive items and items. */
    private fun companies(a: Activity) = rows(a, R.id.rv_business_wise).map {
        // The order of these ids sets the column order used by the expected lists.
        listOf(R.id.tv_business_partner_name, R.id.tv_company_code, R.id.tv_business_total_value, R.id.tv_business_productivity,
            R.id.tv_business_unique_customers, R.id.tv_productive_items, R.id.tv_item_count).map { id -> it.text(id) }
    }

    private fun companyNames(a: Activity) = companies(a).map { it[0] }

    /**
     * contains, not startsWith, so a caller can name just the report segment of the path.
     */
    private fun asked(path: String) = server.received.count { it.path.contains(path) }

    @Test
    fun aLeafEmployeesCardOpensTheirBookingsByCompany() {
        // The default top level is Kamran Akhtar and Sana Malik. The test drills Sana, then Bilal,
        // and reports on Usman for the two days before today through today.
        val team = openTeam()
        row(team, R.id.hierarchy_recycler_view, "Sana Malik").performClick()
        waitFor("Sana's team") { names(team) == listOf("Bilal Ahmed", "Hina Raza") }
        row(team, R.id.hierarchy_recycler_view, "Bilal Ahmed").performClick()
        waitFor("Bilal's team") { names(team) == listOf("Ayesha Noor", "Usman Tariq") }
        report(team, today.minusDays(2), today, "Usman Tariq")
        waitFor("Usman's card") { cardNames(team) == listOf("Usman Tariq") }
        row(team, R.id.analysis_recycler_view, "Usman Tariq").performClick()
        // The card's dialog entry starts the detail activity, and nextStartedActivity hands over
        // that intent unchanged.
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_business_partner).performClick()
        val a = Robolectric.buildActivity(AnalysisFragmentBaseActivity::class.java, shadowOf(team).nextStartedActivity).setup().get()

        waitFor("the companies") { companies(a).size == 4 }
        // The path carries Usman's code 1006 and the picked range, so the card passed both through
        // to the detail screen.
        assertEquals("ModuleBookingAnalysis/Team/R5CompanyAnalysis/1006/${today.minusDays(2)}/$today", lastRequest("R5").path)
        // Each productivity equals that row's unique customers divided by three, to two places:
        // for example, 2 of 3 gives 66.67%.
        assertEquals(listOf(
            listOf("Zen Foods", "Code: 1", "11349", "100.00%", "3", "3", "3"),
            listOf("Pak Beverages", "Code: 2", "9828", "66.67%", "2", "3", "3"),
            listOf("Clean Home", "Code: 3", "5616", "33.33%", "1", "3", "3"),
            listOf("Sunrise Pharma", "Code: 4", "1872", "33.33%", "1", "2", "3")
        ), companies(a))
        assertEquals("Rows Count = 4", a.findViewById<TextView>(R.id.tv_business_partner_list_count).text.toString())
    }

    @Test
    fun companiesSortAndOpenTheirCustomersItems() {
        loginAs(1001, "nsm@1001")
        val a = openDetail(1006, "business_partner_wise", today.minusDays(2), today)
        waitFor("the companies") { companies(a).size == 4 }
        a.findViewById<View>(R.id.sort_by).performClick()
        sortBy("By Total Value", descending = false)
        // Ascending by value is the exact reverse of the value-descending order in which the
        // companies first arrive.
        waitFor("by value, ascending") { companyNames(a) == listOf("Sunrise Pharma", "Clean Home", "Pak Beverages", "Zen Foods") }
        a.findViewById<View>(R.id.sort_by).performClick()
        sortBy("By Name", descending = true)
        waitFor("by name, descending") { companyNames(a) == listOf("Zen Foods", "Sunrise Pharma", "Pak Beverages", "Clean Home") }

        // R6 requests are counted before the tap, so the check after scrolling sees exactly one
        // new request.
        val pages = asked("R6CompanyCustomerItemsAnalysis")
        row(a, R.id.rv_business_wise, "Pak Beverages").performClick()
        // The observer is attached before the main looper is idled, so it catches the first
        // notification; one insertion of two rows at 0 shows the page landed in a single notify.
        val inserted = insertions(a, R.id.rv_business_wise_param)
        waitFor("Pak Beverages' customers") { rows(a, R.id.rv_business_wise_param).size == 2 }
        assertEquals(listOf(0 to 2), inserted)
        assertEquals("ModuleBookingAnalysis/Team/R6CompanyCustomerItemsAnalysis/1006/2/${today.minusDays(2)}/$today/10/1", lastRequest("R6").path)
        // Each customer row holds the name and total, then each item's name, quantity and value.
        // Al Noor's total is 3510 + 1755 + 2808 = 8073.
        assertEquals(listOf(
            listOf("Al Noor Store", "8073", "Mango Juice 1L", "20", "3510", "Orange Juice 1L", "10", "1755", "Mineral Water 1.5L", "24", "2808"),
            listOf("City Mart", "1755", "Orange Juice 1L", "10", "1755")
        ), rows(a, R.id.rv_business_wise_param).map { texts(it) })
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.btn_slide_up).visibility)
        // The one page is the last: scrolling asks for no more.
        a.findViewById<RecyclerView>(R.id.rv_business_wise_param).scrollBy(0, 100)
        // A condition that is already true runs exactly one round: the looper idles, then the
        // clock moves 300 ms.
        waitFor("a settled list") { true }
        assertEquals(pages + 1, asked("R6CompanyCustomerItemsAnalysis"))

        val before = asked("R5CompanyAnalysis")
        a.findViewById<View>(R.id.imv_back).performClick()
        // The back arrow returns to the company list, and the list is asked for again from the
        // server.
        waitFor("the companies asked again") { asked("R5CompanyAnalysis") == before + 1 && companies(a).size == 4 }

        // The company filter "2,3" keeps only those codes, still ordered by value, highest first.
        val chosen = openDetail(1006, "business_partner_wise", today.minusDays(2), today, "2,3")
        waitFor("the chosen companies") { companyNames(chosen) == listOf("Pak Beverages", "Clean Home") }
    }

    @Test
    fun theServersRefusalsReachTheUser() = refusalsReachTheUser("business_partner_wise")
}
