// Stand-in for com.google.android.gms.maps.model.Marker (play-services-maps), whose map classes
// need Google Play services on a device. A marker of the stand-in GoogleMap, made from its options.
package com.google.android.gms.maps.model;

public final class Marker {
    private final MarkerOptions options;
    private LatLng position;

    public Marker(MarkerOptions options) {
        this.options = options;
        position = options.getPosition();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public String getTitle() {
        return options.getTitle();
    }

    public String getSnippet() {
        return options.getSnippet();
    }

    /** Stand-in read access (the library has none): the icon the marker was added with. */
    public BitmapDescriptor getIcon() {
        return options.getIcon();
    }
}
