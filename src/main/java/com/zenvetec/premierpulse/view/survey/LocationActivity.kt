/*
 * Shows a map, finds the device position once the map has loaded, and marks it there. The latest
 * fix is kept as "lat,lng" text in userLocation and handed back to the caller when the activity
 * finishes. Control runs from onCreate to bindMap, which asks the map fragment for its GoogleMap.
 * The map-loaded callback then runs the permission check, which leads to the device settings check
 * and, if that succeeds, to requestUserLocation. These steps share the map, callback and marker
 * fields, so google_map must be assigned before any later step runs; onPause removes the callback
 * that requestUserLocation registered.
 */
package com.zenvetec.premierpulse.view.survey

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.IntentSender
import android.content.pm.PackageManager
import android.graphics.Color
import android.location.Location
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.location.SettingsClient
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.tasks.Task
import com.zenvetec.premierpulse.R
import com.zenvetec.premierpulse.utilities.ScalingView
import com.zenvetec.premierpulse.utilities.constants.LOCATION_PERMISSION_REQUEST_CODE
import com.zenvetec.premierpulse.utilities.constants.REQUEST_CODE_GPS_SETTINGS
import com.zenvetec.premierpulse.view.BaseActivity

class LocationActivity : BaseActivity(), OnMapReadyCallback, View.OnClickListener {

    /**
     * The inflated root layout, kept so ScalingView can scale it before it becomes the content
     * view.
     */
    private var locationView: View? = null
    /**
     * The latest position as latitude and longitude joined by a comma. It stays empty until a fix
     * arrives, and setResult treats empty as cancellation.
     */
    var userLocation: String = ""
    private lateinit var toolbar: Toolbar
    /**
     * Set true only in checkForAppPermissionsAndGPSStatus once either location permission is held.
     * It gates the call to requestUserLocation after the settings check.
     */
    private var isAppPermissionGranted = false
    /**
     * Assigned in requestUserLocation. stopLocationUpdates reads it only when locationCallback is
     * non-null, and that field is set later in the same method, so the provider already exists by
     * then.
     */
    private lateinit var fusedLocationProvider: FusedLocationProviderClient
    /**
     * Assigned in onMapReady. Any method that touches it before that callback throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var google_map: GoogleMap
    /**
     * The marker that location updates move. It is null until the last known location or the
     * first update creates it.
     */
    private var marker_user: Marker? = null
    /**
     * Becomes true only after the map has finished loading. onResume checks it so the permission
     * check never runs before google_map exists.
     */
    private var isMapReady = false
    private var locationRequest: LocationRequest? = null
    /**
     * Kept so stopLocationUpdates can unregister the same instance that was passed to
     * requestLocationUpdates.
     */
    private var locationCallback: LocationCallback? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflated without a parent so the whole tree can be scaled before it is attached to the
        // window.
        locationView = layoutInflater.inflate(R.layout.activity_map_view, null)
        var scalingview = ScalingView(this)
        locationView?.let {
            scalingview.scaleRootView(it)
        }
        setContentView(locationView)
        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        // The built-in title is hidden because the toolbar's own TextView shows the screen title
        // instead.
        getSupportActionBar()?.setDisplayShowTitleEnabled(false)
        toolbar.findViewById<TextView>(R.id.toolbar_title).text = getString(R.string.map)
        toolbar.findViewById<TextView>(R.id.select_all).visibility = View.GONE
        toolbar.findViewById<ImageView>(R.id.imv_share).visibility = View.GONE
        toolbar.findViewById<ImageView>(R.id.imv_back).setOnClickListener {
            finish()
        }
        findViewById<Button>(R.id.btn_mark_location).setOnClickListener(this)

