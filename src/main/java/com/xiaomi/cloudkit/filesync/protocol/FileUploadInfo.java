/*
 * Holds the details of one file upload, so the upload can cross Android component boundaries as a
 * Parcel, be written to JSON and be found by a "u_"-prefixed key. Local file details, including
 * the sha1 that getSha1 returns, live in a FileItemInfo. That object is built from filePath by
 * createItemInfo or restored from the parcel, and getSha1 returns null while it is absent. Name,
 * path, parent, channel, record id, size and package are final. Time, transferSize, error, mime
 * type and failed-move path change afterwards through setters. Only part of that mutable state
 * goes into the parcel, and the Parcel constructor must read it in the order writeToParcel writes
 * it.
 */
package com.xiaomi.cloudkit.filesync.protocol;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.xiaomi.cloudkit.filesync.infos.ErrInfo;
import com.xiaomi.cloudkit.filesync.infos.TransferFileBaseInfo;

import java.io.IOException;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class FileUploadInfo implements TransferFileBaseInfo, Parcelable {

    public static final String CHANNEL_APP = "APP";
    public final String fileName;
    public final String filePath;
    public final String parentId;
    public final String channel;
    public final String recordId;
    public final boolean isBackground;
    public final long size;

    /**
     * Not written to the parcel, so it is null after unparceling. It still appears in JSON and
     * takes part in equals and hashCode.
     */
    private String failedMovePath;

    private long time;

    /**
     * Null until createItemInfo succeeds or a parcel supplies one. getSha1 and the
     * "file_item_info" JSON entry both depend on it.
     */
    private FileItemInfo fileItemInfo;

    /**
     * Used only by toString, equals and hashCode. It is neither parceled nor put in JSON, so it is
     * null after unparceling.
     */
    private String mimeType;

    /**
     * Kept only in memory. It is not parceled, not written by toJSONObject and not compared by
     * equals.
     */
    private ErrInfo errInfo;

    public final String pkg;

    public final String zoneId;
    public long transferSize;

    protected FileUploadInfo(Parcel in) {
        // The nested FileItemInfo is read first, using its own class loader so the receiving side
        // can resolve the class. It comes back null if null was written.
        this.fileItemInfo = in.readParcelable(FileItemInfo.class.getClassLoader());
        this.fileName = in.readString();
        this.filePath = in.readString();
        this.parentId = in.readString();
        this.channel = in.readString();
        this.recordId = in.readString();
        this.isBackground = in.readByte() != 0;
        this.size = in.readLong();
        // The parcel carries time, but failedMovePath, mimeType and errInfo are not read here and
        // keep their default null.
        this.time = in.readLong();
        this.pkg = in.readString();
        this.zoneId = in.readString();
        this.transferSize = in.readLong();
    }

    public static final Creator<FileUploadInfo> CREATOR = new Creator<FileUploadInfo>() {
        @Override
        public FileUploadInfo createFromParcel(Parcel in) {
            return new FileUploadInfo(in);
        }

        @Override
        public FileUploadInfo[] newArray(int size) {
            return new FileUploadInfo[size];
        }
    };

    public String getFailedMovePath() {
        return failedMovePath;
    }

    public void setFailedMovePath(String failedMovePath) {
        this.failedMovePath = failedMovePath;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    @Override
    public ErrInfo getErrInfo() {
        return errInfo;
    }

    @Override
    public void setErrInfo(ErrInfo errInfo) {
        this.errInfo = errInfo;
    }

    @Override
    public String getPkg() {
        return pkg;
    }

    @Override
    public String getFileId() {
        // Returns the local path, so the file id and getPath give the same value for an upload.
        return filePath;
    }

    @Override
    public String getName() {
        return fileName;
    }

    @Override
    public String getThumbnailUrl() {
        // There is no thumbnail for an upload, so this always returns null.
        return null;
    }

    @Override
    public String getKey() {
        // The key is built from parentId, fileName and filePath, not from a file id or sha1. It
        // therefore exists before createItemInfo has run.
        return generateKey(pkg, parentId, fileName, filePath);
    }

    /**
     * pkg and parentId are joined with no separator between them. For example, pkg "p", parentId
     * "7", fileName "a.txt" and filePath "/s/a.txt" give "u_p7_a.txt_/s/a.txt". Any null argument
     * becomes the text "null".
     */
    public static String generateKey(String pkg, String parentId, String fileName, String filePath) {
        return "u_" + pkg + parentId + "_" + fileName + "_" + filePath;
    }

    /**
     * Requires a leading "u_" followed by at least two more underscores. The dots do not match
     * line terminators. The pattern is compiled again on each call.
     */
    public static boolean isKeyMatch(String key) {
        Pattern pattern = Pattern.compile("^u_.*_.*_.*$");
        Matcher matcher = pattern.matcher(key);
        return matcher.find();
    }

    @Override
    public long getTime() {
        return time;
    }

    @Override
    public void setTime(long mTime) {
        this.time = mTime;
    }

    @Override
    public String getPath() {
        return filePath;
    }

    @Override
    public long getSize() {
        return size;
    }

    public FileItemInfo getFileItemInfo() {
        return fileItemInfo;
    }

    public void createItemInfo(Context context) throws IOException {
        // If the factory throws IOException the assignment never happens, so any earlier
        // fileItemInfo is kept.
        this.fileItemInfo = FileItemInfo.Factory.create(context, filePath);
    }

    @Override
    public String getSha1() {
        // The sha1 comes from fileItemInfo, so it is null until createItemInfo has succeeded or a
        // parceled FileItemInfo is present.
        if (fileItemInfo != null) {
            return fileItemInfo.sha1;
        }
        return null;
    }

    @Override
    public JSONObject toJSONObject() {
        try {
            JSONObject jo = new JSONObject();
            jo.put("file_path", filePath);
            // The failed-move path is written on every call, even while it is still null.
            jo.put("failed_move_path", failedMovePath);
            jo.put("file_name", fileName);
            jo.put("parent_id", parentId);
            jo.put("channel", channel);
            jo.put("record_id", recordId);
            jo.put("time", time);
            jo.put("is_background", isBackground);
            jo.put("size", size);
            // The file details are nested only when present, so "file_item_info" may be absent.
            // mimeType, errInfo and transferSize are never written here.
            if (fileItemInfo != null) {
                jo.put("file_item_info", fileItemInfo.toJSONObject());
            }
            jo.put("pkg", pkg);
            jo.put("zoneId", zoneId);
            return jo;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        // The labels mTime, mFileItemInfo, mMimeType and mErrInfo differ from the field names, so
        // search by label when reading logs.
        return "FileUploadInfo{" +
                "fileName='" + fileName + '\'' +
                ", filePath='" + filePath + '\'' +
                ", parentId='" + parentId + '\'' +
                ", channel='" + channel + '\'' +
                ", recordId='" + recordId + '\'' +
                ", isBackground=" + isBackground +
                ", size=" + size +
                ", failedMovePath='" + failedMovePath + '\'' +
                ", mTime=" + time +
                ", mFileItemInfo=" + fileItemInfo +
                ", mMimeType='" + mimeType + '\'' +
                ", mErrInfo=" + errInfo +
                ", pkg='" + pkg + '\'' +
                ", zoneId='" + zoneId + '\'' +
                ", transferSize=" + transferSize +
                '}';
    }

    @Override
    public boolean isBackground() {
        return isBackground;
    }

    @Override
    public long getTransferSize() {
        return transferSize;
    }

    @Override
    public long setTransferSize(long transferSize) {
        // Returns the value it was given rather than the previous one.
        this.transferSize = transferSize;
        return transferSize;
    }

    /**
     * time, errInfo and transferSize are left out, so progress and errors do not affect equality.
     * hashCode leaves them out as well.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        FileUploadInfo that = (FileUploadInfo) obj;
        // fileItemInfo is compared through its own equals. failedMovePath and mimeType do not
        // survive a parcel, so a parceled copy matches its source only when both are null.
        return isBackground == that.isBackground
                && size == that.size
                && Objects.equals(fileName, that.fileName)
                && Objects.equals(filePath, that.filePath)
                && Objects.equals(parentId, that.parentId)
                && Objects.equals(channel, that.channel)
                && Objects.equals(recordId, that.recordId)
                && Objects.equals(failedMovePath, that.failedMovePath)
                && Objects.equals(fileItemInfo, that.fileItemInfo)
                && Objects.equals(mimeType, that.mimeType)
                && Objects.equals(pkg, that.pkg)
                && Objects.equals(zoneId, that.zoneId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(fileName, filePath, parentId, channel, recordId,
                isBackground, size, failedMovePath, fileItemInfo, mimeType, pkg, zoneId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Flags are 0, and a null fileItemInfo is written as null, which readParcelable returns as
        // null. The order of the writes that follow must match the Parcel constructor.
        dest.writeParcelable(this.fileItemInfo, 0);
        dest.writeString(fileName);
        dest.writeString(filePath);
        dest.writeString(parentId);
        dest.writeString(channel);
        dest.writeString(recordId);
        dest.writeByte((byte) (isBackground ? 1 : 0));
        dest.writeLong(size);
        dest.writeLong(time);
        dest.writeString(pkg);
        dest.writeString(zoneId);
        dest.writeLong(transferSize);
    }
}
