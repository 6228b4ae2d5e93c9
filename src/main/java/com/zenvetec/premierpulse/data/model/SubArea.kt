/*
 * Plain holder linking a named sub-area and its id to a parent area id.
 */
package com.zenvetec.premierpulse.data.model

data class SubArea(
    var areaId: String,
    var subArea: String,
    var subAreaId: String
)
