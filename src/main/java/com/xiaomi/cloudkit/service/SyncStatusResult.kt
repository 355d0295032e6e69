/*
 * Carries one package's sync state (switched on, running, failed with a reason, last success time)
 * across a Parcel, so writeToParcel and Creator.createFromParcel must handle the same six fields
 * in the same order.
 */
package com.xiaomi.cloudkit.service

import android.os.Parcel
import android.os.Parcelable

data class SyncStatusResult(
    val packageName: String,
    val isSyncOn: Boolean,
    val isSyncing: Boolean,
    val isFail: Boolean,
    val failReason: String,
    val successTime: Long
) : Parcelable {
    override fun describeContents() = 0

    /**
     * Writes fields in the exact order createFromParcel reads them, and reordering either side
     * shifts every later value.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        with(out) {
            writeString(packageName)
            // Booleans are written as 1 or 0, and any non-zero int reads back as true.
            writeInt(if (isSyncOn) 1 else 0)
            writeInt(if (isSyncing) 1 else 0)
            writeInt(if (isFail) 1 else 0)
            writeString(failReason)
            writeLong(successTime)
        }
    }

    class Creator : Parcelable.Creator<SyncStatusResult> {
        override fun createFromParcel(parcel: Parcel) = SyncStatusResult(
            packageName = parcel.readString()!!,
            isSyncOn = parcel.readInt() != 0,
            isSyncing = parcel.readInt() != 0,
            isFail = parcel.readInt() != 0,
            failReason = parcel.readString()!!,
            successTime = parcel.readLong()
        )

        override fun newArray(size: Int) = arrayOfNulls<SyncStatusResult>(size)
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which Android's Parcelable machinery looks
         * up by that name.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<SyncStatusResult> = Creator()
    }
}
