/*
 * Covers marking attendance from MainActivity's drawer as employee 1002. openAt logs in, grants
 * location, plants a last-known GPS fix and waits until Mark Attendance shows it. mark confirms
 * the dialog, waits for the data sync to reach Proceed, then waits until the upload work is
 * enqueued. The upload only runs when a test calls runEnqueuedWork, so a test can first revoke
 * tokens or take the server down, then check the toast, the server's attendance and the Room rows
 * read by stored. A row left in the table means the attendance was kept after a failed upload.
 */
package com.zenvetec.premierpulse

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.zenvetec.premierpulse.data.model.Attendance
import com.zenvetec.premierpulse.services.ServiceResultReceiver
import com.zenvetec.premierpulse.utilities.preferences.AppPreferences
import com.zenvetec.premierpulse.utils.AppUtils
import com.zenvetec.premierpulse.view.LoginActivity
import com.zenvetec.premierpulse.view.attendance.fragment.AttendanceReportFragment
import com.zenvetec.premierpulse.view.attendance.fragment.MarkAttendanceFragment
import com.zenvetec.premierpulse.view.fragment.HomeFragment
import com.zenvetec.premierpulse.view.navigation.MainActivity
import io.reactivex.Flowable
import io.reactivex.schedulers.Schedulers
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class MarkAttendanceTest : JobWorkTest() {

    /**
     * The fragment now in the main container; tests compare its type to tell which screen is
     * shown.
     */
    private fun screen(main: MainActivity) = main.supportFragmentManager.findFragmentById(R.id.main_fragment_container)

    private fun text(main: MainActivity, id: Int) = main.findViewById<TextView>(id).text.toString()

    /**
     * With no dialog yet, the safe call gives null, which == true turns into false.
     */
    private fun dialogShows(text: String) = ShadowDialog.getLatestDialog()?.let { texts(it.window!!.decorView).contains(text) } == true

    /**
     * Reads all stored attendance on the io scheduler and blocks for the first emission, giving
     * the rows as they are at the call.
     */
    private fun stored() = Flowable.fromCallable { App.attendanceDAO.getAttendanceData() }.subscribeOn(Schedulers.io()).blockingFirst()

    /** Opens Mark Attendance as 1002 (restriction on), the location permission granted and a GPS fix at [lat], [lng]. */
    private fun openAt(lat: Double, lng: Double): MainActivity {
        loginAs(1002, "rsm@1002")
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        // The fix carries the current time along with the given coordinates.
        val fix = Location(LocationManager.GPS_PROVIDER).apply {
            latitude = lat
            longitude = lng
            time = System.currentTimeMillis()
        }
        shadowOf(app.getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        tapDrawer(main, "Mark Attendance")
        // Waits for both the fragment and the printed fix, e.g. 31.5204, 74.3587 shown as
        // "31.5204, 74.3587", since the location arrives after the screen opens.
        idleUntil("the location") { screen(main) is MarkAttendanceFragment && text(main, R.id.tv_location_selected) == "$lat, $lng" }
        return main
    }

    /** Taps Mark Attendance, confirms, and takes the data sync to Proceed, which stores the attendance and starts its upload. */
    private fun mark(main: MainActivity) {
        main.findViewById<View>(R.id.btn_mark_attendance).performClick()
        assertTrue(dialogShows("Do you want to mark attendance?"))
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.confirm_button).performClick()
        val proceed = { ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_proceed) }
        // Proceed becomes visible only when the sync is done, and the dialog must then read 100%
        // and the completion text.
        idleUntil("the data sync") { proceed()?.visibility == View.VISIBLE }
        assertTrue(dialogShows("100%") && dialogShows("Data has been synced completely"))
        proceed().performClick()
        // Enqueued work shows the upload was queued, not that it ran.
        idleUntil("the upload to start") { enqueuedWork().isNotEmpty() }
    }

    @Test
    fun markingSyncsThenStoresAndUploadsTheAttendanceAndLiftsTheGate() {
        val main = openAt(31.5204, 74.3587)
        // Date and time are compared in UTC+5, so the test machine's zone does not matter.
        val pakistan = ZoneOffset.ofHours(5)
        val date = text(main, R.id.tv_date_selected)
        val time = text(main, R.id.tv_time_selected)
        assertEquals(LocalDate.now(pakistan).toString(), date)
        // The shown time, e.g. "9:05 AM", is parsed in US locale. floorMod over 1440 minutes keeps
        // the gap positive across midnight: shown 11:59 PM with now 12:01 AM gives -1438, which
        // becomes 2, under the limit of 3.
        val shown = LocalTime.parse(time, DateTimeFormatter.ofPattern("h:mm a", Locale.US))
        assertTrue(time, Math.floorMod(ChronoUnit.MINUTES.between(shown, LocalTime.now(pakistan)), 1440) < 3)

        mark(main)
        // After Proceed the app returns to Home, while the upload still waits in the queue.
        idleUntil("Home") { screen(main) is HomeFragment }
        runEnqueuedWork()
        assertEquals("Attendance has been marked successfully", ShadowToast.getTextOfLatestToast())
        // A successful upload empties the table, and the server then holds a record with the
        // on-screen date and time and the fix.
        assertTrue(stored().isEmpty())
        assertTrue(server.world.attendance.any {
            it.employee == 1002L && it.date == date && it.time == time && it.latitude == 31.5204 && it.longitude == 74.3587
        })

        // Going to the report first gives a different screen to stay on when Mark Attendance is
        // refused.
        tapDrawer(main, "Attendance Report")
        idleUntil("Attendance Report") { screen(main) is AttendanceReportFragment }
        tapDrawer(main, "Mark Attendance")
        // Once attendance is marked for today, the drawer item shows a notice and the report
        // screen stays.
        waitFor("the notice") { shows(main, "Attendance has been marked for today") }
        assertTrue(screen(main) is AttendanceReportFragment)
    }

    @Test
    fun withoutALocationMarkingAsksForOne() {
        loginAs(1002, "rsm@1002")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        tapDrawer(main, "Mark Attendance")
        idleUntil("Mark Attendance") { screen(main) is MarkAttendanceFragment }
        // With no permission and no fix, the screen shows no location and refuses to mark, so
        // nothing gets enqueued.
        assertEquals("Location not available", text(main, R.id.tv_location_selected))
        main.findViewById<View>(R.id.btn_mark_attendance).performClick()
        waitFor("the message") { shows(main, "Please enter location or enable your location services to continue") }
        assertTrue(enqueuedWork().isEmpty())

        // Only coarse location is granted, and the result goes straight to the fragment with fine
        // denied and coarse granted; the fix must still be read.
        shadowOf(main.application).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        shadowOf(main.getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.GPS_PROVIDER,
            Location(LocationManager.GPS_PROVIDER).apply { latitude = 24.8607; longitude = 67.0011; time = System.currentTimeMillis() })
        screen(main)!!.onRequestPermissionsResult(7171, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
            intArrayOf(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED))
        idleUntil("the location") { text(main, R.id.tv_location_selected) == "24.8607, 67.0011" }
    }

    @Test
    fun aTokenRefusedDuringTheUploadSendsTheUserToLogInAndKeepsTheAttendance() {
        val main = openAt(24.8607, 67.0011)
        mark(main)
        // Tokens are revoked after the work is queued but before it runs, so the upload itself
        // meets the refusal.
        server.revokeTokens()
        runEnqueuedWork()
        assertEquals("Post Attendance: Authorize token is invalid", ShadowToast.getTextOfLatestToast())
        val login = shadowOf(main).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, login.component!!.className)
        // Login opens in a new task with the old task cleared, and the main screen finishes.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, login.flags)
        assertTrue(main.isFinishing)
        assertEquals("", AppPreferences.getString("token", "x"))
        // The attendance row is still in the table after the refusal.
        assertEquals(1, stored().size)
    }

    @Test
    fun anAttendanceTheServerRefusesStaysStoredAndTheUserIsTold() {
        loginAs(1002, "rsm@1002")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Attendance() is what the app builds before it knows the employee: code -1, which the server refuses.
        Flowable.fromCallable { App.attendanceDAO.insertAttendance(Attendance().apply { date = "2024-05-02"; time = "9:00 AM" }) }
            .subscribeOn(Schedulers.io()).blockingFirst()
        // Starts the upload directly, without the mark flow, so only the row inserted above is
        // sent.
        AppUtils.onStartPostAttendanceService(main, ServiceResultReceiver(Handler(Looper.getMainLooper())))
        runEnqueuedWork()
        assertEquals("Attendance could not be marked, please try again", ShadowToast.getTextOfLatestToast())
        // A refused row stays, along with the failure toast.
        assertEquals(1, stored().size)
    }

    @Test
    fun anUploadWithTheServerOutOfReachKeepsTheAttendanceForTheNextOne() {
        loginAs(1002, "rsm@1002")
        // A complete row for 1002 dated today; with the server unreachable inside serverDown it
        // must still be there afterwards.
        Flowable.fromCallable { App.attendanceDAO.insertAttendance(Attendance(0, 1002, today.toString(), "9:00 AM", 31.5204, 74.3587)) }
            .subscribeOn(Schedulers.io()).blockingFirst()
        AppUtils.onStartPostAttendanceService(RuntimeEnvironment.getApplication(), ServiceResultReceiver(Handler(Looper.getMainLooper())))
        serverDown { runEnqueuedWork() }
        assertEquals(1, stored().size)
    }

    @Test
    fun refreshingTheLocationLeavesNoUpdatesRunningOnceTheScreenIsLeft() {
        val main = openAt(24.8607, 67.0011)
        // The my-location button asks for confirmation; the positive button starts a refresh of
        // the location.
        main.toolbar.findViewById<View>(R.id.imv_my_location).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Idles the main looper so the update request is registered before the fragment is
        // removed.
        shadowOf(Looper.getMainLooper()).idle()
        // Restriction on and no attendance yet, the drawer opens no other screen; the screen goes as it would.
        main.supportFragmentManager.beginTransaction().remove(screen(main)!!).commitNow()
        // The empty listener list of the LocationManager shadow shows that removing the screen
        // stopped the updates.
        assertTrue(shadowOf(main.getSystemService(LocationManager::class.java)).locationUpdateListeners.isEmpty())
    }
}
