/*
 * Shop record with contact and location fields; Serializable, so it can be written through Java
 * serialization.
 */
package com.zenvetec.premierpulse.data.model

import java.io.Serializable

data class Shop(
    var shopCode: Long,
    var shopName: String,
    var address: String,
    var cnic: String,
    var phone: String,
    var latitude: Double,
    var longitude: Double,
    var coordinate: String,
    var locationAvailable: String,
    var customerType: String
) : Serializable
