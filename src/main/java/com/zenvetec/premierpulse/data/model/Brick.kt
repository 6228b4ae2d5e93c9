/*
 * Holds a brick's name and id together with its subAreaId.
 */
package com.zenvetec.premierpulse.data.model

data class Brick (
    var subAreaId: String,
    var brick: String,
    var brickId: String,
)
