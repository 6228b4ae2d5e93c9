/*
 * Room access to the Categories table: a bulk insert and an observable read of all rows.
 */
package com.zenvetec.premierpulse.data.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.zenvetec.premierpulse.data.model.Category
import io.reactivex.Flowable

@Dao
interface  CategoryDAO {

    /**
     * Rows that share a primary key are overwritten, not duplicated.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(categories: List<Category>)

    @Query("SELECT * FROM Categories")
    fun getAllCategories(): Flowable<List<Category>>
}
