/*
 * Room entity for company_categories; the (companyId, category_id) pair is its composite primary
 * key.
 */
package com.zenvetec.premierpulse.data.model

import androidx.room.ColumnInfo
import androidx.room.Entity

@Entity(tableName = "company_categories", primaryKeys = ["companyId", "category_id"])
data class CompanyCategory(
    var companyId: Int,
    @ColumnInfo(name = "category_id") var categoryId: Int,
    var companyName: String
) {
    /**
     * Builds a placeholder with both ids set to -1.
     */
    constructor() : this(-1, -1, "")
}
