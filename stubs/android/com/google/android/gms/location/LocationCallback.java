// Stand-in for com.google.android.gms.location.LocationCallback (play-services-location), which
// needs Google Play services on a device; FusedLocationProviderClient calls it with each fix.
package com.google.android.gms.location;

public class LocationCallback {
    public void onLocationResult(LocationResult result) {
    }
}
