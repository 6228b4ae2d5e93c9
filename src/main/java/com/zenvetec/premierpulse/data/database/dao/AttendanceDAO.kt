package com.zenvetec.premierpulse.data.database.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import com.zenvetec.premierpulse.data.model.Attendance

@Dao
interface AttendanceDAO {

    // INSERT ATTENDANCE IN DATABASE
    @Insert
    fun insertAttendance(attendance: Attendance)

    // DELETE ALL ATTENDANCE
    @Query("DELETE FROM attendance")
    fun deleteAllAttendanceData()

    // DELETE THE GIVEN ATTENDANCE ROWS
    @Delete
    fun deleteAttendanceData(attendanceList: List<Attendance>)

    // GET ATTENDANCE DATA FROM DATABASE
    @Query("SELECT * FROM attendance")
    fun getAttendanceData(): List<Attendance>

    // DELETE ATTENDANCE BY DATE
    @Query("DELETE FROM attendance WHERE date = :date")
    fun deleteAttendance(date: String)
}
