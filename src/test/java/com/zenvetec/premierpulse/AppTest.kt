package com.zenvetec.premierpulse

import android.app.Activity
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ExpandableListView
import android.widget.RadioButton
import android.widget.Spinner
import android.widget.TextView
import com.zenvetec.premierpulse.data.database.PremierPulseDataBase
import com.zenvetec.premierpulse.data.listeners.SyncStatusListener
import com.zenvetec.premierpulse.data.model.MenuModel
import com.zenvetec.premierpulse.utilities.preferences.AppPreferences
import com.zenvetec.premierpulse.view.navigation.MainActivity
import io.reactivex.Flowable
import io.reactivex.schedulers.Schedulers
import org.junit.Assert.fail
import org.junit.After
import org.junit.Before
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.server.StubServer
import java.time.Duration
import java.time.LocalDate

/**
 * Base of the app's tests: one stub server for the whole run, which the app reaches through the
 * premierpulse.baseUrl setting, read when Robolectric starts App for each test.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    companion object {
        val server: StubServer by lazy {
            StubServer().start().also { System.setProperty("premierpulse.baseUrl", it.baseUrl) }
        }

        /** Runs before Robolectric starts App for the class's first test, so App gets the setting. */
        @BeforeClass
        @JvmStatic
        fun startServer() {
            server
        }
    }

    /** The app's day (GMT+5), as stubs/server dates its seed. */
    val today: LocalDate get() = server.world.today

    /** Answers [a]'s last permission request as its system dialog would: all granted, or all refused. */
    fun answerPermission(a: Activity, grant: Boolean) {
        val request = shadowOf(a).lastRequestedPermission
        if (grant) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*request.requestedPermissions)
        // Activity's own dispatch of the result frees it for the next request.
        Activity::class.java.getDeclaredField("mHasCurrentPermissionsRequest").apply { isAccessible = true }.setBoolean(a, false)
        val result = if (grant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size) { result })
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Runs [block] with the stub server out of reach, then starts it again on the same port. */
    fun serverDown(block: () -> Unit) {
        val port = server.port
        server.stop()
        try {
            block()
        } finally {
            server.start(port)
        }
    }

    /** Room's database is a process-wide singleton: each test starts it empty. */
    @Before
    fun emptyDatabase() {
        Flowable.fromCallable { App.appDatabase.clearAllTables() }.subscribeOn(Schedulers.io()).blockingFirst()
    }

    /**
     * Closes the test's database, so the next test's App builds its own, as a new process would:
     * fragments of earlier tests, still subscribed to Room, hear none of its writes and show no snackbar.
     */
    @After
    fun closeDatabase() {
        App.appDatabase.close()
        PremierPulseDataBase.destroyInstance()
    }

    /** Runs the main looper until [done] holds, while Retrofit and Room work on Rx's io threads. */
    fun idleUntil(what: String, timeoutMs: Long = 10000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            if (System.currentTimeMillis() > end) fail("Timed out waiting for $what")
            Thread.sleep(20)
        }
    }

    /** Like idleUntil, letting the clock run too: snackbars queue behind each other's timeouts and animations. */
    fun waitFor(what: String, done: () -> Boolean) = idleUntil(what) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        done()
    }

    /** Chooses [label] and the direction in the open sort dialog, then Done. */
    fun sortBy(label: String, descending: Boolean) {
        val dialog = ShadowDialog.getLatestDialog()
        val spinner = dialog.findViewById<Spinner>(R.id.sortSpinner)
        spinner.setSelection((0 until spinner.count).first { spinner.getItemAtPosition(it) == label })
        dialog.findViewById<RadioButton>(if (descending) R.id.radioBtnDescending else R.id.radioBtnAscending).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        dialog.findViewById<Button>(R.id.btn_dialog_sort_done).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Every text shown in the view tree under [root]. */
    fun texts(root: View): List<String> = when {
        root.visibility != View.VISIBLE -> emptyList()
        root is TextView -> listOf(root.text.toString())
        root is ViewGroup -> (0 until root.childCount).flatMap { texts(root.getChildAt(it)) }
        else -> emptyList()
    }

    fun texts(activity: Activity) = texts(activity.window.decorView)

    fun shows(activity: Activity, text: String) = texts(activity).any { it.contains(text) }

    /** Taps the drawer's child entry titled [entry], as a user does, through its ExpandableListView. */
    fun tapDrawer(main: MainActivity, entry: String) {
        val list = main.findViewById<ExpandableListView>(R.id.expandableListView)
        val menu = list.expandableListAdapter
        val (g, c) = (0 until menu.groupCount).flatMap { g -> (0 until menu.getChildrenCount(g)).map { g to it } }
            .first { (g, c) -> (menu.getChild(g, c) as MenuModel).menuName == entry }
        list.expandGroup(g)
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), 0)
    }

    /** Logs [code] in and runs the app's data sync (companies, questionnaire, team, rights) to Proceed. */
    fun syncAs(code: Long, password: String): MainActivity {
        loginAs(code, password)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        var synced = false
        main.syncData(main, main.window.decorView, object : SyncStatusListener {
            override fun onSyncData(syncDataStatus: Boolean) {
                synced = syncDataStatus
            }
        })
        val proceed = { ShadowDialog.getLatestDialog()?.findViewById<Button>(R.id.btn_proceed) }
        idleUntil("the data sync") { proceed()?.visibility == View.VISIBLE }
        proceed()!!.performClick()
        idleUntil("Proceed") { synced }
        return main
    }

    /** Logs [code] in the way LoginActivity leaves the preferences, with a token from the server. */
    fun loginAs(code: Long, password: String) {
        val token = server.newToken(code)
        AppPreferences.putString("userPassword", password)
        AppPreferences.putString("employeeCode", code.toString())
        AppPreferences.putString("employeeName", server.world.employees[code]!!.name)
        AppPreferences.putString("designation", server.world.employees[code]!!.designation)
        AppPreferences.putBoolean("attendanceRestrictionMode", server.world.users[code]!!.rights["Restriction"] == true)
        AppPreferences.putString("token", token)
    }
}
