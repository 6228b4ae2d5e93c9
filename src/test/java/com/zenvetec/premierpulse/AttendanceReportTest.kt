/*
 * Robolectric tests of the attendance report screen, reached from the drawer as employee 1001
 * against the shared stub server. open logs in without a data sync, taps the drawer entry and
 * polls until the nine team rows are laid out. Dates go in through the fragment's private
 * setSelectedDate, called by reflection. Each validation message is awaited as a snackbar and then
 * given time to leave, so the next message is not queued behind it. One test checks the report's
 * figures and the details dialog; the other checks the select-all toggle and the date rules.
 */
package com.zenvetec.premierpulse

import android.graphics.Color
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.zenvetec.premierpulse.view.attendance.fragment.AttendanceReportFragment
import com.zenvetec.premierpulse.view.navigation.MainActivity
import java.time.Duration
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/**
 * A tall screen, so each list lays out all its rows and the row helpers see every one of them.
 */
@Config(qualifiers = "w360dp-h1600dp")
class AttendanceReportTest : AppTest() {

    /**
     * Uses loginAs rather than syncAs, so only the preferences are set and no data sync runs
     * before the screen opens.
     */
    private fun open(): MainActivity {
        loginAs(1001, "nsm@1001")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        tapDrawer(main, "Attendance Report")
        // If the server's team for 1001 ever holds other than nine people, this wait fails after
        // idleUntil's timeout.
        idleUntil("the team") { rows(main, R.id.rv_attendance_team).size == 9 }
        return main
    }

    /**
     * The list is looked up as nullable, so before the fragment's view exists this yields an empty
     * list instead of throwing; only attached children are counted.
     */
    private fun rows(main: MainActivity, list: Int) = main.findViewById<RecyclerView?>(list)
        ?.let { rv -> (0 until rv.childCount).map { rv.getChildAt(it) } }.orEmpty()

    /**
     * first throws when no laid-out row carries that exact name.
     */
    private fun row(main: MainActivity, name: String) =
        rows(main, R.id.rv_attendance_team).first { it.findViewById<TextView>(R.id.employee_name).text == name }

    private fun ticked(main: MainActivity) = rows(main, R.id.rv_attendance_team).filter { it.findViewById<CheckBox>(R.id.checkBox).isChecked }

    private fun done(main: MainActivity) = main.findViewById<View>(R.id.btn_attendance_done)

    /**
     * Picks [date] for the start or end field as the picker's OnDateSetListener does. The picker itself cannot be
     * shown here: its 3.6.4 views extend android.support.v7.widget.RecyclerView, which the build leaves out.
     */
    private fun pick(main: MainActivity, field: Int, date: LocalDate) {
        // getDeclaredMethod finds only a method declared on AttendanceReportFragment itself. Any
        // field other than the start date is sent as "E", and the date goes in as LocalDate's ISO
        // text, for example 2024-03-07.
        AttendanceReportFragment::class.java.getDeclaredMethod("setSelectedDate", String::class.java, String::class.java)
            .apply { isAccessible = true }
            .invoke(main.supportFragmentManager.findFragmentById(R.id.main_fragment_container), "$date",
                if (field == R.id.tv_attendance_start_date) "S" else "E")
    }

    /** Waits for the snackbar [message], then lets it go so the next one can show. */
    private fun snackbar(main: MainActivity, message: String) {
        // waitFor advances the clock by 300 ms on each round until the message appears in the view
        // tree.
        waitFor(message) { shows(main, message) }
        // Three more seconds let the shown snackbar time out before the caller triggers the next
        // one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
    }

