// Stand-in for com.google.android.gms.maps.model.BitmapDescriptor (play-services-maps), whose map
// classes need Google Play services on a device; it names the drawable a marker is drawn with.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    /** Stand-in read access (the library has none): the drawable's resource id. */
    public int getResourceId() {
        return resourceId;
    }
}
