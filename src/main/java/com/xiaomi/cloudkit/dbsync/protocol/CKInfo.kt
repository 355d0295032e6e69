/*
 * Holds a single string, which Gson maps to the JSON key "CKDes" and which travels through an
 * Android Parcel as one string field.
 */
package com.xiaomi.cloudkit.dbsync.protocol

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class CKInfo(
    @SerializedName("CKDes")
    val CKDes: String
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(CKDes)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CKInfo> {
        override fun createFromParcel(parcel: Parcel): CKInfo {
            // Requires a non-null string in the parcel, because the `!!` throws a
            // NullPointerException if the read returns null.
            return CKInfo(parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<CKInfo?> {
            return arrayOfNulls(size)
        }
    }
}
