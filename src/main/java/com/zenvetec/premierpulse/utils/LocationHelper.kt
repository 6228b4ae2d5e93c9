/*
 * Delivers the user's position to an OnSetUserUpdatedLocation listener through the fused location
 * client. startLocationUpdates must run first, because it creates the client and the high-accuracy
 * request that getLocationUpdates reads. Calling getLocationUpdates earlier throws, since those
 * lateinit fields are unset. getLocationUpdates sends the cached last location if there is one and
 * registers a callback for continuous fixes, which stopLocationUpdates removes. All state lives in
 * the companion, so every caller shares one client, request and callback.
 */
package com.zenvetec.premierpulse.utils

import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.os.Looper
import android.util.Log
import androidx.core.app.ActivityCompat
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.maps.model.LatLng
import com.zenvetec.premierpulse.App

class LocationHelper {
    companion object {

        private lateinit var locationRequest: LocationRequest
        private lateinit var locationCallback: LocationCallback
        private lateinit var fusedLocationProvider: FusedLocationProviderClient


        fun startLocationUpdates(context: Context) {

            fusedLocationProvider = LocationServices.getFusedLocationProviderClient(context)

            locationRequest = LocationRequest.create()

            // Both intervals are in milliseconds.
            locationRequest.interval = 1000
            locationRequest.fastestInterval = 2000
            locationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY

            val locationSettingsRequest = LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest)
                .build()

            LocationServices.getSettingsClient(context)
                .checkLocationSettings(locationSettingsRequest)


        }

        fun stopLocationUpdates() {
            // The guard makes this a no-op until getLocationUpdates has assigned a callback.
            // fusedLocationProvider is already set by then, because that method uses it first.
            if (::locationCallback.isInitialized) {
                fusedLocationProvider.removeLocationUpdates(locationCallback)
                    .addOnCompleteListener {
                        if (it.isSuccessful)
                            Log.d("Location", "Location Callback removed.")
                         else
                            Log.d("Location", "Failed to remove Location Callback.");

                    }
            }
        }


        fun getLocationUpdates(context: Context, listener: OnSetUserUpdatedLocation) {

            // Returns without any callback when neither fine nor coarse location is granted, so
            // the listener never hears back.
            if ((ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION)) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return
            }


            fusedLocationProvider.lastLocation
                .addOnSuccessListener {
                    // A null last location means none is cached; the continuous updates below
                    // supply the position instead.
                    if (it != null) {
                        val location = LatLng(it.latitude, it.longitude)
                        listener.setUserLocation(location)
                        Log.d(App.TAG, "Current Location ${location.latitude} , ${location.longitude}")
                        // Removes whichever callback is registered when this listener runs,
                        // normally the one set up below, so a cached fix ends continuous updates.
                        stopLocationUpdates()
                    }

                }

            .addOnFailureListener {
                 e->
                Log.d("Location", "Error trying to get last GPS location")
                e.printStackTrace()
            }

            // Each result reports only its newest fix, and null fixes are skipped.
            locationCallback = object : LocationCallback() {
                override fun onLocationResult(locationResult: LocationResult) {
                    val location: Location? = locationResult.lastLocation

                    if (location != null) {
                        val currentLocation: LatLng =
                            LatLng(location.latitude, location.longitude)
                        listener.setUserLocation(currentLocation)
                        Log.d(
                            App.TAG,
                            "Current Location ${currentLocation.latitude} , ${currentLocation.longitude}"
                        )
                    }
                }
            }

            // Results arrive on the looper of the thread that calls this method.
            fusedLocationProvider.requestLocationUpdates(
                locationRequest,
                locationCallback,
                Looper.myLooper()
            )

        }

    }
}
