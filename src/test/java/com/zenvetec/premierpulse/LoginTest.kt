/*
 * Drives the login screen under Robolectric: each test builds a fresh LoginActivity, fills both
 * fields and clicks the login button through logIn, then checks what the activity started, what
 * AppPreferences holds and what the server received. The first test waits for the next started
 * activity before reading preferences, because the stored values come from the server's answer.
 * The session test signs in with loginAs, so building LoginActivity skips the form and forwards to
 * MainActivity. A logout from MainActivity's menu must then clear both the preferences and the
 * Room attendance table.
 */
package com.zenvetec.premierpulse

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.google.android.material.textfield.TextInputEditText
import com.zenvetec.premierpulse.data.model.Attendance
import com.zenvetec.premierpulse.utilities.preferences.AppPreferences
import com.zenvetec.premierpulse.view.LoginActivity
import com.zenvetec.premierpulse.view.navigation.MainActivity
import io.reactivex.Flowable
import io.reactivex.schedulers.Schedulers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class LoginTest : AppTest() {

    /**
     * Every call builds and sets up a new LoginActivity, so two calls in one test give two
     * separate activities. The click is not awaited here, so callers must wait for its outcome.
     */
    private fun logIn(code: String, password: String): LoginActivity {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        activity.findViewById<TextInputEditText>(R.id.userName).setText(code)
        activity.findViewById<TextInputEditText>(R.id.userPassword).setText(password)
        activity.findViewById<ImageView>(R.id.loginBtn).performClick()
        return activity
    }

    @Test
    fun theRightPasswordOpensTheDrawerWithTheUsersNameFromTheServer() {
        val activity = logIn("1002", "rsm@1002")
        // The preference checks below assume the login has finished, which the started activity
        // shows.
        idleUntil("the drawer screen") { shadowOf(activity).nextStartedActivity != null }

        // The typed code is kept as employeeCode, and user 1002 comes back with
        // attendanceRestrictionMode on.
        assertEquals("1002", AppPreferences.getString("employeeCode", ""))
        assertTrue(AppPreferences.getBoolean("attendanceRestrictionMode", false))
        // MainActivity is built on its own, not from the started intent; its drawer header must
        // still show the name and designation the server returned.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals("Sana Malik", main.findViewById<TextView>(R.id.tv_user_name).text.toString())
        // The designation is shown with the literal prefix "DESIGNATION " before the server's
        // value.
        assertEquals("DESIGNATION Regional Sales Manager", main.findViewById<TextView>(R.id.tv_user_designation).text.toString())
        assertEquals("v 1.0", main.findViewById<TextView>(R.id.tv_version_name).text.toString())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun emptyFieldsAreRefusedBeforeAnyRequest() {
        // Request count before both attempts; an equal count afterwards proves neither refused
        // form reached the server.
        val before = server.received.size
        val activity = logIn("", "")
        waitFor("the user code message") { shows(activity, activity.getString(R.string.validate_email)) }
        // A filled code with an empty password gives the password message instead, so the code
        // check comes first.
        val second = logIn("1002", "")
        waitFor("the password message") { shows(second, second.getString(R.string.validate_password)) }
        assertEquals(before, server.received.size)
    }

    @Test
    fun aWrongPasswordShowsTheServersMessage() {
        val activity = logIn("1002", "wrong")
        waitFor("the server's message") { shows(activity, "Invalid user code or password") }
        // A refused login leaves no token and empties the user code field.
        assertEquals("", AppPreferences.getString("token", ""))
        assertEquals("", activity.findViewById<TextInputEditText>(R.id.userName).text.toString())
    }

    @Test
    fun aStoredSessionSkipsTheFormUntilLogoutFromHomeClearsEverything() {
        // Signs in outside the form, so the LoginActivity built next finds a session and forwards
        // at once.
        loginAs(1001, "nsm@1001")
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val next = shadowOf(login).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertTrue(login.isFinishing)

        // MainActivity is built from the forwarded intent, so it gets the same extras the app
        // would pass.
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        // A lambda, so each call inside idleUntil reads the table again on the io scheduler and
        // blocks for the first result.
        val stored = { Flowable.fromCallable { App.attendanceDAO.getAttendanceData() }.subscribeOn(Schedulers.io()).blockingFirst() }
        // One empty row is stored so the logout has something to clear; without it the wait below
        // would pass at once.
        Flowable.fromCallable { App.attendanceDAO.insertAttendance(Attendance()) }.subscribeOn(Schedulers.io()).blockingFirst()
        shadowOf(main).clickMenuItem(R.id.menu_logout)
        val confirm = ShadowDialog.getLatestDialog()
        assertTrue(texts(confirm.window!!.decorView).contains("Do you want to logout the application?"))
        confirm.findViewById<View>(R.id.confirm_button).performClick()
        // The emptied table is the signal that logout has run; the navigation and preference
        // checks after it rely on that.
        idleUntil("the tables to clear") { stored().isEmpty() }

        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        assertTrue(main.isFinishing)
        // With "x" as the default, an empty result cannot come from the default alone.
        assertEquals("", AppPreferences.getString("token", "x"))
        assertEquals("", AppPreferences.getString("employeeCode", "x"))
        // A fresh LoginActivity now starts nothing, so the session is gone and the form stays.
        assertNull(shadowOf(Robolectric.buildActivity(LoginActivity::class.java).setup().get()).nextStartedActivity)
    }
}
