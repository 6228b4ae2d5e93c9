/*
 * Room entity for child_questions, keyed by the code column; parentId and categoryId are stored as
 * category_code and company_code.
 */
package com.zenvetec.premierpulse.data.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "child_questions")
data class ChildQuestion(
    @PrimaryKey @ColumnInfo(name = "code") var questionId: Int,
    var question: String = "",
    @ColumnInfo(name = "category_code") var parentId: Int,
    @ColumnInfo(name = "company_code") var categoryId: Int,
) {
    /**
     * Builds a placeholder with every id set to -1.
     */
    constructor() : this(
        -1,
        "",
        -1,
        -1
    )
}
