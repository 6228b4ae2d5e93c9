/*
 * Room entity for the Questionnaire table; childQuestion is marked @Ignore, so Room neither stores
 * nor loads it.
 */
package com.zenvetec.premierpulse.data.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

@Entity(tableName = "Questionnaire")
data class Questionnaire(
    @PrimaryKey var questionId: Int,
    var question: String = "",
    var flag: String = "",
    @ColumnInfo(name = "category_code") var categoryId: Int,
    @Ignore var childQuestion: MutableList<ChildQuestion> = mutableListOf()
) {
    /**
     * The no-argument constructor sets both ids to -1 and both texts to empty.
     */
    constructor() : this(-1, "", "", -1)
}
