/*
 * Room entity storing one shop survey row per customer code, with employee, contact, GPS and
 * survey times; all defaults give Room a no-argument constructor, and Serializable lets whole rows
 * pass through Java serialization.
 */
package com.zenvetec.premierpulse.data.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.io.Serializable

/**
 * Reusing a customerCode collides on the primary key; locationTagged persists under the column
 * locationTag.
 */
@Entity(tableName = "ShopInfo")
data class ShopInfo(
    @PrimaryKey var customerCode: Long = 0,
    var employeeCode: Long = 0,
    var cnic: String = "",
    var phoneNumber: String = "",
    var latitude: Double = 0.0,
    var longitude: Double = 0.0,
    var startTime: String = "",
    var endTime: String = "",
    var surveyDate: String = "",
    @ColumnInfo(name = "locationTag") var locationTagged: String = "",
    var currentLat: Double = 0.0,
    var currentLng: Double = 0.0
) : Serializable
