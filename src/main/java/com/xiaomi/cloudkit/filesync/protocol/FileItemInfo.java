/*
 * Immutable record of a file's md5 and sha1 digests plus its local modify and create times,
 * convertible to and from JSON and Parcel. The JSON form uses the public key constants, so output
 * from toJSONObject can be read back with Factory.create(JSONObject). The Parcel form writes the
 * same four values in a fixed order that the Parcel constructor repeats. FileUploadInfo embeds one
 * of these records to supply its sha1.
 */
package com.xiaomi.cloudkit.filesync.protocol;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class FileItemInfo implements Parcelable {
    /**
     * Shared key names for both toJSONObject and Factory.create(JSONObject). Renaming one changes
     * writer and reader together, but JSON already stored under the old name would then fail to
     * parse.
     */
    public static final String JSON_STR_MD5 = "md5";
    public static final String JSON_STR_SHA1 = "sha1";

    public static final String JSON_LONG_LAST_MODIFY_TIME = "localModifyTime";

    public static final String JSON_LONG_CREATE_TIME = "localCreateTime";

    public final String md5;

    public final String sha1;

    public final long lastModifyTime;

    public final long createTime;

    public static class Factory {
        public static FileItemInfo create(Context context, String filePath)  throws IOException{
            return null;
        }

        /**
         * getString and getLong throw JSONException when a key is missing or its value cannot be
         * coerced, so all four keys are required.
         */
        public static FileItemInfo create(JSONObject jsonObject) throws JSONException {
            return new FileItemInfo(
                    jsonObject.getString(JSON_STR_MD5),
                    jsonObject.getString(JSON_STR_SHA1),
                    jsonObject.getLong(JSON_LONG_LAST_MODIFY_TIME),
                    jsonObject.getLong(JSON_LONG_CREATE_TIME)
            );
        }
    }

    public FileItemInfo(String md5, String sha1, long lastModifyTime, long createTime) {
        this.md5 = md5;
        this.sha1 = sha1;
        this.lastModifyTime = lastModifyTime;
        this.createTime = createTime;
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put(JSON_STR_MD5, md5);
        jo.put(JSON_STR_SHA1, sha1);
        jo.put(JSON_LONG_LAST_MODIFY_TIME, lastModifyTime);
        jo.put(JSON_LONG_CREATE_TIME, createTime);
        return jo;
    }

    @Override
    public String toString() {
        return "FileItemInfo{" +
                "md5='" + md5 + '\'' +
                ", sha1='" + sha1 + '\'' +
                ", lastModifyTime=" + lastModifyTime +
                ", createTime=" + createTime +
                '}';
    }

    /**
     * All four fields take part in equality and hashing, so records with equal digests but
     * different timestamps are unequal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        FileItemInfo that = (FileItemInfo) obj;
        return lastModifyTime == that.lastModifyTime
                && createTime == that.createTime
                && Objects.equals(md5, that.md5)
                && Objects.equals(sha1, that.sha1);
    }

    @Override
    public int hashCode() {
        return Objects.hash(md5, sha1, lastModifyTime, createTime);
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order md5, sha1, lastModifyTime, createTime must match the reads in the Parcel
     * constructor below.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.md5);
        dest.writeString(this.sha1);
        dest.writeLong(this.lastModifyTime);
        dest.writeLong(this.createTime);
    }

    protected FileItemInfo(Parcel in) {
        this.md5 = in.readString();
        this.sha1 = in.readString();
        this.lastModifyTime = in.readLong();
        this.createTime = in.readLong();
    }

    /**
     * Also used when FileUploadInfo's Parcel constructor reads its embedded item with this class's
     * loader.
     */
    public static final Creator<FileItemInfo> CREATOR = new Creator<FileItemInfo>() {
        @Override
        public FileItemInfo createFromParcel(Parcel source) {
            return new FileItemInfo(source);
        }

        @Override
        public FileItemInfo[] newArray(int size) {
            return new FileItemInfo[size];
        }
    };
}
