/*
 * Models a cloud-to-client data request as both a Gson JSON body and an Android Parcelable, so it
 * can be serialized to JSON or passed across processes. The four strings are always written and
 * read in one fixed order.
 */
package com.xiaomi.cloudkit.dbsync.protocol

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class CloudToClientDataRequest(
    @SerializedName("pkg") val pkg: String,
    @SerializedName("containerVersion") val containerVersion: String,
    @SerializedName("zoneId") val zoneId: String,
    @SerializedName("syncToken") val syncToken: String
) :
    Parcelable {

    override fun describeContents() = 0

    /**
     * The write order must match the read order in createFromParcel, or values land in the wrong
     * fields with no error.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(pkg)
        out.writeString(containerVersion)
        out.writeString(zoneId)
        out.writeString(syncToken)
    }

    companion object CREATOR : Parcelable.Creator<CloudToClientDataRequest> {
        override fun createFromParcel(parcel: Parcel): CloudToClientDataRequest {
            return CloudToClientDataRequest(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<CloudToClientDataRequest?> {
            return arrayOfNulls(size)
        }
    }
}
