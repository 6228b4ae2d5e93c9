/*
 * Shows customer locations from intent extras as markers on a map. onCreate reads the extras into
 * the list, the single customer and the list type, then requests the map asynchronously. Once the
 * map is ready and loaded, the permission check runs, enables the my-location layer and starts a
 * location-settings check. That check's completion listener clears the map and draws either the
 * list markers chosen by customerListType or the single customer's two markers, then prompts for
 * settings if they are unmet. isAppPermissionGranted gates all drawing, and mGoogleMap must be
 * assigned in onMapReady before any drawing method runs.
 */
package com.zenvetec.premierpulse.view.booking_analysis

import android.Manifest
import android.content.IntentSender
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.google.android.gms.location.SettingsClient
import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MarkerOptions
import com.zenvetec.premierpulse.R
import com.zenvetec.premierpulse.data.model.CustomerWise
import com.zenvetec.premierpulse.data.model.LatLngInfo
import com.zenvetec.premierpulse.utilities.constants.LOCATION_PERMISSION_REQUEST_CODE
import com.zenvetec.premierpulse.utilities.constants.REQUEST_CODE_GPS_SETTINGS

class MapsActivity : AppCompatActivity(), OnMapReadyCallback {

    /**
     * Assigned only in onMapReady; the permission check and every drawing method use it, so they
     * must run after that callback.
     */
    private lateinit var mGoogleMap: GoogleMap
    private lateinit var mapFragment: SupportMapFragment
    private lateinit var toolbar: Toolbar
    /**
     * Set true once fine or coarse location is held; the settings listener draws markers only
     * while it is true.
     */
    private var isAppPermissionGranted: Boolean = false
    /**
     * A non-empty list selects list mode in the settings listener; otherwise the single customer
     * in customerWise is drawn.
     */
    private var customerWiseList: ArrayList<CustomerWise> = ArrayList()
    /**
     * Set only from the customer_booked_location extra and read only when customerWiseList is
     * empty.
     */
    private lateinit var customerWise: CustomerWise
    /**
     * Picks the list drawing method; a value other than "Productive", "All" or "Non Productive"
     * draws no list markers but still shows the overlay.
     */
    private var customerListType: String = "All"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_maps)

        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        // The custom toolbar_title view carries the title, so the default title is hidden, and the
        // shared toolbar's action views are hidden too.
        supportActionBar?.setDisplayShowTitleEnabled(false)
        (toolbar.findViewById(R.id.select_all) as TextView).visibility = View.GONE
        (toolbar.findViewById(R.id.imv_filter) as ImageView).visibility = View.GONE
        (toolbar.findViewById(R.id.imv_share) as ImageView).visibility = View.GONE
        (toolbar.findViewById(R.id.sort_by) as TextView).visibility = View.GONE
        (toolbar.findViewById(R.id.imv_show_all_markers) as ImageView).visibility = View.GONE
        (toolbar.findViewById(R.id.toolbar_title) as TextView).text =
            getString(R.string.customer_wise_maps)

        (toolbar.findViewById(R.id.imv_back) as ImageView).setOnClickListener {
            finish()
        }
        if(customerWiseList.isNotEmpty()) {
            customerWiseList.clear()
        }
        // Each extra overwrites its field only when present, so a missing extra keeps the field's
        // default.
        if (intent != null) {
            if (intent.getParcelableExtra<CustomerWise>("customer_booked_location") != null) {
                customerWise =
                    intent.getParcelableExtra<CustomerWise>("customer_booked_location")!!
            }

            if (intent.getStringExtra("list_type") != null) {
                customerListType = intent.getStringExtra("list_type")!!
            }
            if (intent.getParcelableArrayListExtra<CustomerWise>("all_locations") != null)
                customerWiseList =
                    intent.getParcelableArrayListExtra<CustomerWise>("all_locations")!!

        }

        // Nothing is drawn here; onMapReady is called later with the map.
        mapFragment =
            supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        mapFragment.getMapAsync(this)
    }

    /**
     * Drawing waits for the map-loaded callback because newLatLngBounds camera updates need a
     * laid-out map; the chain continues in checkForAppPermissionsAndGPSStatus.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        mGoogleMap = googleMap
        googleMap.uiSettings.isZoomControlsEnabled = true
        mGoogleMap.mapType = GoogleMap.MAP_TYPE_NORMAL

        mGoogleMap.setOnMapLoadedCallback {
            checkForAppPermissionsAndGPSStatus()
        }
    }

    /**
     * Builds up to two markers from customerWise, keeping each location only when both latitude
     * and longitude are above zero. For example, "12.9,77.6" is kept, while "0.0,0.0" or
     * "-33.8,151.2" is dropped, so locations south of the equator or west of Greenwich never
     * appear. The customer location gets ic_pin_updated and the booked location gets
     * ic_pin_actual. The camera is then fitted to the kept points with 300 px padding.
     */
    private fun mapCustomerAndBookedMarkers() {
        var customerLocationLatLng = splitCoordinates(customerWise.customerLocation)
        var bookedLocationLatLng = splitCoordinates(customerWise.bookedLocation)

        val dataList: ArrayList<LatLngInfo> = ArrayList()
        if (customerLocationLatLng.latitude > 0.0 && customerLocationLatLng.longitude > 0.0) {
            dataList.add(LatLngInfo().apply {
                latLng = customerLocationLatLng
                locationInfo = "Customer Location"
            })
        }

        if (bookedLocationLatLng.latitude > 0.0 && bookedLocationLatLng.longitude > 0.0) {
            dataList.add(LatLngInfo().apply {
                latLng = bookedLocationLatLng
                locationInfo = "Booked Location"
            })
        }

        // Collects every drawn point so that the camera can frame all of them.
        val builder = LatLngBounds.Builder()
        dataList.forEach { info ->
            val latLng = LatLng(info.latLng.latitude, info.latLng.longitude)
            val markerOptions = MarkerOptions().position(latLng).apply {
                // The icon is chosen by comparing the label set above, so the two strings must
                // match exactly.
                if (info.locationInfo == "Customer Location") {
                    icon(
                        BitmapDescriptorFactory.fromResource(
                            R.drawable.ic_pin_updated
                        )
                    )
                    title(info.locationInfo)
                } else {
                    icon(
                        BitmapDescriptorFactory.fromResource(
                            R.drawable.ic_pin_actual
                        )
                    )
                    title(info.locationInfo)
                }

            }
            mGoogleMap.addMarker(markerOptions)
            builder.include(markerOptions.position)
        }

        // The camera is fitted only when a location passed the positive check.
        if (dataList.isEmpty()) return
        val bounds: LatLngBounds = builder.build()
        // Padding is in pixels, kept clear on each side of the bounds.
        val padding = 300
        val cu: CameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, padding)
        // moveCamera jumps to the bounds, then animateCamera targets the same update.
        mGoogleMap.moveCamera(cu)
        mGoogleMap.animateCamera(cu)
    }

    /**
     * Marks the booked location of each customer whose latitude and longitude are both positive,
     * titled with the name and with the address as snippet. The bounds of those points are fitted
     * with no padding, while the other list modes use 300.
     */
    private fun mapAllListMarkers() {
        val builder = LatLngBounds.Builder()
        // Tracks whether the builder got any point, because LatLngBounds.Builder.build throws when
        // no point was included.
        var included = false
        customerWiseList.forEach { customer ->
            var bookedLocationLatLng = splitCoordinates(customer.bookedLocation)
            if (bookedLocationLatLng.latitude > 0.0 && bookedLocationLatLng.longitude > 0.0) {
                val latLng = LatLng(bookedLocationLatLng.latitude, bookedLocationLatLng.longitude)
                val markerOptions = MarkerOptions().position(latLng).apply {
                    title(customer.customer_name)
                    snippet(customer.address)
                    // Compared as text, so only the exact string "0" gets ic_pin_updated; "0.0" or
                    // "00" gets ic_pin_actual.
                    if (customer.total_value == "0") {
                        icon(
                            BitmapDescriptorFactory.fromResource(
                                R.drawable.ic_pin_updated
                            )
                        )
                    } else {
                        icon(
                            BitmapDescriptorFactory.fromResource(
                                R.drawable.ic_pin_actual
                            )
                        )
                    }
                }
                mGoogleMap.addMarker(markerOptions)
                builder.include(markerOptions.position)
                included = true
            }
        }
        // The camera is fitted only when a customer in the list had a positive latitude and
        // longitude.
        if (!included) return
        val bounds: LatLngBounds = builder.build()
        // Zero padding lets the outermost markers sit on the map edge.
        val padding = 0
        val cu: CameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, padding)
        mGoogleMap.moveCamera(cu)
        mGoogleMap.animateCamera(cu)
    }

    /**
     * Uses the same positive-coordinate filter and fitting as mapAllListMarkers, but draws every
     * marker with ic_pin_actual and uses 300 px padding.
     */
    private fun mapProductiveListMarkers() {
        val builder = LatLngBounds.Builder()
        var included = false
        customerWiseList.forEach { customer ->
            var bookedLocationLatLng = splitCoordinates(customer.bookedLocation)
            if (bookedLocationLatLng.latitude > 0.0 && bookedLocationLatLng.longitude > 0.0) {
                val latLng = LatLng(bookedLocationLatLng.latitude, bookedLocationLatLng.longitude)
                val markerOptions = MarkerOptions().position(latLng).apply {
                    icon(
                        BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_actual)
                    )
                    title(customer.customer_name)
                    snippet(customer.address)
                }
                mGoogleMap.addMarker(markerOptions)
                builder.include(markerOptions.position)
                included = true
            }
        }
        // The camera is fitted only when a customer in the list had a positive latitude and
        // longitude.
        if (!included) return
        val bounds: LatLngBounds = builder.build()
        val padding = 300
        val cu: CameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, padding)
        mGoogleMap.moveCamera(cu)
        mGoogleMap.animateCamera(cu)
    }

    /**
     * Same as mapProductiveListMarkers except that every marker uses ic_pin_updated.
     */
    private fun mapNonProductiveListMarkers() {
        val builder = LatLngBounds.Builder()
        var included = false
        customerWiseList.forEach { customer ->
            var bookedLocationLatLng = splitCoordinates(customer.bookedLocation)
            if (bookedLocationLatLng.latitude > 0.0 && bookedLocationLatLng.longitude > 0.0) {
                val latLng = LatLng(bookedLocationLatLng.latitude, bookedLocationLatLng.longitude)
                val markerOptions = MarkerOptions().position(latLng).apply {
                    icon(
                        BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_updated)
                    )
                    title(customer.customer_name)
                    snippet(customer.address)
                }
                mGoogleMap.addMarker(markerOptions)
                builder.include(markerOptions.position)
                included = true
            }
        }
        // The camera is fitted only when a customer in the list had a positive latitude and
        // longitude.
        if (!included) return
        val bounds: LatLngBounds = builder.build()
        val padding = 300
        val cu: CameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, padding)
        mGoogleMap.moveCamera(cu)
        mGoogleMap.animateCamera(cu)
    }

    /**
     * Parses "lat,lng" text by splitting on commas and reading only the first two fields, so
     * "1.5,2.5,9" gives (1.5, 2.5). Text without a comma throws IndexOutOfBoundsException, and a
     * non-numeric field throws NumberFormatException.
     */
    private fun splitCoordinates(coordinates: String): LatLng {
        val lat: Double = coordinates.split(",")[0].toDouble()
        val lng: Double = coordinates.split(",")[1].toDouble()
        return LatLng(lat, lng)
    }

    /**
     * Either fine or coarse location is enough; a request is made only when both are missing.
     * Below API 23 nothing happens in the missing branch.
     */
    private fun checkForAppPermissionsAndGPSStatus() {
        if (ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED &&
            ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            if (Build.VERSION.SDK_INT >= 23) {
                // Granting request 7171 runs this check again from onRequestPermissionsResult.
                requestPermissions(
                    arrayOf(
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    ),
                    LOCATION_PERMISSION_REQUEST_CODE
                )
            }
        } else {
            // The my-location layer requires a location permission, so it is enabled only in this
            // granted branch.
            isAppPermissionGranted = true
            mGoogleMap.isMyLocationEnabled = true
            mGoogleMap.uiSettings.isMyLocationButtonEnabled = true
            checkForGPSStatus()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Any granted entry, fine or coarse, reruns the check; if every entry is denied, no
        // markers are ever drawn.
        if (requestCode == LOCATION_PERMISSION_REQUEST_CODE && grantResults.any { it == PackageManager.PERMISSION_GRANTED }) {
            checkForAppPermissionsAndGPSStatus()
        }
    }

    /**
     * Asks the settings client whether device settings satisfy a high-accuracy request. The
     * intervals only describe that request for the check; no location updates are requested.
     */
    private fun checkForGPSStatus() {
        val locationRequest =
            LocationRequest.create().setInterval(1000L)
                .setFastestInterval(2000L)
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
        val builder = LocationSettingsRequest.Builder().addLocationRequest(locationRequest)
        val client: SettingsClient = LocationServices.getSettingsClient(this)
        val task = client.checkLocationSettings(builder.build())
        // Markers are drawn inside this listener for both success and failure of the settings
        // check; the result is read after them, so unmet settings throw the ApiException caught
        // below.
        task.addOnCompleteListener {
            try {
                if (isAppPermissionGranted) {
                    // Clearing first means a repeated check redraws the markers instead of
                    // stacking duplicates.
                    mGoogleMap.clear()
                    if (customerWiseList.isNotEmpty()) {
                        when (customerListType) {
                            "Productive" -> {
                                mapProductiveListMarkers()
                            }
                            "All" -> {
                                mapAllListMarkers()
                            }
                            "Non Productive" -> {
                                mapNonProductiveListMarkers()
                            }
                        }
                        // The overlay is shown only in list mode and hidden for the
                        // single-customer view.
                        findViewById<LinearLayout>(R.id.ll_map_overlay).visibility = View.VISIBLE
                    } else {
                        findViewById<LinearLayout>(R.id.ll_map_overlay).visibility = View.GONE
                        mapCustomerAndBookedMarkers()
                    }
                }
                it.getResult(ApiException::class.java)
            } catch (exception: ApiException) {
                // Only RESOLUTION_REQUIRED leads to a prompt; any other status code ends silently.
                when (exception.statusCode) {
                    LocationSettingsStatusCodes.RESOLUTION_REQUIRED -> {//When GPS is not enabled.
                        //Prompt the user to enable gps
                        try {
                            val resolve: ResolvableApiException =
                                exception as ResolvableApiException
                            // The user's answer comes back as an activity result with
                            // REQUEST_CODE_GPS_SETTINGS; the markers were already drawn before
                            // this prompt.
                            resolve.startResolutionForResult(this@MapsActivity, REQUEST_CODE_GPS_SETTINGS)
                        } catch (ex: IntentSender.SendIntentException) {

                        } catch (e: ClassCastException) {
                        }
                    }
                    else -> {
                    }
                }
            }
        }
    }
}
