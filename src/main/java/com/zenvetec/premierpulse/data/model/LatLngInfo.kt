/*
 * Pairs a map LatLng with text; defaults are 0.0, 0.0 and empty text.
 */
package com.zenvetec.premierpulse.data.model

import com.google.android.gms.maps.model.LatLng

data class LatLngInfo(var latLng: LatLng = LatLng(0.0,0.0), var locationInfo:String="")