        // Map setup runs last, after setContentView, because bindMap looks the fragment up in that
        // layout.
        bindMap()
    }

    /**
     * The cast throws if the fragment under R.id.rootLayout is missing or is not a
     * SupportMapFragment. getMapAsync later delivers the map to onMapReady on this activity.
     */
    fun bindMap() {
        var mapFragment =
            supportFragmentManager.findFragmentById(R.id.rootLayout) as SupportMapFragment
        mapFragment.getMapAsync(this)
    }

    override fun onMapReady(googleMap: GoogleMap) {
        google_map = googleMap
        google_map.uiSettings.isZoomControlsEnabled = true
        google_map.uiSettings.isMyLocationButtonEnabled = true
        // Setting the Normal Map View
        google_map.mapType = GoogleMap.MAP_TYPE_NORMAL

        // Permission and location work wait for this loaded callback instead of running at once,
        // so isMapReady marks a map that has rendered.
        google_map.setOnMapLoadedCallback {
            isMapReady = true
            checkForAppPermissionsAndGPSStatus()
        }
    }

    /**
     * Mark Location and Save both hand the fix back. A null view gives a null id, which matches no
     * branch.
     */
    override fun onClick(v: View?) {
        var id: Int? = v?.id

        when (id) {
            R.id.btn_cancel -> {
                finish()
            }

            R.id.btn_save, R.id.btn_mark_location -> {
                setResult()
            }
        }
    }

    /**
     * With a fix, returns RESULT_OK and an extra "user_location" such as "12.5,77.25". With no fix
     * yet, it returns RESULT_CANCELED and an empty Intent. Both branches finish the activity.
     */
    fun setResult() {
        if (userLocation.isNotEmpty()) {
            var intent: Intent = Intent()
            intent.putExtra("user_location", userLocation)
            setResult(Activity.RESULT_OK, intent)
            finish()
        } else {
            setResult(Activity.RESULT_CANCELED, Intent())
            finish()

        }
    }

    /**
     * Runs the permission and settings chain again on return, for example after a settings dialog
     * or a pause, which stopped the updates. The isMapReady test keeps it from touching google_map
     * before onMapReady has assigned it. It runs only while a location permission is held: the
     * permission dialog itself pauses the activity, so a refusal would be asked again on every
     * return; a grant at the prompt goes on through onRequestPermissionsResult.
     */
    override fun onResume() {
        super.onResume()
        if (null != supportFragmentManager.findFragmentById(R.id.rootLayout) && isMapReady &&
            (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            checkForAppPermissionsAndGPSStatus()
        }
    }

    /**
     * Either location permission granted from the request in checkForAppPermissionsAndGPSStatus
     * runs that check again, which goes on to the settings check and the location updates.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == LOCATION_PERMISSION_REQUEST_CODE && grantResults.any { it == PackageManager.PERMISSION_GRANTED }) {
            checkForAppPermissionsAndGPSStatus()
        }
    }


    /**
     * Stops updates on every pause so the callback never runs while the activity is in the
     * background.
     */
    override fun onPause() {
        super.onPause()
        if (null != supportFragmentManager.findFragmentById(R.id.mapView)) {
            supportFragmentManager.findFragmentById(R.id.mapView)!!.onPause()
        }
        stopLocationUpdates()
    }

    /**
     * This and onLowMemory forward the lifecycle event to the fragment found under R.id.mapView,
     * if there is one.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (null != supportFragmentManager.findFragmentById(R.id.mapView)) {
            supportFragmentManager.findFragmentById(R.id.mapView)!!.onDestroy()
        }
    }

    override fun onLowMemory() {
        super.onLowMemory()
        if (null != supportFragmentManager.findFragmentById(R.id.mapView)) {
            supportFragmentManager.findFragmentById(R.id.mapView)!!.onLowMemory()
        }
    }

    /**
     * Holding either fine or coarse location counts as granted. If neither is held, both are
     * requested with request code 7171, but only on API 23 and up; on older versions nothing
     * further happens here.
     */
    private fun checkForAppPermissionsAndGPSStatus() {
        if (ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(
                    arrayOf(
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    ), LOCATION_PERMISSION_REQUEST_CODE
                )
            }
        } else {
            isAppPermissionGranted = true
            // Enabling the my-location layer needs a location permission, which the test above has
            // just confirmed.
            google_map.isMyLocationEnabled = true
            checkForGPSStatus()
        }
    }


    /**
     * Builds a high-accuracy request only to ask the settings client whether the device location
     * settings can satisfy it. On success, and only if permission was granted, the location fetch
     * starts.
     */
    private fun checkForGPSStatus() {
        // Location request used to check the device location settings
        val mLocationRequestHighAccuracy = LocationRequest.create()
        mLocationRequestHighAccuracy.interval = 1000
        mLocationRequestHighAccuracy.fastestInterval = 2000
        mLocationRequestHighAccuracy.priority = LocationRequest.PRIORITY_HIGH_ACCURACY

        val builder = LocationSettingsRequest.Builder().addLocationRequest(
            mLocationRequestHighAccuracy
        )

        val client: SettingsClient = LocationServices.getSettingsClient(this)
        val task: Task<LocationSettingsResponse> = client.checkLocationSettings(builder.build())
        task.addOnCompleteListener { task ->
            try {
                // getResult rethrows a failed task as ApiException, which sends control to the
                // catch block.
                val response = task.getResult(ApiException::class.java)
                if (isAppPermissionGranted) {
                    requestUserLocation()
                }
            } catch (exception: ApiException) {
                when (exception.getStatusCode()) {
                    // When the user can fix the settings, a system dialog is started with request
                    // code 100. Any other status code is ignored, so no location is requested.
                    CommonStatusCodes.RESOLUTION_REQUIRED -> try {
                        val resolvable = exception as ResolvableApiException
                        resolvable.startResolutionForResult(this, REQUEST_CODE_GPS_SETTINGS)
                    } catch (e: IntentSender.SendIntentException) {
                        // Ignore the error.
                    } catch (e: ClassCastException) {
                        // Ignore, should be an impossible error.
                    }
                }
            }
        }
    }

    /**
     * Permission is checked again because the provider calls below require it; with none held, it
     * returns to the permission step. Otherwise it uses the last known location for an immediate
     * marker and then registers continuous updates.
     */
    private fun requestUserLocation() {
        fusedLocationProvider = LocationServices.getFusedLocationProviderClient(this)
        if (ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            checkForAppPermissionsAndGPSStatus()
            return
        }
        // lastLocation can succeed with a null location when no recent fix exists. In that case
        // nothing changes and the continuous updates below supply the position.
        fusedLocationProvider.lastLocation
            .addOnSuccessListener { location ->
                if (location != null) {
                    val userLocation = LatLng(location.latitude, location.longitude)
                    findViewById<TextView>(R.id.tv_user_latlng).setText(getString(R.string.location_tagged))
                    findViewById<TextView>(R.id.tv_user_latlng).setTextColor(Color.parseColor("#0000ff"))
                    // Latitude and longitude are joined with a comma, so 12.5 and 77.25 give
                    // "12.5,77.25".
                    this.userLocation =
                        userLocation.latitude.toString() + "," + userLocation.longitude.toString()
                    // The marker is kept for the updates, and one already placed by an earlier run
                    // (before a pause) moves here instead of leaving a second one behind.
                    marker_user = marker_user?.apply { position = userLocation } ?: google_map.addMarker(
                        MarkerOptions().position(userLocation)
                            .icon(
                                BitmapDescriptorFactory.fromResource(R.drawable.pic_marker)
                            )
                    )
                    google_map.moveCamera(CameraUpdateFactory.newLatLng(userLocation))
                    // The camera is centred first, then the zoom to level 18 is animated.
                    google_map.animateCamera(CameraUpdateFactory.zoomTo(18f))
                }
            }
            .addOnFailureListener { e ->
                Log.d("LocationActivity", "Error trying to get last GPS location")
                findViewById<TextView>(R.id.tv_user_latlng).setText(getString(R.string.location_not_available))
                findViewById<TextView>(R.id.tv_user_latlng).setTextColor(Color.parseColor("#FF0000"))
                e.printStackTrace()
            }

        // Create the location request to start receiving updates
        val mLocationRequestHighAccuracy = LocationRequest.create()
        mLocationRequestHighAccuracy.interval = 1000
        mLocationRequestHighAccuracy.fastestInterval = 2000
        mLocationRequestHighAccuracy.priority = LocationRequest.PRIORITY_HIGH_ACCURACY

        val locationSettingsRequest = LocationSettingsRequest.Builder().apply {
            addLocationRequest(mLocationRequestHighAccuracy)
        }.build()

        val settingsClient = LocationServices.getSettingsClient(this)
        settingsClient.checkLocationSettings(locationSettingsRequest)


        // A callback from an earlier run of this method is removed first, since only the newest is
        // kept for stopLocationUpdates.
        stopLocationUpdates()
        // Each update refreshes userLocation and the status text. The first update creates the
        // marker, unless the last known location did, and zooms to level 18. Later updates move
        // the marker and camera only when the new fix is at least 100 meters from the marker, so a
        // 40 m drift leaves the map still while userLocation changes.
        locationCallback = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult) {
                val location = locationResult.lastLocation
                if (location != null) {
                    val currentLatLng = LatLng(location.latitude, location.longitude)
                    findViewById<TextView>(R.id.tv_user_latlng).setText(getString(R.string.location_tagged))
                    findViewById<TextView>(R.id.tv_user_latlng).setTextColor(Color.parseColor("#0000ff"))
                    userLocation = currentLatLng.latitude.toString() + "," + currentLatLng.longitude.toString()
                    Log.d("check_location", "Location Update Method: Lat" + currentLatLng.latitude + " Long:" + currentLatLng.longitude)
                    if (marker_user == null) {
                        marker_user = google_map.addMarker(
                            MarkerOptions().position(currentLatLng)
                                .icon(
                                    BitmapDescriptorFactory.fromResource(R.drawable.pic_marker)
                                )
                        )
                        google_map.animateCamera(
                            CameraUpdateFactory.newLatLngZoom(currentLatLng, 18f)
                        )
                    } else {
                        // Set distance for smooth operation
                        if (getDistanceBetweenTwoPoints(marker_user!!, currentLatLng) >= 100.0) {
                            // The marker jumps straight to the new fix, and the camera follows at
                            // zoom 18.
                            marker_user?.position = currentLatLng
                            google_map.animateCamera(
                                CameraUpdateFactory.newLatLngZoom(currentLatLng, 18f)
                            )
                        }
                    }
                }
            }
        }

        // With a null Looper, the fused provider delivers callbacks on the calling thread's
        // looper, here the main thread.
        fusedLocationProvider.requestLocationUpdates(
            mLocationRequestHighAccuracy,
            locationCallback!!,
            null
        )
    }

    /**
     * Acts only after requestUserLocation has registered a callback. The result of the removal is
     * only logged and changes no state.
     */
    private fun stopLocationUpdates() {
        if (locationCallback != null) {
            val removeTask: Task<Void> =
                fusedLocationProvider.removeLocationUpdates(locationCallback!!)
            removeTask.addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    Log.d("Location", "Location Callback removed.")
                } else {
                    Log.d("Location", "Failed to remove Location Callback.")
                }
            }
        }
    }

    // Function to calculate the difference(in meters) between user gps location and current location
    private fun getDistanceBetweenTwoPoints(marker_user: Marker, user_location: LatLng): Double {
        // Each point is wrapped in a Location so distanceTo can give the distance in meters. The
        // float result is widened to Double for the 100 m comparison in the update callback.
        val locationA = Location("")
        locationA.setLatitude(marker_user.position.latitude)
        locationA.setLongitude(marker_user.position.longitude)

        val locationB = Location("")
        locationB.setLatitude(user_location.latitude)
        locationB.setLongitude(user_location.longitude)

        val distance = locationA.distanceTo(locationB)
        return distance.toDouble()
    }
}
