/*
 * Carries a batch of Record objects for one package, container version, zone and sync token, in a
 * form that both Gson JSON and Android Parcels can carry. writeToParcel and createFromParcel must
 * keep the same field order: four strings, a record count, each record's own fields, then hasMore
 * as an int.
 */
package com.xiaomi.cloudkit.dbsync.protocol

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class ClientToCloudDataRequest(
    @SerializedName("pkg")
    val pkg: String,
    @SerializedName("containerVersion")
    val containerVersion: String,
    @SerializedName("zoneId")
    val zoneId: String,
    @SerializedName("syncToken")
    val syncToken: String,
    @SerializedName("records")
    val records: List<Record>,
    @SerializedName("hasMore")
    val hasMore: Boolean
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(pkg)
        dest.writeString(containerVersion)
        dest.writeString(zoneId)
        dest.writeString(syncToken)
        // The count goes before the records so that createFromParcel knows how many Record entries
        // to read; two records, for example, write 2 followed by each record's fields in list
        // order.
        dest.writeInt(records.size)
        records.forEach {
            it.writeToParcel(dest, flags)
        }
        // hasMore is stored as the int 1 or 0, and on reading any nonzero value means true.
        dest.writeInt(if (hasMore) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ClientToCloudDataRequest> {
        override fun createFromParcel(parcel: Parcel): ClientToCloudDataRequest {
            val pkg = parcel.readString()!!
            val containerVersion = parcel.readString()!!
            val zoneId = parcel.readString()!!
            val syncToken = parcel.readString()!!
            val recordsSize = parcel.readInt()
            val records = ArrayList<Record>(recordsSize)
            for (i in 0 until recordsSize) {
                records.add(Record.CREATOR.createFromParcel(parcel))
            }
            val hasMore = (parcel.readInt() != 0)
            return ClientToCloudDataRequest(
                pkg, containerVersion, zoneId, syncToken, records, hasMore
            )
        }

        override fun newArray(size: Int): Array<ClientToCloudDataRequest?> {
            return arrayOfNulls(size)
        }
    }
}
