/*
 * Runs the leaf-level execution analyses under Robolectric against the test's server: the
 * customer-wise, business-partner-wise and item-wise lists of one analysis screen. Each opens
 * through a leaf card's option dialog on the team screen, or directly from an intent with the same
 * extras. Tests walk from a list to the next by tapping a row, sort each level, and answer the
 * item hierarchy's level dialog. They check the rows as bar-joined values, the path or query the
 * server got, and that each level's totals add up to the row it came from. The error test covers
 * an unknown employee and revoked tokens.
 */
package com.zenvetec.premierpulse

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.zenvetec.premierpulse.view.AnalysisFragmentBaseActivity
import com.zenvetec.premierpulse.view.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.LocalDate

/** A leaf employee's customer-, business-partner- and item-wise execution analyses. */
class ExecutionLeafAnalysisTest : ExecutionAnalysisTestBase() {

    /**
     * Interpolated into expected paths, LocalDate renders as year-month-day, the same form the
     * intent extras carry.
     */
    private val from = today.minusDays(8)

    /** The rows of the fragment's list, each as its values without their labels. */
    private fun lines(a: AnalysisFragmentBaseActivity) =
        rows(a.window.decorView, R.id.recycler_view).map { r -> r.filter { !it.endsWith(": ") }.joinToString(" | ") { it.trim() } }

    private fun expectLines(a: AnalysisFragmentBaseActivity, expected: List<String>) {
        // The wait may time out without failing, and the assert after it then reports the expected
        // and actual rows.
        runCatching { waitFor("the rows $expected") { lines(a) == expected } }
        assertEquals(expected, lines(a))
    }

    /**
     * Finds the first screen text starting with start, then the row holding that whole text, so
     * "Pak Beverages" reaches the row "Pak Beverages - (2)".
     */
    private fun tapLine(a: AnalysisFragmentBaseActivity, start: String) =
        row(a.window.decorView, R.id.recycler_view, texts(a).first { it.startsWith(start) }).performClick()

    private fun sort(a: AnalysisFragmentBaseActivity, label: String, descending: Boolean) {
        a.findViewById<View>(R.id.sort_by).performClick()
        sortBy(label, descending)
    }

    /** Picks [level] in the item hierarchy's level dialog. */
    private fun level(level: Int) {
        // Both clicks go to the one dialog taken first, the level dialog on top.
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(level).performClick()
        dialog.findViewById<View>(R.id.btn_dialog_done).performClick()
    }

    /** The screen a leaf card's option dialog starts, for [employee] and the last eight days and today. */
    private fun openFor(employee: Long, option: String, login: Boolean = true, start: LocalDate = from, end: LocalDate = today): AnalysisFragmentBaseActivity {
        // App.SALES_TAX_TYPE is an app-wide field, so it is set before each screen to match the
        // tax-inclusive expected figures.
        App.SALES_TAX_TYPE = "Inclusive"
        // With login false, the screen reuses the session of an earlier call, or the revoked one
        // in the refusal test.
        if (login) loginAs(1001, "nsm@1001")
        // The screen reads its type, employee code, option, dates and empty company and complaint
        // filters from these extras.
        val intent = Intent(RuntimeEnvironment.getApplication(), AnalysisFragmentBaseActivity::class.java)
            .putExtra("analysis_type", "execution_analysis").putExtra("sr_emp_code", employee).putExtra("sr_option", option)
            .putExtra("start_date", "$start").putExtra("end_date", "$end").putExtra("filter_company_codes", "")
            .putExtra("complaint_status", "")
        return Robolectric.buildActivity(AnalysisFragmentBaseActivity::class.java, intent).setup().get()
    }

