/*
 * Mutable pair of an area name and its id, both stored as strings.
 */
package com.zenvetec.premierpulse.data.model

data class Area(var area: String, var areaId: String)
