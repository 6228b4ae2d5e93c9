/*
 * Calls MainActivity.syncData against failure modes of the test server and checks the dialogs, the
 * saved token and the intents each one produces. The first test chains three cases. Revoked tokens
 * with a good password give a new token. A raised minimum version shows the update notice, which
 * leads to the store. A refused password ends on the login screen with an empty token. The second
 * test empties the server's company list and runs the normal sync through syncAs. Server state
 * changed by either test is put back in finally blocks, so it does not outlive the test body even
 * when an assertion fails.
 */
package com.zenvetec.premierpulse

import android.content.Intent
import android.view.View
import com.zenvetec.premierpulse.data.listeners.SyncStatusListener
import com.zenvetec.premierpulse.utilities.preferences.AppPreferences
import com.zenvetec.premierpulse.view.LoginActivity
import com.zenvetec.premierpulse.view.navigation.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The data sync's error paths (its success path runs in syncAs and in Mark Attendance). */
class DataSyncTest : AppTest() {

    /**
     * Yields false when no dialog exists, because the null-safe chain compared with true gives
     * false. Otherwise it is true only if some text in the dialog's decor view equals the given
     * text exactly.
     */
    private fun dialogShows(text: String) = ShadowDialog.getLatestDialog()?.let { texts(it.window!!.decorView).contains(text) } == true

    @Test
    fun anExpiredTokenLogsInAgainSilentlyAndTheServersUpdateNoticeOrLoginRefusalIsShown() {
        loginAs(1002, "rsm@1002")
        var main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The listener ignores the sync result; each case is judged by the dialog that follows
        // instead.
        val sync = { m: MainActivity ->
            m.syncData(m, m.window.decorView, object : SyncStatusListener {
                override fun onSyncData(syncDataStatus: Boolean) {}
            })
        }
        // The token is read before the revocation so it can be compared after the sync.
        val expired = AppPreferences.getString("token", "")
        server.revokeTokens()
        sync(main)
        // A visible proceed button marks the end of the sync. A changed token then shows that the
        // app logged in again with its saved credentials.
        idleUntil("the data sync") { ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_proceed)?.visibility == View.VISIBLE }
        assertNotEquals(expired, AppPreferences.getString("token", ""))

        // The notice text must quote this same version number.
        server.minAppVersion = 38
        try {
            sync(main)
            idleUntil("the update notice") { dialogShows("App Update Notification") }
            assertTrue(dialogShows("A new version of Premier Pulse is available. Please update the app to version 38 to continue."))
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.confirm_button).performClick()
            // Confirming the notice opens the store page for the app's package.
            assertEquals("market://details?id=com.zenvetec.premierpulse", shadowOf(main).nextStartedActivity.dataString)
        } finally {
            server.minAppVersion = server.world.minAppVersion
        }

        // With this password saved, the new login after revocation is refused, and the server's
        // message is shown.
        loginAs(1002, "an old password")
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        server.revokeTokens()
        sync(main)
        idleUntil("the server's message") { dialogShows("Invalid user code or password") }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.confirm_button).performClick()
        val login = shadowOf(main).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, login.component!!.className)
        // NEW_TASK together with CLEAR_TASK clears the activity stack, so going back cannot return
        // to MainActivity.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, login.flags)
        assertEquals("", AppPreferences.getString("token", "x"))
    }

    @Test
    fun anEmptyCompanyListStillSyncsToTheEnd() {
        // The list is cleared in place through a MutableList cast, after a copy has been kept so
        // it can be restored.
        val companies = server.world.companies as MutableList
        val all = companies.toList()
        companies.clear()
        try {
            // The test passes if syncAs gets through its whole sync with no companies.
            syncAs(1002, "rsm@1002")
        } finally {
            companies.addAll(all)
        }
    }
}
