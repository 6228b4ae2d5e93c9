// Stand-in for com.google.android.gms.maps.model.CameraPosition (play-services-maps), whose map
// classes need Google Play services on a device; where the stand-in GoogleMap's camera points.
package com.google.android.gms.maps.model;

public final class CameraPosition {
    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
