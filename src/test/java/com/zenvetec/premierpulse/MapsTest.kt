/*
 * Checks the map screen opened from the booking-analysis customer list. Tests log in as 1001, open
 * a detail list with openDetail, tap a map icon and pass the started intent to openMap. openMap
 * grants location, turns GPS on and waits until the GoogleMap from getMapAsync meets a drawn
 * condition. pins turns each marker into its title, icon resource id and position, so one
 * assertEquals compares a whole map. The cases are a shop with a booking location, a shop with
 * none, permission granted at runtime, and the all-customers map filtered by the productive and
 * non-productive radio buttons.
 */
package com.zenvetec.premierpulse

import android.Manifest
import android.content.Intent
import android.location.LocationManager
import android.view.View
import android.widget.RadioButton
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.zenvetec.premierpulse.view.booking_analysis.MapsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class MapsTest : BookingAnalysisBase() {

    /** Starts [intent]'s map with location allowed and on, and waits until it is [drawn] (by default, has pins). */
    private fun openMap(intent: Intent, drawn: (GoogleMap) -> Boolean = { it.markers.isNotEmpty() }): Pair<MapsActivity, GoogleMap> {
        // Permission and provider are set before the activity is built, so the screen finds
        // location usable on its first check.
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        val maps = Robolectric.buildActivity(MapsActivity::class.java, intent).setup().get()
        // map stays null until the getMapAsync callback runs on the looper. The wait counts null
        // as not drawn, so the !! on return holds once the wait ends.
        var map: GoogleMap? = null
        (maps.supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).getMapAsync { map = it }
        waitFor("the map") { map?.let(drawn) == true }
        return maps to map!!
    }

    /** Logs 1001 in, opens Naveed's (1011) customers of today and taps Sea View Mart's map: its intent. */
    private fun seaViewMartsMap(): Intent {
        loginAs(1001, "nsm@1001")
        // A one-day customer-wise list for 1011; waiting for exactly 2 rows makes sure both are
        // laid out before the lookup by name.
        val a = openDetail(1011, "customer_wise", today, today)
        waitFor("the customers") { rows(a, R.id.rv_customer_wise).size == 2 }
        row(a, R.id.rv_customer_wise, "Sea View Mart").findViewById<View>(R.id.tv_gotToMap).performClick()
        // Returns the tap's intent without launching it, so each caller decides whether location
        // is already granted.
        return shadowOf(a).nextStartedActivity
    }

    /**
     * Each marker becomes [title, icon id, latitude, longitude], e.g. ["Customer Location",
     * ic_pin_updated, 24.8138, 67.03], so order and icons are checked too.
     */
    private fun pins(map: GoogleMap) = map.markers.map { listOf(it.title, it.icon.resourceId, it.position.latitude, it.position.longitude) }

    @Test
    fun aCustomersMapPinsTheShopAndWhereItWasBooked() {
        val (maps, map) = openMap(seaViewMartsMap())

        // Both pins share the same coordinates here, so only the title and icon tell them apart.
        assertEquals(listOf(
            listOf("Customer Location", R.drawable.ic_pin_updated, 24.8138, 67.03),
            listOf("Booked Location", R.drawable.ic_pin_actual, 24.8138, 67.03)
        ), pins(map))
        // The camera centres on the shop, and the overlay stays hidden on a single-customer map.
        assertEquals(24.8138 to 67.03, map.cameraPosition.target.latitude to map.cameraPosition.target.longitude)
        assertEquals(View.GONE, maps.findViewById<View>(R.id.ll_map_overlay).visibility)
    }

    @Test
    fun locationGrantedWhenAskedPinsTheShop() {
        // Built with nothing granted, so the screen has to request permission before it can pin
        // anything.
        val maps = Robolectric.buildActivity(MapsActivity::class.java, seaViewMartsMap()).setup().get()
        var map: GoogleMap? = null
        (maps.supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).getMapAsync { map = it }
        waitFor("the permission request") { shadowOf(maps).lastRequestedPermission != null }

        // GPS is on before the answer arrives, so the grant alone lets the location check pass and
        // the two pins follow.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        answerPermission(maps, true)
        waitFor("the pins") { map!!.markers.size == 2 }
    }

    @Test
    fun aShopWithNoLocationOpensItsMapWithNoPin() {
        loginAs(1001, "nsm@1001")
        // Yesterday's list for 1006, which holds the shop that has no location.
        val a = openDetail(1006, "customer_wise", today.minusDays(1), today.minusDays(1))
        waitFor("the customers") { rows(a, R.id.rv_customer_wise).isNotEmpty() }
        row(a, R.id.rv_customer_wise, "Fresh Corner").findViewById<View>(R.id.tv_gotToMap).performClick()
        // The settings check that draws the pins runs in the same idle as the my-location layer is switched on.
        val (maps, map) = openMap(shadowOf(a).nextStartedActivity) { it.isMyLocationEnabled }

        // No markers at all, and the activity stays open rather than finishing.
        assertEquals(emptyList<Any>(), pins(map))
        assertFalse(maps.isFinishing)
    }

    @Test
    fun aDaysCustomersArePinnedByProductivityForTheListChosen() {
        loginAs(1001, "nsm@1001")
        val a = openDetail(1011, "customer_wise", today, today)
        waitFor("the customers") { rows(a, R.id.rv_customer_wise).size == 2 }
        // The show-all icon is visible because the list covers a single day.
        val all = a.findViewById<View>(R.id.imv_show_all_markers)
        assertEquals(View.VISIBLE, all.visibility)

        all.performClick()
        val (maps, map) = openMap(shadowOf(a).nextStartedActivity)
        assertEquals(listOf(
            listOf("Sea View Mart", R.drawable.ic_pin_actual, 24.8138, 67.03),
            listOf("Clifton Medicos", R.drawable.ic_pin_updated, 24.8155, 67.0288)
        ), pins(map))
        // The snippet of the first pin carries the shop's address.
        assertEquals("Boat Basin, Clifton, Karachi", map.markers[0].snippet)
        // The overlay is visible on the map of several customers, unlike the single-shop map.
        assertEquals(View.VISIBLE, maps.findViewById<View>(R.id.ll_map_overlay).visibility)

        // The radio choice changes what the next tap sends; each tap starts a new MapsActivity
        // with its own intent, so every filter is checked on a fresh map.
        a.findViewById<RadioButton>(R.id.rb_non_productive).performClick()
        all.performClick()
        assertEquals(listOf(listOf("Clifton Medicos", R.drawable.ic_pin_updated, 24.8155, 67.0288)), pins(openMap(shadowOf(a).nextStartedActivity).second))
        a.findViewById<RadioButton>(R.id.rb_productive).performClick()
        all.performClick()
        assertEquals(listOf(listOf("Sea View Mart", R.drawable.ic_pin_actual, 24.8138, 67.03)), pins(openMap(shadowOf(a).nextStartedActivity).second))

        // A two-day range hides the show-all icon; visibility is read right after openDetail
        // returns.
        val days = openDetail(1011, "customer_wise", today.minusDays(1), today)
        assertEquals(View.GONE, days.findViewById<View>(R.id.imv_show_all_markers).visibility)
    }
}
