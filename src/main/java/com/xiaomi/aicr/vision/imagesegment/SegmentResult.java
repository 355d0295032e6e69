/*
 * Parcelable carrier for segmentation output: a list of bitmaps alongside lists of float arrays
 * for rectangles and contours. writeToParcel writes the three lists in the order bitmaps, rects,
 * contours. Both the Parcel constructor and readFromParcel read them back in that same order, so
 * all three must change together.
 */
package com.xiaomi.aicr.vision.imagesegment;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class SegmentResult implements Parcelable {
    private List<Bitmap> mBitmaps;
    private List<float[]> mRects;
    private List<float[]> mContours;

    public SegmentResult() {
    }

    public List<Bitmap> getBitmaps() {
        return mBitmaps;
    }

    public List<float[]> getContours() {
        return mContours;
    }

    public List<float[]> getRects() {
        return mRects;
    }

    public void readFromParcel(Parcel in) {
        // If a null list was written, createTypedArrayList returns null, so getBitmaps can return
        // null after unparceling.
        mBitmaps = in.createTypedArrayList(Bitmap.CREATOR);
        mRects = new ArrayList<float[]>();
        // readList appends into the list it is given, so a fresh list is created first and any
        // previous contents are dropped.
        in.readList(mRects, float[].class.getClassLoader());
        mContours = new ArrayList<float[]>();
        in.readList(mContours, float[].class.getClassLoader());
    }

    public void setBitmaps(List<Bitmap> bitmaps) {
        mBitmaps = bitmaps;
    }

    public void setContours(List<float[]> contours) {
        mContours = contours;
    }

    public void setRects(List<float[]> rects) {
        mRects = rects;
    }

    /**
     * Required by the Parcelable contract; createFromParcel delegates to the protected
     * constructor.
     */
    public static final Parcelable.Creator<SegmentResult> CREATOR = new Parcelable.Creator<SegmentResult>() {
        @Override
        public SegmentResult createFromParcel(Parcel parcel) {
            return new SegmentResult(parcel);
        }

        @Override
        public SegmentResult[] newArray(int size) {
            return new SegmentResult[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // This order must match the reads in the constructor and in readFromParcel.
        parcel.writeTypedList(mBitmaps);
        parcel.writeList(mRects);
        parcel.writeList(mContours);
    }

    protected SegmentResult(Parcel in) {
        mBitmaps = in.createTypedArrayList(Bitmap.CREATOR);
        mRects = new ArrayList<float[]>();
        in.readList(mRects, float[].class.getClassLoader());
        mContours = new ArrayList<float[]>();
        in.readList(mContours, float[].class.getClassLoader());
    }
}
