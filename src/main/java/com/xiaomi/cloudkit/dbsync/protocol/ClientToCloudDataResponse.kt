/*
 * Has the same shape as the request, plus opResult. The records, hasMore and opResult fields
 * default to an empty list, false and 0, so a response can be built from the four identifying
 * strings alone. The Parcel layout is four strings, a record count, the records, hasMore as 1 or
 * 0, then opResult, and the reader takes them back in that same order.
 */
package com.xiaomi.cloudkit.dbsync.protocol

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class ClientToCloudDataResponse(
    @SerializedName("pkg")
    val pkg: String,
    @SerializedName("containerVersion")
    val containerVersion: String,
    @SerializedName("zoneId")
    val zoneId: String,
    @SerializedName("syncToken")
    val syncToken: String,
    @SerializedName("records")
    val records: List<Record> = emptyList(),
    @SerializedName("hasMore")
    val hasMore: Boolean = false,
    @SerializedName("opResult")
    val opResult: Int = 0
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(pkg)
        dest.writeString(containerVersion)
        dest.writeString(zoneId)
        dest.writeString(syncToken)
        dest.writeInt(records.size)
        records.forEach {
            it.writeToParcel(dest, flags)
        }
        dest.writeInt(if (hasMore) 1 else 0)
        // opResult is written last, after hasMore, and createFromParcel reads it at the same
        // position, so a new field placed between them must be added to both methods.
        dest.writeInt(opResult)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ClientToCloudDataResponse> {
        override fun createFromParcel(parcel: Parcel): ClientToCloudDataResponse {
            val pkg = parcel.readString()!!
            val containerVersion = parcel.readString()!!
            val zoneId = parcel.readString()!!
            val syncToken = parcel.readString()!!
            // Record.CREATOR reads each record from the shared parcel position, so any change to
            // Record's own parcel layout shifts every field read after the records.
            val recordsSize = parcel.readInt()
            val records = ArrayList<Record>(recordsSize)
            for (i in 0 until recordsSize) {
                records.add(Record.CREATOR.createFromParcel(parcel))
            }
            val hasMore = (parcel.readInt() != 0)
            val opResult = parcel.readInt()
            return ClientToCloudDataResponse(
                pkg,
                containerVersion,
                zoneId,
                syncToken,
                records,
                hasMore,
                opResult
            )
        }

        override fun newArray(size: Int): Array<ClientToCloudDataResponse?> {
            return arrayOfNulls(size)
        }
    }
}
