package com.zenvetec.premierpulse

import android.app.Activity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.time.LocalDate

/** What the execution company and branch analysis tests share: the screen from the drawer, dates, cards and crumbs. */
@Config(qualifiers = "w360dp-h1600dp")
abstract class ExecutionDrillDownBase : AppTest() {

    /** Syncs 1001's data and taps the drawer's entry [entry], starting the screen it asks for. */
    fun <T : Activity> open(entry: Int, type: Class<T>): T {
        val main = syncAs(1001, "nsm@1001")
        tapDrawer(main, main.getString(entry))
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** Opens the date picker of [field] and picks [date] in it, as a tap on that day does. */
    fun pickDate(activity: Activity, field: Int, date: LocalDate) {
        activity.findViewById<View>(field).performClick()
        val picker = { activity.fragmentManager.findFragmentByTag("Datepickerdialog") as DatePickerDialog? }
        idleUntil("the date picker") { picker()?.isResumed == true }
        picker()!!.onDayOfMonthSelected(date.year, date.monthValue - 1, date.dayOfMonth)
        idleUntil("the picker to close") { picker() == null }
    }

    /** The rows laid out in [list] (of [root]), as "name | booked | executed | execution | customers". */
    fun cards(activity: Activity, list: Int, root: View = activity.window.decorView): List<String> {
        val rv = root.findViewById<RecyclerView>(list)
        if (rv.visibility != View.VISIBLE || rv.adapter!!.itemCount != rv.childCount) return emptyList()
        return (0 until rv.childCount).map { rv.getChildAt(it) }.map { row ->
            listOf(R.id.tv_name, R.id.tv_booked_value, R.id.tv_exec_value, R.id.tv_execution_value, R.id.tv_unique_customers_value)
                .joinToString(" | ") { row.findViewById<TextView>(it).text }
        }
    }

    /** Waits until [list] shows [expected], then checks it (so a wrong list is reported as such). */
    fun expectCards(activity: Activity, list: Int, expected: List<String>) {
        runCatching { idleUntil("the cards $expected", 5000) { cards(activity, list) == expected } }
        assertEquals(expected, cards(activity, list))
    }

    /** The laid-out row of [list] (of [root]) whose name, or filter entry, is [name]. */
    fun row(activity: Activity, list: Int, name: String, root: View = activity.window.decorView): View {
        val rv = root.findViewById<RecyclerView>(list)
        return (0 until rv.childCount).map { rv.getChildAt(it) }.first { name in texts(it) }
    }

    fun crumbs(activity: Activity): List<String> = activity.findViewById<LinearLayout>(R.id.ll_horizontal_scroll_view)
        .let { bar -> (0 until bar.childCount).map { ((bar.getChildAt(it) as LinearLayout).getChildAt(0) as TextView).text.toString() } }

    fun dialogView(id: Int): View = ShadowDialog.getLatestDialog().findViewById(id)

    /** Picks [level] in the open level dialog, then Done. */
    fun chooseLevel(level: Int) {
        dialogView(level).performClick()
        dialogView(R.id.btn_dialog_done).performClick()
    }
}