    @Test
    fun aLeafCardOpensItsCustomersThenACustomersCompaniesThenTheirItems() {
        val team = openTeam()
        // Sana Malik and then Bilal Ahmed each open the next level of the team.
        row(team.window.decorView, R.id.execution_recycler_view, "Sana Malik").performClick()
        waitFor("Sana's team") { rows(team.window.decorView, R.id.execution_recycler_view).size == 2 }
        row(team.window.decorView, R.id.execution_recycler_view, "Bilal Ahmed").performClick()
        waitFor("Bilal's team") { rows(team.window.decorView, R.id.execution_recycler_view).size == 2 }
        team.findViewById<TextView>(R.id.select_all).performClick()
        pickDates(team, from, today)
        team.findViewById<Button>(R.id.btn_done).performClick()
        waitFor("the cards") { rows(team.window.decorView, R.id.execution_analysis_recycler_view).size == 2 }
        row(team.window.decorView, R.id.execution_analysis_recycler_view, "Usman Tariq - (Sales Officer)").performClick()
        // The option dialog starts the customer-wise screen, and the test builds that started
        // intent into an activity itself.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_customer_wise).performClick()
        val intent = shadowOf(team).nextStartedActivity
        val a = Robolectric.buildActivity(AnalysisFragmentBaseActivity::class.java, intent).setup().get()

        expectLines(a, listOf("5001 | Al Noor Store | 6 | 4 | 11 | 21996", "5002 | City Mart | 3 | 3 | 4 | 8541",
            "5003 | Fresh Corner | 1 | 1 | 1 | 1170"))
        // The path carries Usman Tariq's employee code, 1006, and the two dates.
        assertEquals("ModuleExecutionAnalysis/M1/Team/CustomerAnalysis/1006/$from/$today", server.received.last().path)
        // Ascending by the last value: 1170, 8541, 21996.
        sort(a, "By Sales Tax", descending = false)
        expectLines(a, listOf("5003 | Fresh Corner | 1 | 1 | 1 | 1170", "5002 | City Mart | 3 | 3 | 4 | 8541",
            "5001 | Al Noor Store | 6 | 4 | 11 | 21996"))

        tapLine(a, "Al Noor Store")
        // Al Noor Store's companies add up to its total: 5967 + 7722 + 5265 + 3042 = 21996.
        expectLines(a, listOf("Zen Foods - (1) | 3 | 2 | 5967", "Pak Beverages - (2) | 2 | 3 | 7722",
            "Clean Home - (3) | 2 | 3 | 5265", "Sunrise Pharma - (4) | 1 | 3 | 3042"))
        assertEquals(a.getString(R.string.loading_customer_company_analysis), a.findViewById<TextView>(R.id.toolbar_title).text)
        sort(a, "By Name", descending = true)
        expectLines(a, listOf("Zen Foods - (1) | 3 | 2 | 5967", "Sunrise Pharma - (4) | 1 | 3 | 3042",
            "Pak Beverages - (2) | 2 | 3 | 7722", "Clean Home - (3) | 2 | 3 | 5265"))

        tapLine(a, "Pak Beverages")
        // Tapping a company opens the level dialog, and the wait holds until its Item option
        // exists.
        waitFor("the level dialog") { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.tv_item) != null }
        level(R.id.tv_item)
        // Pak Beverages' items add up to its 7722: 3159 + 1755 + 2808.
        expectLines(a, listOf("Mango Juice 1L - (I201) | 20 | 3159", "Orange Juice 1L - (I202) | 10 | 1755",
            "Mineral Water 1.5L - (I203) | 24 | 2808"))
        // The item request carries both keys of the path taken, customer 5001 and company 2.
        assertEquals(mapOf("customerCode" to "5001", "companyCode" to "2"), server.received.last().query)
    }

    @Test
    fun businessPartnerWiseListsTheCompaniesThenACompanysCustomers() {
        val a = openFor(1006, "business_partner_wise")
        expectLines(a, listOf("Zen Foods | 1 | 3 | 3 | 12987", "Pak Beverages | 2 | 2 | 3 | 9477",
            "Clean Home | 3 | 2 | 3 | 6201", "Sunrise Pharma | 4 | 1 | 3 | 3042"))
        // Ascending by the column after the code, 1, 2, 2, 3. Pak Beverages and Clean Home tie at
        // 2 and keep their earlier order.
        sort(a, "By Unique Customers", descending = false)
        expectLines(a, listOf("Sunrise Pharma | 4 | 1 | 3 | 3042", "Pak Beverages | 2 | 2 | 3 | 9477",
            "Clean Home | 3 | 2 | 3 | 6201", "Zen Foods | 1 | 3 | 3 | 12987"))

        tapLine(a, "Zen Foods")
        // Zen Foods' customers add up to its 12987: 5967 + 5850 + 1170.
        expectLines(a, listOf("Al Noor Store | 4 | 2 | 5967", "City Mart | 3 | 2 | 5850", "Fresh Corner | 1 | 1 | 1170"))
        // The company code, 1, sits between the employee code and the dates in the path.
        assertEquals("ModuleExecutionAnalysis/M1/Team/CompanyCustomersAnalysis/1006/1/$from/$today", server.received.last().path)
        sort(a, "By Sales Tax", descending = false)
        expectLines(a, listOf("Fresh Corner | 1 | 1 | 1170", "City Mart | 3 | 2 | 5850", "Al Noor Store | 4 | 2 | 5967"))
    }

    @Test
    fun customersAndTheirCompaniesBelowZeroSortBelowTheOthers() = withReturns {
        // A one-day range on the returns day, whose totals can fall below zero.
        val a = openFor(1006, "customer_wise", start = returnsDay, end = returnsDay)
        val keys = { lines(a).map { it.substringBefore(" | ") } }
        waitFor("both customers") { keys().size == 2 }
        sort(a, "By Sales Tax", descending = false)
        waitFor("5001 (-702), then 5002 (468)") { keys() == listOf("5001", "5002") }

        tapLine(a, "Al Noor Store")
        waitFor("its companies") { keys().toSet() == setOf("Zen Foods - (1)", "Pak Beverages - (2)") }
        sort(a, "By Sales Tax", descending = true)
        // Pak Beverages' 351 and Zen Foods' -1053 add up to Al Noor Store's -702, and descending
        // order puts the negative one last.
        waitFor("Pak Beverages (351), then Zen Foods (-1053)") { keys() == listOf("Pak Beverages - (2)", "Zen Foods - (1)") }
    }

    @Test
    fun itemWiseWalksDownTheLevelsPickedInTheLevelDialog() {
        val a = openFor(1006, "item_wise")
        // Item-wise asks for the first level at once, and its first request sends an empty
        // companyCode.
        waitFor("the level dialog") { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.tv_company) != null }
        assertEquals(mapOf("companyCode" to ""), server.received.last().query)
        level(R.id.tv_company)
        expectLines(a, listOf("Zen Foods - (1) | 57 | 12987", "Pak Beverages - (2) | 64 | 9477",
            "Clean Home - (3) | 41 | 6201", "Sunrise Pharma - (4) | 19 | 3042"))

        tapLine(a, "Pak Beverages")
        // Company, the level already walked, is hidden in the next level dialog.
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_company).visibility)
        level(R.id.tv_brand)
        // Pak Beverages' brands add up to its 9477: 6669 + 2808.
        expectLines(a, listOf("Tropica - (B21) | 40 | 6669", "Pure Spring - (B22) | 24 | 2808"))
        sort(a, "By Name", descending = false)
        expectLines(a, listOf("Pure Spring - (B22) | 24 | 2808", "Tropica - (B21) | 40 | 6669"))

        tapLine(a, "Tropica")
        level(R.id.tv_item)
        // Tropica's items add up to its 6669: 3159 + 3510.
        expectLines(a, listOf("Mango Juice 1L - (I201) | 20 | 3159", "Orange Juice 1L - (I202) | 20 | 3510"))
        sort(a, "By Sales Tax", descending = true)
        expectLines(a, listOf("Orange Juice 1L - (I202) | 20 | 3510", "Mango Juice 1L - (I201) | 20 | 3159"))
    }

    @Test
    fun aCancelledLevelDialogKeepsTheShownLevel() {
        val first = openFor(1006, "item_wise")
        waitFor("the level dialog") { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.tv_company) != null }
        // Cancelling the first dialog loads nothing, and sorting the empty list keeps it empty.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_dialog_cancel).performClick()
        sort(first, "By Name", descending = false)
        assertEquals(listOf<String>(), lines(first))

        // The second screen reuses the session from the first call.
        val a = openFor(1006, "item_wise", login = false)
        waitFor("the level dialog") { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.tv_company) != null }
        level(R.id.tv_company)
        waitFor("the companies") { lines(a).size == 4 }
        tapLine(a, "Pak Beverages")
        level(R.id.tv_brand)
        expectLines(a, listOf("Tropica - (B21) | 40 | 6669", "Pure Spring - (B22) | 24 | 2808"))
        tapLine(a, "Tropica")
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_item).performClick()
        // Picking Item and then cancelling keeps the brands shown, and the sort below reorders
        // them.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_dialog_cancel).performClick()
        sort(a, "By Name", descending = false)
        expectLines(a, listOf("Pure Spring - (B22) | 24 | 2808", "Tropica - (B21) | 40 | 6669"))
        // Tapping Tropica again asks for the level anew.
        tapLine(a, "Tropica")
        level(R.id.tv_item)
        expectLines(a, listOf("Mango Juice 1L - (I201) | 20 | 3159", "Orange Juice 1L - (I202) | 20 | 3510"))
    }

    @Test
    fun theServersRefusalIsShownAndARefusedTokenLeadsToLogin() {
        // The server refuses employee 9999 with its own message, shown in a dialog, and the list
        // stays empty.
        val a = openFor(9999, "customer_wise")
        waitFor("the server's message") { texts(ShadowDialog.getLatestDialog().window!!.decorView).contains("Employee 9999 not found") }
        assertEquals(listOf<String>(), lines(a))

        server.revokeTokens()
        // After the tokens are revoked, opening a screen on the old session starts the login
        // screen.
        val b = openFor(1006, "business_partner_wise", login = false)
        waitFor("the login screen") { shadowOf(b).nextStartedActivity?.component?.className == LoginActivity::class.java.name }
    }
}
