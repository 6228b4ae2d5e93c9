/*
 * Room entity for the Categories table, keyed by categoryId, with an empty default name.
 */
package com.zenvetec.premierpulse.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "Categories")
data class Category(
    @PrimaryKey var categoryId: Int,
    var categoryName: String = "",
)
