/*
 * Checks the screen where a manager approves or denies shops' newly tagged locations: the list
 * must match the pending tags in the stub server's world. A row opens a map with the stored and
 * the new position; approve or deny asks for confirmation, saves, and reloads the list. Tests also
 * cover granting location at the prompt, leaving with back, and a refused token.
 */
package com.zenvetec.premierpulse

import android.Manifest
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.LatLng
import com.zenvetec.premierpulse.utilities.preferences.AppPreferences
import com.zenvetec.premierpulse.view.LoginActivity
import com.zenvetec.premierpulse.view.navigation.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import stubs.server.Tag
import java.time.Duration

/** A tall screen, so every row of a list is laid out. */
@Config(qualifiers = "h1600dp")
class LocationsVerificationTest : AppTest() {

    /**
     * Fine location is granted before login unless a test needs the app's own permission prompt.
     */
    private fun open(code: Long, password: String, granted: Boolean = true): MainActivity {
        if (granted) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        loginAs(code, password)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        tapDrawer(main, "Locations Verification")
        return main
    }

    /**
     * Nullable because the list is gone once the screen closes.
     */
    private fun list(main: MainActivity) = main.findViewById<RecyclerView?>(R.id.rv_task_management_list)

    /** The customer names of the rows on screen. */
    private fun rows(main: MainActivity) = (0 until (list(main)?.childCount ?: 0))
        .map { texts(list(main)!!.getChildAt(it)).first { t -> t.startsWith("Customer: ") }.removePrefix("Customer: ") }

    /**
     * Pending tags' customer names in world order, which the shown rows must equal.
     */
    private fun pending() = server.world.tags.filter { it.status == "pending" }.map { server.world.customer(it.customer).name }

    /** Opens the row's map, answers the confirmation of [action] with Yes, and waits for the reload. */
    private fun verify(main: MainActivity, row: Int, action: Int) {
        val before = server.received.size
        list(main)!!.getChildAt(row).findViewById<ImageView>(R.id.imv_customer_address).performClick()
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.rl_map_view).visibility)
        main.findViewById<View>(action).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The reload counts only after a verification request newer than the snapshot, with the
        // rows matching what is still pending.
        idleUntil("the reload") { server.received.drop(before).any { it.path.endsWith("Verification/1001") } && rows(main) == pending() }
    }

    @Test
    fun aShopsNewLocationIsShownOnTheMapThenApprovedOrDeniedUntilNoneWait() {
        val main = open(1001, "nsm@1001")
        idleUntil("the shops") { rows(main).isNotEmpty() && rows(main) == pending() }

        main.findViewById<SearchView>(R.id.search_view).setQuery("city", false)
        // The search leaves one matching shop.
        idleUntil("the search") { rows(main) == listOf("City Mart") }
        val tag = server.world.tags.first { it.customer == 5002L && it.status == "pending" }
        list(main)!!.getChildAt(0).findViewById<ImageView>(R.id.imv_customer_address).performClick()
        var map: GoogleMap? = null
        main.findViewById<MapView>(R.id.map_view).getMapAsync { map = it }
        idleUntil("the markers") { map?.markers?.size == 2 }
        assertEquals(listOf("Actual Location", "Updated Location"), map!!.markers.map { it.title })
        // The first marker is the customer's stored position, the second the tag's new one.
        assertEquals(listOf(LatLng(31.5121, 74.3489), LatLng(tag.latitude, tag.longitude)), map!!.markers.map { it.position })

        verify(main, 0, R.id.ll_approve)
        assertEquals("approve", tag.status)
        // Approving moves the customer to the tag's coordinates.
        assertEquals(tag.latitude, server.world.customer(5002).latitude, 0.0)
        assertTrue(shows(main, "Location verification has been saved"))
        assertTrue("City Mart" !in rows(main))

        // Denies every remaining row, one reload at a time.
        while (rows(main).isNotEmpty()) verify(main, 0, R.id.ll_deny)
        // The saved message stays up for its time before the next one shows.
        idleUntil("the empty list message") { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); shows(main, "Shops List is empty") }
        assertTrue(server.world.tags.none { it.status == "pending" })
        // Customer 5003 was denied, so its stored latitude stays 0.0.
        assertEquals(0.0, server.world.customer(5003).latitude, 0.0)
    }

    @Test
    fun aLocationGrantedAtThePromptShowsTheMarkersAndBackThenLeavesTheScreen() {
        // Adds a pending tag so the list has a row whatever earlier tests approved or denied.
        val tag = Tag(5003, 31.5155, 74.3441, today.toString(), 1006) // a shop to verify, whichever test ran first
        server.world.tags.add(tag)
        try {
            val main = open(1001, "nsm@1001", granted = false)
            idleUntil("the shops") { rows(main).isNotEmpty() }
            list(main)!!.getChildAt(0).findViewById<ImageView>(R.id.imv_customer_address).performClick()
            var map: GoogleMap? = null
            main.findViewById<MapView>(R.id.map_view).getMapAsync { map = it }
            idleUntil("the permission prompt") { shadowOf(main).lastRequestedPermission != null }
            val asked = shadowOf(main).lastRequestedPermission
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
            // The permission is granted in the app first, then the result is delivered with the
            // second requested permission denied.
            main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED))
            idleUntil("the markers") { map?.markers?.size == 2 }

            // The first back closes the map, the second leaves the screen.
            main.onBackPressed()
            assertEquals(View.GONE, main.findViewById<View>(R.id.rl_map_view).visibility)
            main.onBackPressed()
            idleUntil("the screen to close") { list(main) == null }
        } finally {
            server.world.tags.remove(tag)
        }
    }

    @Test
    fun aRefusedTokenSendsTheUserBackToLogin() {
        loginAs(1001, "nsm@1001")
        server.revokeTokens()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        tapDrawer(main, "Locations Verification")
        // peek leaves the started intent in place.
        idleUntil("the login screen") { shadowOf(main).peekNextStartedActivity()?.component?.className == LoginActivity::class.java.name }
        // Logging out with a refused token clears the stored token.
        assertEquals("", AppPreferences.getString("token", ""))
    }
}