    @Test
    fun theReportShowsTheAttendanceTheServerHoldsForTheTickedEmployees() {
        val main = open()
        listOf("Usman Tariq", "Ayesha Noor", "Kamran Akhtar").forEach { row(main, it).performClick() }
        pick(main, R.id.tv_attendance_start_date, today.minusDays(3))
        pick(main, R.id.tv_attendance_end_date, today.minusDays(1))
        done(main).performClick()
        // One report row is expected for each of the three ticked employees.
        idleUntil("the report") { rows(main, R.id.rv_attendance_report).size == 3 }

        // Maps each shown name to its total, average and status texts, plus whether the average is
        // drawn in the parsed colour.
        val report = rows(main, R.id.rv_attendance_report).associate { r ->
            val (name, total, average, status) = listOf(R.id.tv_employee_name, R.id.tv_total_attendance, R.id.tv_average_time,
                R.id.tv_attendance_status).map { r.findViewById<TextView>(it) }
            // The value is a mixed list, so the assertion compares the texts and the colour flag
            // together.
            name.text.toString() to listOf(listOf(total, average, status).map { it.text.toString() },
                average.currentTextColor == Color.parseColor("#DD6B55"))
        }
        // Usman's average fits the three times in the dialog below: 8:55, 9:05 and 9:20 are 535,
        // 545 and 560 minutes, so the mean is 546.67, shown as 09:06AM with the fraction dropped.
        // Kamran has no mark in the range, so he shows 0, 00:00AM and UnMarked.
        assertEquals(mapOf(
            "Ayesha Noor - (Sales Officer)" to listOf(listOf("2", "10:32AM", "Marked"), true),
            "Kamran Akhtar - (Regional Sales Manager)" to listOf(listOf("0", "00:00AM", "UnMarked"), false),
            "Usman Tariq - (Sales Officer)" to listOf(listOf("3", "09:06AM", "Marked"), false)
        ), report)

        // Tapping the status area of Usman's row opens an AlertDialog with his marks, newest day
        // first.
        rows(main, R.id.rv_attendance_report).first { texts(it)[0].startsWith("Usman") }
            .findViewById<View>(R.id.ll_attendance_status).performClick()
        val details = ShadowDialog.getLatestDialog() as AlertDialog
        // Each entry is the date, two spaces and an unpadded time, then the coordinates on a
        // second line.
        assertEquals(
            listOf("${today.minusDays(1)}  9:05 AM", "${today.minusDays(2)}  9:20 AM", "${today.minusDays(3)}  8:55 AM")
                .map { "$it\n31.5104,74.3498" },
            (0 until details.listView.adapter.count).map { details.listView.adapter.getItem(it).toString() }
        )
    }

    @Test
    fun selectAllTicksTheTeamAndTheDatesMustMakeARangeUpToToday() {
        val main = open()
        val selectAll = main.toolbar.findViewById<TextView>(R.id.select_all)
        // The toolbar label flips between Select All and UnSelect All, and Done is visible only
        // while a row is ticked.
        selectAll.performClick()
        idleUntil("every tick") { ticked(main).size == 9 }
        assertEquals(View.VISIBLE to "UnSelect All", done(main).visibility to selectAll.text.toString())
        selectAll.performClick()
        idleUntil("no tick") { ticked(main).isEmpty() }
        assertEquals(View.GONE to "Select All", done(main).visibility to selectAll.text.toString())

        // Tapping the end date before any start date is chosen gives the start-date message.
        main.findViewById<View>(R.id.tv_attendance_end_date).performClick()
        snackbar(main, "Please select start date from calendar to proceed")
        // A start date after today is refused.
        pick(main, R.id.tv_attendance_start_date, today.plusDays(2))
        snackbar(main, "Date should be less than today Date")
        pick(main, R.id.tv_attendance_start_date, today.minusDays(1))
        // An end date before the start date is refused, and the accepted start date stays in its
        // field.
        pick(main, R.id.tv_attendance_end_date, today.minusDays(3))
        snackbar(main, "Start date should be less than End Date")
        assertEquals(today.minusDays(1).toString(), main.findViewById<TextView>(R.id.tv_attendance_start_date).text.toString())

        // With a row ticked but no end date accepted, Done asks for both dates.
        row(main, "Hina Raza").performClick()
        done(main).performClick()
        snackbar(main, "Please select start and end date from calendar to proceed")
    }
}
