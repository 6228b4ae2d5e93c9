/*
 * Plain holder grouping the area, sub-area and brick lists into one object.
 */
package com.zenvetec.premierpulse.data.model

data class CustomerMasterData(
    var areas: List<Area>,
    var subAreas: List<SubArea>,
    var bricks: List<Brick>,
)
