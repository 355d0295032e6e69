/*
 * Carries one page of cloud-to-client records, mapped by Gson and parcelable for passing across
 * processes. writeToParcel and createFromParcel share a fixed layout: four strings, a record
 * count, each record in its own layout, then hasMore as an int.
 */
package com.xiaomi.cloudkit.dbsync.protocol

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class CloudToClientDataResponse(
    @SerializedName("pkg") val pkg: String,
    @SerializedName("containerVersion") val containerVersion: String,
    @SerializedName("zoneId") val zoneId: String,
    @SerializedName("syncToken") val syncToken: String,
    @SerializedName("records") val records: List<Record>,
    @SerializedName("hasMore") val hasMore:Boolean
) :
    Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(pkg)
        out.writeString(containerVersion)
        out.writeString(zoneId)
        out.writeString(syncToken)
        // The count prefix tells createFromParcel how many records to read back, so an empty list
        // writes 0 and reads back as an empty list.
        out.writeInt(records.size)
        for (record in records) {
            record.writeToParcel(out, flags)
        }
        // Written as 1 or 0, and the reader treats any nonzero value as true.
        out.writeInt(if(hasMore)1 else 0)
    }

    companion object CREATOR : Parcelable.Creator<CloudToClientDataResponse> {
        override fun createFromParcel(parcel: Parcel): CloudToClientDataResponse {
            val pkg = parcel.readString()!!
            val containerVersion = parcel.readString()!!
            val zoneId = parcel.readString()!!
            val syncToken = parcel.readString()!!
            val size = parcel.readInt()
            val records: MutableList<Record> = ArrayList(size)
            for (i in 0 until size) {
                // Each Record reads its own fields from the current parcel position, so this loop
                // must read back exactly what the write loop wrote, or hasMore is read from the
                // wrong place.
                records.add(Record.CREATOR.createFromParcel(parcel))
            }
            val hasMore =parcel.readInt() != 0
            return CloudToClientDataResponse(
                pkg,
                containerVersion,
                zoneId,
                syncToken,
                records,
                hasMore
            )
        }

        override fun newArray(size: Int): Array<CloudToClientDataResponse?> {
            return arrayOfNulls(size)
        }
    }
}
