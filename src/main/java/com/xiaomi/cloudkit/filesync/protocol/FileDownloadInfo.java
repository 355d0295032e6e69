/*
 * Holds the details of one file download. The record can be passed between Android components as a
 * Parcel, written out as JSON, and identified by a string key. Identity fields are final, while
 * mTime, mErrInfo and transferSize change through setters so that timing, errors and progress can
 * be updated in place. The Parcel constructor and writeToParcel must keep the same field order.
 * generateKey and isKeyMatch both rely on the "d_" prefix, which keeps download keys apart from
 * the "u_" keys of uploads.
 */
package com.xiaomi.cloudkit.filesync.protocol;

import android.os.Parcel;
import android.os.Parcelable;

import com.xiaomi.cloudkit.filesync.infos.ErrInfo;
import com.xiaomi.cloudkit.filesync.infos.TransferFileBaseInfo;

import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class FileDownloadInfo implements Parcelable, TransferFileBaseInfo {

    public final String fileId;
    public final String fileName;
    public final String sha1;
    public final String filePath;
    public final boolean isCloudDocument;
    public final boolean isBackground;
    public long mTime;
    public final long size;

    public final String thumbnailUrl;
    public ErrInfo mErrInfo;

    /**
     * This field is set only in the Parcel constructor shown, where it is null. toJSONObject
     * writes it under "sha1_to_check" only when it is non-null.
     */
    public final String sha1ToCheck;

    public final String pkg;

    public final String zoneId;

    /**
     * Progress value that changes through setTransferSize. It is carried in the parcel and in JSON
     * but left out of equals and hashCode.
     */
    public long transferSize;

    /**
     * Reads values in exactly the order writeToParcel writes them. Reordering either side would
     * shift every later value into the wrong field.
     */
    protected FileDownloadInfo(Parcel in) {
        fileId = in.readString();
        fileName = in.readString();
        sha1 = in.readString();
        filePath = in.readString();
        // Each boolean travels as one byte, and any nonzero byte reads back as true.
        isCloudDocument = in.readByte() != 0;
        isBackground = in.readByte() != 0;
        mTime = in.readLong();
        size = in.readLong();
        // not carried through the parcel
        sha1ToCheck = null;
        thumbnailUrl = null;
        mErrInfo = null;
        // The null assignments above consume nothing from the parcel, so pkg is the next value
        // after size, matching the write order.
        pkg = in.readString();
        this.zoneId = in.readString();
        transferSize = in.readLong();
    }

    public static final Creator<FileDownloadInfo> CREATOR = new Creator<FileDownloadInfo>() {
        @Override
        public FileDownloadInfo createFromParcel(Parcel in) {
            return new FileDownloadInfo(in);
        }

        @Override
        public FileDownloadInfo[] newArray(int size) {
            return new FileDownloadInfo[size];
        }
    };

    @Override
    public String getFileId() {
        return fileId;
    }

    @Override
    public String getName() {
        return fileName;
    }

    @Override
    public String getSha1() {
        return sha1;
    }

    @Override
    public String getPath() {
        return filePath;
    }

    @Override
    public String getKey() {
        // Uses the same four values as generateKey, so a caller holding those values can rebuild
        // this record's key without the object.
        return generateKey(pkg, fileId, sha1, filePath);
    }

    @Override
    public ErrInfo getErrInfo() {
        return mErrInfo;
    }

    @Override
    public long getSize() {
        return size;
    }

    @Override
    public void setErrInfo(ErrInfo errInfo) {
        this.mErrInfo = errInfo;
    }

    @Override
    public String getPkg() {
        return pkg;
    }

    @Override
    public long getTime() {
        return mTime;
    }

    @Override
    public void setTime(long mTime) {
        this.mTime = mTime;
    }

    @Override
    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    /**
     * pkg and fileId are joined with no separator between them. For example, pkg "a", fileId "b",
     * sha1 "c" and filePath "/x" give "d_ab_c_/x". String concatenation turns any null argument
     * into the text "null".
     */
    public static String generateKey(String pkg, String fileId, String sha1, String filePath) {
        return "d_" + pkg + fileId + "_" + sha1 + "_" + filePath;
    }

    /**
     * Requires a leading "d_" followed by at least two more underscores. The dots do not match
     * line terminators, so a key whose path contains a newline fails. The pattern is compiled
     * again on each call.
     */
    public static boolean isKeyMatch(String key) {
        Pattern pattern = Pattern.compile("^d_.*_.*_.*$");
        Matcher matcher = pattern.matcher(key);
        return matcher.find();
    }

    @Override
    public JSONObject toJSONObject() {
        try {
            JSONObject jo = new JSONObject();
            jo.put("fileId", fileId);
            jo.put("file_name", fileName);
            jo.put("file_path", filePath);
            jo.put("sha1", sha1);
            // The isCloudDocument flag is stored as a boolean under the key "file_type".
            jo.put("file_type", isCloudDocument);
            jo.put("is_background", isBackground);
            jo.put("size", size);
            jo.put("time", mTime);
            jo.put("pkg", pkg);
            jo.put("zoneId", zoneId);
            jo.put("transferSize_size", transferSize);

            // The optional parts are added only when they are set, so a reader must treat
            // "err_info" and "sha1_to_check" as possibly absent.
            if (mErrInfo != null) {
                jo.put("err_info", mErrInfo.toJSONObject());
            }
            if (sha1ToCheck != null) {
                jo.put("sha1_to_check", sha1ToCheck);
            }
            return jo;
        } catch (JSONException e) {
            // The JSON exception is wrapped in an unchecked one, so callers of toJSONObject need
            // no try block.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        // Lists neither pkg, zoneId nor transferSize, so two records that differ only in those
        // fields print alike.
        return "FileDownloadInfo{"
                + "fileId='" + fileId
                + '\''
                + ", fileName='"
                + fileName
                + '\''
                + ", sha1='"
                + sha1
                + '\''
                + ", filePath='"
                + filePath
                + '\''
                + ", isCloudDocument="
                + isCloudDocument
                + ", isBackground="
                + isBackground
                + ", mTime="
                + mTime
                + ", size="
                + size
                + ", thumbnailUrl='"
                + thumbnailUrl
                + '\''
                + ", mErrInfo="
                + mErrInfo
                + ", sha1ToCheck='"
                + sha1ToCheck
                + '}';
    }


    @Override
    public boolean isBackground() {
        return isBackground;
    }

    @Override
    public long getTransferSize() {
        return transferSize;
    }

    /**
     * Returns the value it was given, which lets a caller store and use the new progress in one
     * expression.
     */
    @Override
    public long setTransferSize(long transferSize) {
        this.transferSize = transferSize;
        return transferSize;
    }

    /**
     * mTime and transferSize are left out, so two records that differ only in timing or progress
     * count as equal. hashCode leaves them out as well, so equal objects hash alike.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        FileDownloadInfo that = (FileDownloadInfo) obj;
        // mErrInfo is also left out of the comparison. thumbnailUrl and sha1ToCheck are compared
        // even though the parcel drops them, so a parceled copy equals its source only while both
        // of those are null.
        return isCloudDocument == that.isCloudDocument
                && isBackground == that.isBackground
                && size == that.size
                && Objects.equals(fileId, that.fileId)
                && Objects.equals(fileName, that.fileName)
                && Objects.equals(sha1, that.sha1)
                && Objects.equals(filePath, that.filePath)
                && Objects.equals(thumbnailUrl, that.thumbnailUrl)
                && Objects.equals(sha1ToCheck, that.sha1ToCheck)
                && Objects.equals(pkg, that.pkg)
                && Objects.equals(zoneId, that.zoneId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(fileId, fileName, sha1, filePath, isCloudDocument, isBackground,
                size, thumbnailUrl, sha1ToCheck, pkg, zoneId);
    }

    @Override
    public int describeContents() {
        // Returns 0 because only strings, bytes and longs are written, with no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is fixed by the Parcel constructor. sha1ToCheck, thumbnailUrl and mErrInfo
        // are not written.
        dest.writeString(fileId);
        dest.writeString(fileName);
        dest.writeString(sha1);
        dest.writeString(filePath);
        dest.writeByte((byte) (isCloudDocument ? 1 : 0));
        dest.writeByte((byte) (isBackground ? 1 : 0));
        dest.writeLong(mTime);
        dest.writeLong(size);
        dest.writeString(pkg);
        dest.writeString(zoneId);
        dest.writeLong(transferSize);
    }
}
