/*
 * Holds four independent mutable boolean flags, one per right, with no rule linking them.
 */
package com.zenvetec.premierpulse.data.model.responses.authentication

data class Rights(
    var GeoFencing: Boolean,
    var GeoTagging: Boolean,
    var Restriction: Boolean,
    var Route: Boolean
)
