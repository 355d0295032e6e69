/*
 * Wraps one file operation request as a type code plus a Parcelable parameter object, so it can be
 * sent in a Parcel. On read, the type decides which class loader is passed to readParcelable:
 * FileDownloadInfo, FileUploadInfo, DeleteItemInfo or CreateFolderInfo. Senders must therefore
 * pair each type code with its matching params class.
 */
package com.xiaomi.cloudkit.filesync.protocol;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public class FileOperation implements Parcelable {

    public static final int TYPE_DOWNLOAD = 1;
    public static final int TYPE_UPLOAD = 2;
    public static final int TYPE_FILE_DELETE = 3;
    public static final int TYPE_CREATE_FOLDER = 4;

    /**
     * Holds one of the TYPE_ constants. The no-argument constructor leaves it at 0, which matches
     * no case when read back and so yields null params.
     */
    private int type;
    private Parcelable params;

    public FileOperation() {
    }

    public FileOperation(int type, Parcelable params) {
        this.type = type;
        this.params = params;
    }

    public Parcelable getParams() {
        return params;
    }

    public int getType() {
        return type;
    }

    public void setParams(Parcelable params) {
        this.params = params;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The type is written first because the reading constructor needs it before it can choose a
     * loader for params.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeParcelable(params, flags);
    }

    /**
     * For example, type 2 makes the params read with FileUploadInfo's class loader.
     */
    protected FileOperation(Parcel in) {
        this.type = in.readInt();
        switch (type) {
            case TYPE_DOWNLOAD:
                this.params = in.readParcelable(FileDownloadInfo.class.getClassLoader());
                break;
            case TYPE_UPLOAD:
                this.params = in.readParcelable(FileUploadInfo.class.getClassLoader());
                break;
            case TYPE_FILE_DELETE:
                this.params = in.readParcelable(DeleteItemInfo.class.getClassLoader());
                break;
            case TYPE_CREATE_FOLDER:
                this.params = in.readParcelable(CreateFolderInfo.class.getClassLoader());
                break;
            // Any code outside 1 to 4 leaves params null.
            default:
                this.params = null;
        }
    }

    public static final Creator<FileOperation> CREATOR = new Creator<FileOperation>() {
        @Override
        public FileOperation createFromParcel(Parcel source) {
            return new FileOperation(source);
        }

        @Override
        public FileOperation[] newArray(int size) {
            return new FileOperation[size];
        }
    };

    @Override
    public String toString() {
        return "FileOperation{" +
                "type=" + type +
                ", params=" + params +
                '}';
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        FileOperation that = (FileOperation) obj;
        // Delegates to params.equals, so the params class decides how strict equality is;
        // FileDownloadInfo, for example, compares only its identity fields.
        return type == that.type && Objects.equals(params, that.params);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, params);
    }
}
