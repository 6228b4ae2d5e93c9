/*
 * Checks the home screen's banner for surveys awaiting upload: a survey is written straight into
 * Room, the main activity is opened and its sync icon is tapped. Uploads run as enqueued
 * JobIntentService work, which JobWorkTest lets the test run on demand, and the outcome is read
 * from the toast, the server's stored surveys and the banner. One test covers offline and online
 * taps; the other covers a refused upload and a 401 that logs the user out.
 */
package com.zenvetec.premierpulse

import android.net.ConnectivityManager
import android.view.View
import com.zenvetec.premierpulse.data.model.PostQuestion
import com.zenvetec.premierpulse.data.model.ShopInfo
import com.zenvetec.premierpulse.utilities.preferences.AppPreferences
import com.zenvetec.premierpulse.view.LoginActivity
import com.zenvetec.premierpulse.view.navigation.MainActivity
import io.reactivex.Flowable
import io.reactivex.schedulers.Schedulers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.server.long
import stubs.server.str

class HomeTest : JobWorkTest() {

    /** A survey of [customer] answered as 1002 today, waiting in Room as the survey screens leave it. */
    private fun answered(customer: Long) = Flowable.fromCallable {
        App.questionnaireDAO.insertShopInfo(ShopInfo(customer, 1002, surveyDate = today.toString(),
            startTime = "10:00:00 AM", endTime = "10:06:30 AM", locationTagged = "false", currentLat = 31.51, currentLng = 74.35))
        App.questionnaireDAO.insertPostQuestions(listOf(PostQuestion(1, "y", 0, "Zen Foods", customer)))
    }.subscribeOn(Schedulers.io()).blockingFirst()

    private fun open(): MainActivity {
        loginAs(1002, "rsm@1002")
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    /**
     * The banner counts as shown only while the sync row is visible and the welcome text is gone.
     */
    private fun banner(main: MainActivity) = main.findViewById<View>(R.id.rl_sync).visibility == View.VISIBLE &&
        main.findViewById<View>(R.id.tv_welcome).visibility == View.GONE

    @Test
    fun theBannerShowsWhileSurveysWaitAndItsSyncIconUploadsThemWhenOnline() {
        answered(5002)
        val main = open()
        idleUntil("the banner") { banner(main) }

        val connectivity = shadowOf(main.getSystemService(ConnectivityManager::class.java))
        // The current network is kept so it can be restored after the offline tap.
        val online = main.getSystemService(ConnectivityManager::class.java).activeNetworkInfo
        connectivity.setActiveNetworkInfo(null)
        main.findViewById<View>(R.id.imv_sync).performClick()
        waitFor("the message") { shows(main, "Please connect to the internet and try again") }
        // An offline tap enqueues no work.
        assertTrue(enqueuedWork().isEmpty())

        connectivity.setActiveNetworkInfo(online)
        main.findViewById<View>(R.id.imv_sync).performClick()
        // Runs the upload the tap enqueued and lands its main-thread result.
        runEnqueuedWork()
        assertEquals("Survey data has been uploaded successfully", ShadowToast.getTextOfLatestToast())
        assertTrue(server.world.surveys.any {
            it.long("customerCode") == 5002L && it.long("employeeCode") == 1002L && it.str("endTime") == "10:06:30 AM"
        })
        idleUntil("the banner to hide") { !banner(main) }
    }

    @Test
    fun aRefusedUploadKeepsTheSurveysAndA401LogsTheUserOut() {
        // The survey uses a customer code the server refuses.
        answered(999999)
        val main = open()
        idleUntil("the banner") { banner(main) }
        main.findViewById<View>(R.id.imv_sync).performClick()
        runEnqueuedWork()
        assertEquals("Survey data could not be uploaded, please try again", ShadowToast.getTextOfLatestToast())
        // A refused upload leaves the banner up.
        assertTrue(banner(main))

        server.revokeTokens()
        main.findViewById<View>(R.id.imv_sync).performClick()
        runEnqueuedWork()
        assertEquals("Authorize token is invalid", ShadowToast.getTextOfLatestToast())
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        assertTrue(main.isFinishing)
        // A default of "x" keeps a missing key from passing as an empty token.
        assertEquals("", AppPreferences.getString("token", "x"))
    }
}
