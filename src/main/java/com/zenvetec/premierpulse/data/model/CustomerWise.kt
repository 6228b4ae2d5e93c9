/*
 * Holds one customer's record: value, times and locations are kept as strings, and company and
 * item counts as integers.
 */
package com.zenvetec.premierpulse.data.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Parcelize generates the Parcelable code; defaults on every field permit a no-argument
 * constructor.
 */
@Parcelize
data class CustomerWise(
    var customer_code: String = "",
    var phone_no: String = "",
    var customer_name: String = "",
    var address: String = "",
    var total_value: String = "",
    var companies: Int = 0,
    var items: Int = 0,
    var start_time: String = "",
    var end_time: String = "",
    var time_spent: String = "",
    var customerTag: String = "",
    var shopStatus:String = "",
    var customerLocation:String = "",
    var bookedLocation:String= ""
) : Parcelable
