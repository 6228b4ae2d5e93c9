/*
 * Callback through which LocationHelper hands over each new position.
 */
package com.zenvetec.premierpulse.utils

import com.google.android.gms.maps.model.LatLng

interface OnSetUserUpdatedLocation {
    fun setUserLocation(latLng: LatLng)
}
