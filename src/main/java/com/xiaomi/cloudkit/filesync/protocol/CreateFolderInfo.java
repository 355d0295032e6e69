/*
 * Describes a folder to create by name, parent id, container id and show status, and moves these
 * values through a Parcel. The only constructor takes a Parcel and reads the four strings in the
 * order writeToParcel writes them, and CREATOR calls it to rebuild instances. Equality and hashing
 * use name, parentId and containerId only, so two infos that differ only in showStatus are equal.
 */
package com.xiaomi.cloudkit.filesync.protocol;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * 新建文件夹信息bean
 */
public class CreateFolderInfo implements Parcelable {
    private String name;
    private String parentId;
    private String containerId;
    /**
     * Defaults to "1", but the Parcel constructor overwrites it with whatever string was written,
     * including null.
     */
    private String showStatus = "1";

    protected CreateFolderInfo(Parcel in) {
        name = in.readString();
        parentId = in.readString();
        containerId = in.readString();
        // showStatus is read last because writeToParcel writes it last.
        showStatus = in.readString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        CreateFolderInfo that = (CreateFolderInfo) o;
        return Objects.equals(this.name, that.name) &&
                Objects.equals(this.parentId, that.parentId) &&
                Objects.equals(this.containerId, that.containerId);
    }

    public String getContainerId() {
        return containerId;
    }

    public String getName() {
        return name;
    }

    public String getParentId() {
        return parentId;
    }

    public String getShowStatus() {
        return showStatus;
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal objects always get equal
        // hashes.
        return Objects.hash(name, parentId, containerId);
    }

    /**
     * name takes part in equals and hashCode, so renaming an object that is a key in a hash-based
     * collection makes it unreachable there.
     */
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "CreateFolderInfo{" +
                "name='" + name + '\'' +
                ", parentId='" + parentId + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(parentId);
        dest.writeString(containerId);
        dest.writeString(showStatus);
    }

    public static final Creator<CreateFolderInfo> CREATOR = new Creator<CreateFolderInfo>() {
        @Override
        public CreateFolderInfo createFromParcel(Parcel in) {
            return new CreateFolderInfo(in);
        }

        @Override
        public CreateFolderInfo[] newArray(int size) {
            return new CreateFolderInfo[size];
        }
    };
}
