// Stand-in for com.google.android.gms.maps.CameraUpdate (play-services-maps), whose map classes
// need Google Play services on a device. It computes the camera it leads to: a bounds update
// centres the bounds and takes the largest zoom that fits them in the map view minus the padding,
// in Web Mercator with 256 dp tiles (the zoom is kept while the view has no room).
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    static final float MIN_ZOOM = 2f;
    static final float MAX_ZOOM = 21f;

    private final LatLng target;
    private final float zoom;
    private final LatLngBounds bounds;
    private final int padding;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }

    CameraPosition apply(CameraPosition current, View view) {
        if (bounds == null) {
            return new CameraPosition(target != null ? target : current.target,
                    Float.isNaN(zoom) ? current.zoom : clamp(zoom));
        }
        int width = view.getWidth() - 2 * padding;
        int height = view.getHeight() - 2 * padding;
        float fitted = current.zoom;
        if (width > 0 && height > 0) {
            double tile = 256 * view.getResources().getDisplayMetrics().density;
            double lngFraction = (bounds.northeast.longitude - bounds.southwest.longitude) / 360;
            double latFraction = (mercator(bounds.northeast.latitude) - mercator(bounds.southwest.latitude)) / (2 * Math.PI);
            double zoomX = Math.log(width / (tile * lngFraction)) / Math.log(2);
            double zoomY = Math.log(height / (tile * latFraction)) / Math.log(2);
            fitted = clamp((float) Math.min(zoomX, zoomY));
        }
        return new CameraPosition(bounds.getCenter(), fitted);
    }

    private static double mercator(double latitude) {
        double radians = Math.toRadians(Math.max(-85.0511, Math.min(85.0511, latitude)));
        return Math.log(Math.tan(Math.PI / 4 + radians / 2));
    }

    private static float clamp(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }
}
