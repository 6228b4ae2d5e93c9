// Stand-in for com.google.android.gms.location.LocationSettingsResponse (play-services-location),
// which needs Google Play services on a device. The app only receives it as the result of a
// passed settings check and reads nothing from it.
package com.google.android.gms.location;

public final class LocationSettingsResponse {
    LocationSettingsResponse() {
    }
}
