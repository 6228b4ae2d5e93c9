/*
 * Room cache of the team hierarchy: insert with replacement, observe all rows, or clear the table.
 */
package com.zenvetec.premierpulse.data.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.zenvetec.premierpulse.data.model.TeamHierarchy
import io.reactivex.Flowable

@Dao
interface TeamHierarchyDAO {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertTeamHierarchy(teamHierarchy: List<TeamHierarchy>)

    @Query("SELECT * FROM team_hierarchy")
    fun getTeamHierarchy(): Flowable<List<TeamHierarchy>>

    /**
     * Removes every row, so calling it before insertTeamHierarchy drops entries that the new list
     * no longer contains.
     */
    @Query("DELETE FROM team_hierarchy")
    fun delete()
}
