/*
 * Holds one push payload, filled by parseContent from either JSON text or a JSONObject; the text
 * form only parses and delegates. Each field is read with the opt methods, so an absent key leaves
 * an empty string or 0 instead of failing.
 */
package com.miui.cloudservice.sync;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfusionPushMessage implements Serializable {
    private String mPushReason;
    private int mCount;
    private String mUserId;
    private String mDeviceId;
    private String mModel;

    /**
     * Refilled only when the reason is "daily"; for any other reason it keeps whatever an earlier
     * parse left.
     */
    private List<String> mBizTypes = new ArrayList<String>();

    public void parseContent(String contentString) {
        if (contentString == null) {
            return;
        }
        Log.d("ConfusionPushMessage", "parse content string : " + contentString);
        try {
            JSONObject jsonObject = new JSONObject(contentString);
            parseContent(jsonObject);
        } catch (JSONException e) {
            // A malformed string leaves every field as it was.
            Log.e("ConfusionPushMessage", "parse content string fail : " + e.getMessage());
        }
    }

    public void parseContent(JSONObject contentJson) {
        if (contentJson == null) {
            return;
        }
        Log.d("ConfusionPushMessage", "parse content json object: " + contentJson.toString());
        mPushReason = contentJson.optString("pushReason");
        mCount = contentJson.optInt("count");
        mUserId = contentJson.optString("userId");
        mDeviceId = contentJson.optString("deviceId");
        mModel = contentJson.optString("model");
        if (!isPushReasonTotal() && isPushReasonDaily()) {
            mBizTypes.clear();
            String bizTypes = contentJson.optString("bizType");
            // Splits on a literal "|": "a|b" gives [a, b], and a missing bizType gives a single
            // empty entry because "".split returns one empty string.
            List<String> splittedBizTypes = Arrays.asList(bizTypes.split("\\|"));
            mBizTypes.addAll(splittedBizTypes);
        }
        Log.d("ConfusionPushMessage", "parse content json object success");
    }

    public boolean isPushReasonTotal() {
        return mPushReason.equals("total");
    }

    public boolean isPushReasonDaily() {
        return mPushReason.equals("daily");
    }

    public String getUserId() {
        return mUserId;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public String getModel() {
        return mModel;
    }
}
