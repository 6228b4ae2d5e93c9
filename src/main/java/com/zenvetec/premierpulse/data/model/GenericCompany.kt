/*
 * Carries a company code, name, selection flag and divider flag, and can cross an Android Parcel.
 */
package com.zenvetec.premierpulse.data.model

import android.os.Parcel
import android.os.Parcelable

data class GenericCompany(
    var companyCode: Int,
    var companyName: String,
    var isSelected: Boolean,
    var isDivider: Boolean
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(companyCode)
        parcel.writeString(companyName)
        // Booleans are written as the ints 1 or 0, and createFromParcel must read the fields in
        // this same order.
        parcel.writeInt(if (isSelected) 1 else 0)
        parcel.writeInt(if (isDivider) 1 else 0)
    }

    companion object CREATOR : Parcelable.Creator<GenericCompany> {
        override fun createFromParcel(parcel: Parcel): GenericCompany {
            // Reads fields in write order; any nonzero int reads back as true, and a null name
            // throws.
            return GenericCompany(
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readInt() != 0,
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<GenericCompany?> {
            return arrayOfNulls(size)
        }
    }

}
