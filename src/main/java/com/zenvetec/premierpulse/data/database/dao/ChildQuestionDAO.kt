/*
 * Blocking Room access to child_questions: insert one row, read all rows, or read the rows that
 * match a code.
 */
package com.zenvetec.premierpulse.data.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.zenvetec.premierpulse.data.model.ChildQuestion

@Dao
interface ChildQuestionDAO {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(childQuestion: ChildQuestion)

    @Query("SELECT * FROM child_questions")
    fun getAllChildQuestions(): List<ChildQuestion>

    /**
     * Returns an empty list when no row has that code.
     */
    @Query("SELECT * from child_questions WHERE code=:code")
    fun findChildQuestion(code: String): List<ChildQuestion>

}
