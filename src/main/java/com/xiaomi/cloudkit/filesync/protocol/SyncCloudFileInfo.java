/*
 * Holds the metadata of one cloud file or folder, built from server JSON by the nested Factory and
 * passed between processes as a Parcelable. The Factory methods read the JSON fields, fill in
 * defaults for keys that may be absent and call the full constructor. writeToParcel and the Parcel
 * constructor must handle the fields in exactly the same order, and CREATOR rebuilds instances
 * through that constructor. All fields are final except hasError.
 */
package com.xiaomi.cloudkit.filesync.protocol;

import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class SyncCloudFileInfo implements Parcelable {
    public static final String STATUS_DELETED = "deleted";
    public static final String STATUS_PURGED = "purged";
    /**
     * Values of privacyStatus; FILE_NORMAL is also the default whenever the server JSON has no
     * privacyStatus key.
     */
    public static final String FILE_NORMAL = "NORMAL";
    public static final String FILE_PRIVACY = "PRIVACY";
    public static final String JSON_STR_PRIVACY_STATUS = "privacyStatus";
    public final String id;
    public final long modifyTime;
    public final long createTime;
    public final long localModifyTime;
    public final long localCreateTime;
    public final String type;
    public final String parentId;
    public final String revision;
    public final String status;
    public final long size;
    public final String label;
    public final String sha1;
    public final String name;
    public final String privacyStatus;
    /**
     * The only mutable field, so its value can change after the object has been built or
     * unparceled.
     */
    public boolean hasError = false;


    public SyncCloudFileInfo(String id, String name, long modifyTime, long createTime, long localModifyTime, long localCreateTime, String type, String parentId, String revision, String status, long size, String label, String sha1, String privacyStatus, boolean hasError) {
        this.id = id;
        this.name = name;
        this.modifyTime = modifyTime;
        this.createTime = createTime;
        this.localModifyTime = localModifyTime;
        this.localCreateTime = localCreateTime;
        this.type = type;
        this.parentId = parentId;
        this.revision = revision;
        this.status = status;
        this.size = size;
        this.label = label;
        this.sha1 = sha1;
        this.privacyStatus = privacyStatus;
        this.hasError = hasError;
    }

    public boolean isPrivacy() {
        // privacyStatus must not be null here because equals is called on it; both Factory methods
        // always supply either the JSON string or FILE_NORMAL. The match is case-sensitive, so
        // "privacy" does not count.
        return privacyStatus.equals(FILE_PRIVACY);
    }

    public String toString() {
        return "SyncCloudFileInfo{id='" + this.id + "', modifyTime=" + this.modifyTime + ", createTime=" + this.createTime + ", localModifyTime=" + this.localModifyTime + ", localCreateTime=" + this.localCreateTime + ", type='" + this.type + "', parentId='" + this.parentId + "', revision='" + this.revision + "', status='" + this.status + "', size=" + this.size + ", label='" + this.label + "', sha1='" + this.sha1 + "', name='" + this.name + "', privacyStatus='" + this.privacyStatus + "', hasError=" + this.hasError + '}';
    }

    public int describeContents() {
        return 0;
    }

    /**
     * The write order is a contract with the Parcel constructor: a field added, removed or
     * reordered here must change there too, or every later value is read into the wrong field.
     */
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.id);
        parcel.writeString(this.name);
        parcel.writeLong(this.modifyTime);
        parcel.writeLong(this.createTime);
        parcel.writeLong(this.localModifyTime);
        parcel.writeLong(this.localCreateTime);
        parcel.writeString(this.type);
        parcel.writeString(this.parentId);
        parcel.writeString(this.revision);
        parcel.writeString(this.status);
        parcel.writeLong(this.size);
        parcel.writeString(this.label);
        parcel.writeString(this.sha1);
        parcel.writeString(this.privacyStatus);
        // Parcel.writeBoolean only exists from API 29, so older builds send no flag and a receiver
        // on those builds leaves hasError false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            parcel.writeBoolean(this.hasError);
        }
    }

    protected SyncCloudFileInfo(Parcel parcel) {
        // Set before the reads so the flag stays false when the SDK check below skips reading it.
        this.hasError = false;
        this.id = parcel.readString();
        this.name = parcel.readString();
        this.modifyTime = parcel.readLong();
        this.createTime = parcel.readLong();
        this.localModifyTime = parcel.readLong();
        this.localCreateTime = parcel.readLong();
        this.type = parcel.readString();
        this.parentId = parcel.readString();
        this.revision = parcel.readString();
        this.status = parcel.readString();
        this.size = parcel.readLong();
        this.label = parcel.readString();
        this.sha1 = parcel.readString();
        this.privacyStatus = parcel.readString();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            this.hasError = parcel.readBoolean();
        }
    }

    public static class Factory {
        /**
         * For anything other than a folder, label, sha1 and size are required, and a missing key
         * throws JSONException. Local times fall back to the server times, so JSON with modifyTime
         * 5000 and no localModifyTime gives localModifyTime 5000. Folders get zero times and size,
         * and null label and sha1.
         */
        public static SyncCloudFileInfo createFromServerJson(JSONObject json) throws JSONException {
            String sha1;
            String label;
            long size;
            long localCreateTime;
            long localModifyTime;
            // The "folder" comparison is exact, and getString throws if type is absent.
            if (!"folder".equals(json.getString("type"))) {
                label = json.getString("label");
                sha1 = json.getString("sha1");
                localCreateTime = json.has("localCreateTime") ? json.getLong("localCreateTime") : json.getLong("createTime");
                long parsedLocalModifyTime = json.has("localModifyTime") ? json.getLong("localModifyTime") : json.getLong("modifyTime");
                size = json.getLong("size");
                localModifyTime = parsedLocalModifyTime;
            } else {
                localModifyTime = 0;
                localCreateTime = 0;
                label = null;
                sha1 = null;
                size = 0;
            }
            // id, name, modifyTime, createTime, type, parentId, revision and status are required
            // for files and folders alike.
            return new SyncCloudFileInfo(json.getString("id"), json.getString("name"), json.getLong("modifyTime"), json.getLong("createTime"), localModifyTime, localCreateTime, json.getString("type"), json.getString("parentId"), json.getString("revision"), json.getString("status"), size, label, sha1, json.has("privacyStatus") ? json.getString("privacyStatus") : SyncCloudFileInfo.FILE_NORMAL, false);
        }

        /**
         * Builds the entry for a purged item from only id, type, revision, status and an optional
         * privacyStatus. Unlike a folder, its label and sha1 are empty strings rather than null,
         * and every time and size is 0.
         */
        public static SyncCloudFileInfo createPurgedInfoFromServerJson(JSONObject json) throws JSONException {
            return new SyncCloudFileInfo(json.getString("id"), "", 0, 0, 0, 0, json.getString("type"), "", json.getString("revision"), json.getString("status"), 0, "", "", json.has("privacyStatus") ? json.getString("privacyStatus") : SyncCloudFileInfo.FILE_NORMAL, false);
        }
    }

    public static final Parcelable.Creator<SyncCloudFileInfo> CREATOR = new Parcelable.Creator<SyncCloudFileInfo>() {
        public SyncCloudFileInfo createFromParcel(Parcel parcel) {
            return new SyncCloudFileInfo(parcel);
        }

        public SyncCloudFileInfo[] newArray(int size) {
            return new SyncCloudFileInfo[size];
        }
    };
}
