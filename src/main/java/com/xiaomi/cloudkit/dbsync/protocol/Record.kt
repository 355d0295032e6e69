/*
 * Holds one client-side record (type, id, change type, change tag, string content map and optional
 * update time) and makes it Parcelable. writeToParcel and Creator.createFromParcel must handle the
 * fields in the same order. Each nullable map or time is preceded by an int flag: 0 for null, 1
 * for present.
 */
package com.xiaomi.cloudkit.dbsync.protocol

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.util.LinkedHashMap

data class Record(
    @SerializedName("recordType")
    val recordType: String,
    @SerializedName("recordID")
    val recordID: String,
    @SerializedName("recordChangeType")
    val recordChangeType: Int = -1,
    @SerializedName("recordChangeTag")
    val recordChangeTag: String?,
    @SerializedName("contentJson")
    val contentJson: Map<String, String>?,
    @SerializedName("updateTime")
    val updateTime: Long? = null,
): Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(recordType)
        out.writeString(recordID)
        out.writeInt(recordChangeType)
        out.writeString(recordChangeTag)
        // The map is written as flag, entry count, then key and value strings in turn; for example
        // {a=1} writes 1, 1, "a", "1".
        if (contentJson == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(contentJson.size)
            contentJson.entries.forEach {
                out.writeString(it.key)
                out.writeString(it.value)
            }
        }
        if (updateTime == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeLong(updateTime)
        }
    }

    class Creator: Parcelable.Creator<Record> {
        override fun createFromParcel(parcel: Parcel): Record {
            val recordType = parcel.readString()
            val recordID = parcel.readString()
            val recordChangeType = parcel.readInt()
            val recordChangeTag = parcel.readString()
            // A LinkedHashMap keeps the entries in the order they were written to the parcel.
            val contentJson = if (parcel.readInt() == 0) {
                null
            } else {
                val size = parcel.readInt()
                val json = LinkedHashMap<String?, String?>(size)
                for (i in 0 until size) {
                    json[parcel.readString()] = parcel.readString()
                }
                // Entries are taken as read, without null checks
                @Suppress("UNCHECKED_CAST")
                json as Map<String, String>
            }
            val updateTime = if (parcel.readInt() == 0) {
                null
            } else {
                parcel.readLong()
            }
            // writeToParcel writes recordType and recordID from non-null properties, so these
            // assertions hold for parcels it produced.
            return Record(
                recordType!!,
                recordID!!,
                recordChangeType,
                recordChangeTag,
                contentJson,
                updateTime
            )
        }

        override fun newArray(size: Int): Array<Record?> {
            return arrayOfNulls(size)
        }

    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Record> = Creator()
    }
}
