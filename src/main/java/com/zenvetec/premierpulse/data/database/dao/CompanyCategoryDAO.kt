/*
 * Room access to company_categories: a bulk insert that replaces rows, and a Flowable of the
 * companies filed under one category id.
 */
package com.zenvetec.premierpulse.data.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.zenvetec.premierpulse.data.model.CompanyCategory
import io.reactivex.Flowable

@Dao
interface CompanyCategoryDAO {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertCompanyCategories(companyCategories: List<CompanyCategory>)

    /**
     * Room re-emits this Flowable whenever the table changes, so subscribers see later inserts.
     */
    @Query("SELECT * FROM company_categories WHERE category_id = :categoryId")
    fun getCompaniesWithCategory(categoryId: Int): Flowable<List<CompanyCategory>>
}
