/*
 * Carries a zone id, an enabled flag, a container id and a list of SyncCloudFileInfo between
 * processes as a Parcelable. writeToParcel and the Parcel constructor must handle the fields in
 * the same order.
 */
package com.xiaomi.cloudkit.filesync.protocol;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class CKFileSyncData implements Parcelable {

    private final String zoneId;
    private final boolean enabled;
    private final String containerId;
    private final List<SyncCloudFileInfo> files;

    public CKFileSyncData(String zoneId, boolean enabled, String containerId, List<SyncCloudFileInfo> files) {
        this.zoneId = zoneId;
        this.enabled = enabled;
        this.containerId = containerId;
        this.files = files;
    }

    public String getZoneId() {
        return zoneId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.zoneId);
        // The boolean goes over as a single byte, 1 or 0, and the reader treats any nonzero byte
        // as true.
        dest.writeByte(this.enabled ? (byte) 1 : (byte) 0);
        dest.writeString(this.containerId);
        dest.writeList(files);
    }

    protected CKFileSyncData(Parcel in) {
        this.zoneId = in.readString();
        this.enabled = in.readByte() != 0;
        this.containerId = in.readString();
        // readList fills an existing list rather than returning one, so a fresh ArrayList is
        // created first.
        this.files = new ArrayList<>();
        // The SyncCloudFileInfo class loader lets the list elements be rebuilt on the receiving
        // side.
        in.readList(this.files, SyncCloudFileInfo.class.getClassLoader());
    }

    public static final Parcelable.Creator<CKFileSyncData> CREATOR = new Parcelable.Creator<CKFileSyncData>() {
        @Override
        public CKFileSyncData createFromParcel(Parcel source) {
            return new CKFileSyncData(source);
        }

        @Override
        public CKFileSyncData[] newArray(int size) {
            return new CKFileSyncData[size];
        }
    };
}
