/*
 * Describes an item to delete by type, file id and container id, and moves it through a Parcel.
 * writeToParcel and the protected Parcel constructor handle the three strings in the same order,
 * type, fileId, then containerId. CREATOR uses that constructor to rebuild instances.
 */
package com.xiaomi.cloudkit.filesync.protocol;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 删除文件夹信息bean
 */
public class DeleteItemInfo implements Parcelable {

    private String type;
    private String fileId;
    private String containerId;


    public DeleteItemInfo(String type, String fileId, String containerId) {
        this.type = type;
        this.fileId = fileId;
        this.containerId = containerId;
    }

    public String getContainerId() {
        return containerId;
    }

    public String getFileId() {
        return fileId;
    }

    public String getType() {
        return type;
    }

    /**
     * Only type and fileId have setters; containerId stays as constructed or as read from the
     * Parcel.
     */
    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "DeleteItemInfo{" +
                "type='" + type + '\'' +
                ", fileId='" + fileId + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(fileId);
        dest.writeString(containerId);
    }

    /**
     * The read order must match writeToParcel, otherwise the type and id values land in the wrong
     * fields.
     */
    protected DeleteItemInfo(Parcel in) {
        type = in.readString();
        fileId = in.readString();
        containerId = in.readString();
    }

    public static final Creator<DeleteItemInfo> CREATOR = new Creator<DeleteItemInfo>() {
        @Override
        public DeleteItemInfo createFromParcel(Parcel in) {
            return new DeleteItemInfo(in);
        }

        @Override
        public DeleteItemInfo[] newArray(int size) {
            return new DeleteItemInfo[size];
        }
    };
}
