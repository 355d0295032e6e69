/*
 * Holds the outcome of one vision request: a status code, the OCR result and the list of detected
 * vision objects, filled through setStatus, setResult and setRequestedAttr. Readers pull out
 * boxes, texts or the raw objects. The box and text readers return null unless the status equals
 * the OK ordinal, while getVisionObject hands back a fresh copy of the list whatever the status.
 */
package com.xiaomi.aicr.vision;

import android.util.Pair;

import com.xiaomi.aicr.common.SmartLog;
import com.xiaomi.aicr.constant.Constants;
import com.xiaomi.aicr.vision.ocr.OCRRes;

import java.util.ArrayList;
import java.util.List;

public class VisionResult {
    private static final String TAG = "VisionResult";
    /**
     * Stored as an enum ordinal rather than the enum itself, so every check compares against
     * OK.ordinal(); it stays 0 until setStatus runs.
     */
    int mStatus = 0;
    private OCRRes.OCRResult mOcrResult;
    private VisionAttribute mRequestedAttr;
    private List<VisionObject> mVisionObjects;

    public List<float[]> getAllLocation() {
        return getAllLocation(mRequestedAttr);
    }

    public List<float[]> getAllLocation(VisionAttribute attr) {
        List<float[]> locationList = null;
        // A non-OK status logs the readable status and yields null, while OK with no objects
        // yields an empty list, so callers can tell failure from an empty result.
        if (mStatus == Constants.STATUS_DEFINE.OK.ordinal()) {
            locationList = new ArrayList<>();
            if (mVisionObjects != null) {
                for (VisionObject visionObject : mVisionObjects) {
                    // One box per object, in list order, including objects that are not text.
                    locationList.add(visionObject.getBox());
                }
            }
        } else {
            SmartLog.e(TAG, "fail to getAllText: " + Constants.getStatusInfo(mStatus));
            return null;
        }
        return locationList;
    }

    public List<Pair<String, float[]>> getAllText() {
        return getAllText(mRequestedAttr);
    }

    /**
     * get all text and corresponding textbox location whose coordinates are each no greater than
     * those of the location box.
     *
     * @param location(x1, y1, x2, y2, x3, y3, x4, y4)
     * @return null if the status is not OK.
     */
    public List<Pair<String, float[]>> getAllText(float[] location) {
        List<Pair<String, float[]>> resultList = null;
        if (mStatus == Constants.STATUS_DEFINE.OK.ordinal()) {
            resultList = new ArrayList<>();
            if (mVisionObjects != null) {
                for (VisionObject visionObject : mVisionObjects) {
                    Text text = visionObject.asText();
                    // Objects whose asText() is null are skipped. A text is kept only when
                    // contains finds each of its eight coordinates no greater than the matching
                    // one in location.
                    if (text != null && contains(location, text.getBox())) {
                        resultList.add(Pair.create(text.getText(), text.getBox()));
                    }
                }
            }
        } else {
            SmartLog.e(TAG, "fail to getAllText: " + Constants.getStatusInfo(mStatus));
            return null;
        }
        return resultList;
    }

    /**
     * Same as the location-filtered overload but without the contains test, so every text object
     * is returned with its box.
     */
    List<Pair<String, float[]>> getAllText(VisionAttribute attribute) {
        List<Pair<String, float[]>> resultList = null;
        if (mStatus == Constants.STATUS_DEFINE.OK.ordinal()) {
            resultList = new ArrayList<>();
            if (mVisionObjects != null) {
                for (VisionObject visionObject : mVisionObjects) {
                    Text text = visionObject.asText();
                    if (text != null) {
                        resultList.add(Pair.create(text.getText(), text.getBox()));
                    }
                }
            }
        } else {
            SmartLog.e(TAG, "fail to getAllText: " + Constants.getStatusInfo(mStatus));
            return null;
        }

        return resultList;
    }

    /**
     * Compares index by index rather than testing shape overlap: box1
     * {100,100,200,100,200,200,100,200} against box2 {10,10,50,10,50,50,10,50} gives true, but
     * box2 {10,150,...} fails at index 1 because 100 < 150.
     */
    private boolean contains(float[] box1, float[] box2) {
        // Arrays of differing length, or of any length other than eight, count as not contained;
        // this also keeps the fixed loop bound below inside both arrays.
        if (!(box1.length == box2.length && box1.length == 8)) {
            return false;
        }
        for (int i = 0; i < 8; i++) {
            if (box1[i] < box2[i]) {
                return false;
            }
        }
        return true;
    }

    public int getStatus() {
        return mStatus;
    }

    public List<VisionObject> getVisionObject() {
        return getVisionObject(mRequestedAttr);
    }

    public List<VisionObject> getVisionObject(VisionAttribute attr) {
        // A new list is built on each call, so callers may modify it without touching the stored
        // objects. With no objects set it is empty, and the status is not checked here.
        List<VisionObject> list = new ArrayList<>();
        if (mVisionObjects != null) {
            list.addAll(mVisionObjects);
        }
        return list;
    }

    public void setRequestedAttr(VisionAttribute attr) {
        this.mRequestedAttr = attr;
    }

    public void setResult(OCRRes.OCRResult ocrResult, List<VisionObject> visionObjects) {
        this.mOcrResult = ocrResult;
        this.mVisionObjects = visionObjects;
    }

    public void setStatus(Constants.STATUS_DEFINE status) {
        this.mStatus = status.ordinal();
    }
}
