// Stand-in for the AI vision plugin's OCR results: the recognized text (OCRResult) and the text
// boxes found (Location), as parcels.
package com.xiaomi.aicr.vision.ocr;

import android.os.Parcel;
import android.os.Parcelable;

public class OCRRes {
    public static class OCRResult implements Parcelable {
        public final String text;

        public OCRResult(String text) {
            this.text = text;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(text);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<OCRResult> CREATOR = new Creator<OCRResult>() {
            @Override
            public OCRResult createFromParcel(Parcel in) {
                return new OCRResult(in.readString());
            }

            @Override
            public OCRResult[] newArray(int size) {
                return new OCRResult[size];
            }
        };
    }

    public static class Location implements Parcelable {
        public final int left;
        public final int top;
        public final int right;
        public final int bottom;

        public Location(int left, int top, int right, int bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(left);
            dest.writeInt(top);
            dest.writeInt(right);
            dest.writeInt(bottom);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Location> CREATOR = new Creator<Location>() {
            @Override
            public Location createFromParcel(Parcel in) {
                return new Location(in.readInt(), in.readInt(), in.readInt(), in.readInt());
            }

            @Override
            public Location[] newArray(int size) {
                return new Location[size];
            }
        };
    }
}
