/*
 * Room entity for one attendance mark, also mapped to JSON field names through Gson annotations.
 */
package com.zenvetec.premierpulse.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName

@Entity(tableName = "attendance")
data class Attendance(

    @PrimaryKey(autoGenerate = true)
    @SerializedName("id") var id: Long = 0,

    @SerializedName("employee_code") var employeeCode: Int,

    @SerializedName("date") var date: String = "",
    @SerializedName("marked_time") var time: String = "",

    @SerializedName("latitude") var latitude: Double = 0.0,
    @SerializedName("longitude") var longitude: Double = 0.0
) {
    /**
     * No-arg constructor: an id of 0 lets Room assign the key on insert, employeeCode becomes -1,
     * and the other fields are zero or empty.
     */
    constructor() : this(0, -1, "", "", 0.0, 0.0)
}
