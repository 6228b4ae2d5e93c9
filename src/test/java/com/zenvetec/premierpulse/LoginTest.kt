package com.zenvetec.premierpulse

import android.widget.ImageView
import android.widget.TextView
import com.google.android.material.textfield.TextInputEditText
import com.zenvetec.premierpulse.utilities.preferences.AppPreferences
import com.zenvetec.premierpulse.view.LoginActivity
import com.zenvetec.premierpulse.view.navigation.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class LoginTest : AppTest() {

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
        idleUntil("the drawer screen") { shadowOf(activity).nextStartedActivity != null }

        assertEquals("1002", AppPreferences.getString("employeeCode", ""))
        assertTrue(AppPreferences.getBoolean("attendanceRestrictionMode", false))
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals("Sana Malik", main.findViewById<TextView>(R.id.tv_user_name).text.toString())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun emptyFieldsAreRefusedBeforeAnyRequest() {
        val before = server.received.size
        val activity = logIn("", "")
        idleUntil("the user code message") { shows(activity, activity.getString(R.string.validate_email)) }
        val second = logIn("1002", "")
        idleUntil("the password message") { shows(second, second.getString(R.string.validate_password)) }
        assertEquals(before, server.received.size)
    }

    @Test
    fun aWrongPasswordShowsTheServersMessage() {
        val activity = logIn("1002", "wrong")
        idleUntil("the server's message") { shows(activity, "Invalid user code or password") }
        assertEquals("", AppPreferences.getString("token", ""))
        assertEquals("", activity.findViewById<TextInputEditText>(R.id.userName).text.toString())
    }
}
