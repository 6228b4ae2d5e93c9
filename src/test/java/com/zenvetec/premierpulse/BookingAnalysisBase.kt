package com.zenvetec.premierpulse

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.ExpandableListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenvetec.premierpulse.data.model.MenuModel
import com.zenvetec.premierpulse.view.AnalysisFragmentBaseActivity
import com.zenvetec.premierpulse.view.LoginActivity
import com.zenvetec.premierpulse.view.booking_analysis.TeamHierarchyActivity
import moe.seldato.common.view.breadcrumbs.BreadcrumbsView
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.time.LocalDate

/** What the booking analysis tests share: the team screen from the drawer, its rows, cards, dates and dialogs. */
@Config(qualifiers = "w360dp-h1600dp")
abstract class BookingAnalysisBase : AppTest() {

    lateinit var controller: ActivityController<TeamHierarchyActivity>

    /** Syncs 1001's data, lets [stored] change the stored team, taps Booking Analysis and waits for the [top] level. */
    fun openTeam(top: List<String> = listOf("Kamran Akhtar", "Sana Malik"), stored: () -> Unit = {}): TeamHierarchyActivity {
        App.isAllSelected = false // as the last booking screen's onDestroy leaves it
        val main = syncAs(1001, "nsm@1001")
        stored()
        val menu = main.findViewById<ExpandableListView>(R.id.expandableListView)
        val group = (0 until menu.expandableListAdapter.groupCount)
            .first { (menu.expandableListAdapter.getGroup(it) as MenuModel).menuName == main.getString(R.string.booking_analysis) }
        menu.performItemClick(null, menu.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group)), 0)
        controller = Robolectric.buildActivity(TeamHierarchyActivity::class.java, shadowOf(main).nextStartedActivity).setup()
        val a = controller.get()
        waitFor("the stored team") { names(a) == top }
        return a
    }

    /** The detail screen as TeamHierarchyActivity starts it for a leaf employee. */
    fun openDetail(employee: Long, option: String, from: LocalDate, to: LocalDate, companies: String = ""): AnalysisFragmentBaseActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), AnalysisFragmentBaseActivity::class.java)
            .putExtra("analysis_type", "booking_analysis").putExtra("sr_emp_code", employee).putExtra("sr_option", option)
            .putExtra("start_date", "$from").putExtra("end_date", "$to").putExtra("filter_company_codes", companies)
            .putExtra("complaint_status", "")
        return Robolectric.buildActivity(AnalysisFragmentBaseActivity::class.java, intent).setup().get()
    }

    /** The rows of [list], once every row is laid out. */
    fun rows(a: Activity, list: Int) = rows(a.window.decorView, list)

    fun rows(root: View, list: Int): List<View> {
        val rv = root.findViewById<RecyclerView>(list)
        if (rv.visibility != View.VISIBLE || rv.adapter == null || rv.adapter!!.itemCount != rv.childCount) return emptyList()
        return (0 until rv.childCount).map { rv.getChildAt(it) }
    }

    /** Each insertion (start, count) that [list]'s adapter reports to it from now on. */
    fun insertions(a: Activity, list: Int) = mutableListOf<Pair<Int, Int>>().also { seen ->
        a.findViewById<RecyclerView>(list).adapter!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                seen += positionStart to itemCount
            }
        })
    }

    fun View.text(id: Int): String = findViewById<TextView>(id).text.toString()

    fun names(a: Activity) = rows(a, R.id.hierarchy_recycler_view).map { it.text(R.id.employee_name) }

    fun row(a: Activity, list: Int, text: String) = row(a.window.decorView, list, text)

    fun row(root: View, list: Int, text: String) = rows(root, list).first { text in texts(it) }

    /** Each card as name, reported to, value, productivity, total and unique customers. */
    fun cards(a: Activity) = rows(a, R.id.analysis_recycler_view).map {
        listOf(R.id.tv_employee_name, R.id.tv_reported_to, R.id.tv_total_value, R.id.tv_productivity, R.id.tv_total_customers,
            R.id.tv_unique_customers).map { id -> it.text(id) }
    }

    fun cardNames(a: Activity) = cards(a).map { it[0] }

    fun crumbs(a: Activity) = a.findViewById<BreadcrumbsView>(R.id.breadcrumbs_view).items.map { it.selectedItem }

    fun tapCrumb(a: Activity, name: String) {
        val rv = a.findViewById<BreadcrumbsView>(R.id.breadcrumbs_view).getChildAt(0) as RecyclerView
        (0 until rv.childCount).map { rv.getChildAt(it) }.first { name in texts(it) }.performClick()
    }

    fun pickDates(a: TeamHierarchyActivity, from: LocalDate, to: LocalDate) {
        if (a.findViewById<View>(R.id.ll_date_picker_layout).visibility != View.VISIBLE) shadowOf(a).clickMenuItem(R.id.menu_calendar)
        pick(a, R.id.ll_start_date, from)
        pick(a, R.id.ll_end_date, to)
    }

    /**
     * Picks [date] for the start or end field the way the picker's OnDateSetListener does. The picker itself cannot
     * be shown here: its 3.6.4 views extend android.support.v7.widget.RecyclerView, which the build leaves out.
     */
    fun pick(a: TeamHierarchyActivity, field: Int, date: LocalDate) {
        TeamHierarchyActivity::class.java.getDeclaredMethod("setSelectedDate", String::class.java, String::class.java)
            .apply { isAccessible = true }.invoke(a, "$date", if (field == R.id.ll_start_date) "S" else "E")
    }

    /** Ticks the rows named (all of them when none are) on the shown level, picks the dates and taps Done. */
    fun report(a: TeamHierarchyActivity, from: LocalDate, to: LocalDate, vararg names: String) {
        if (names.isEmpty()) a.findViewById<TextView>(R.id.select_all).performClick()
        names.forEach { row(a, R.id.hierarchy_recycler_view, it).findViewById<View>(R.id.checkBox).performClick() }
        pickDates(a, from, to)
        a.findViewById<Button>(R.id.btn_done).performClick()
    }

    /**
     * The [option] screen shows the server's message for an employee it no longer knows, and a
     * refused token finishes it for the login screen.
     */
    fun refusalsReachTheUser(option: String) {
        loginAs(1001, "nsm@1001")
        openDetail(9999, option, today, today)
        waitFor("the server's message") {
            ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.content_text)?.text.toString() == "Employee 9999 not found"
        }

        server.revokeTokens()
        val a = openDetail(1006, option, today, today)
        waitFor("the login screen") { shadowOf(a).peekNextStartedActivity()?.component?.className == LoginActivity::class.java.name }
        assertTrue(a.isFinishing)
    }

    fun lastRequest(prefix: String) = server.received.last { it.path.startsWith("ModuleBookingAnalysis/Team/$prefix") }

    /** The text a share chooser started by [a] carries. */
    fun shared(a: Activity): String {
        val chooser = shadowOf(a).nextStartedActivity
        return (chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT))!!.getStringExtra(Intent.EXTRA_TEXT)!!
    }
}
