/*
 * Pairs a FileOperation with an integer code and a Parcelable result for sending in a Parcel.
 * writeToParcel emits the operation, then the code, then the result, writing each Parcelable with
 * its class name and flags 0.
 */
package com.xiaomi.cloudkit.filesync.protocol;

import android.os.Parcel;
import android.os.Parcelable;

public class FileOperationResponse implements Parcelable {

    private FileOperation fileOperation;
    private int code;
    /**
     * Can hold any Parcelable; setCode and setResult let a caller fill in or replace the outcome
     * after construction.
     */
    private Parcelable result;

    public FileOperationResponse(FileOperation fileOperation, int code, Parcelable result) {
        this.fileOperation = fileOperation;
        this.code = code;
        this.result = result;
    }

    public int getCode() {
        return code;
    }

    public Parcelable getResult() {
        return result;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setResult(Parcelable result) {
        this.result = result;
    }

    @Override
    public String toString() {
        return "FileOperationResponse{" +
                "fileOperation=" + fileOperation +
                ", code=" + code +
                ", result=" + result +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable accepts null and writes a null marker, so a response without an
        // operation or result can still be written.
        dest.writeParcelable(this.fileOperation, 0);
        dest.writeInt(this.code);
        dest.writeParcelable(this.result, 0);
    }

    protected FileOperationResponse(Parcel in) {
    }

    public static final Creator<FileOperationResponse> CREATOR = new Creator<FileOperationResponse>() {
        @Override
        public FileOperationResponse createFromParcel(Parcel source) {
            return new FileOperationResponse(source);
        }

        @Override
        public FileOperationResponse[] newArray(int size) {
            return new FileOperationResponse[size];
        }
    };
}
