/*
 * Holds the fields of a sync push payload parsed from a JSON string or object. Missing string
 * fields become empty strings and a missing count becomes 0, because parsing uses optString and
 * optInt. isTotal and isDaily compare pushReason, which only parsing sets.
 */
package com.miui.cloudservice.sync;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SyncPushMessage implements Serializable {
    private static final String TAG = "ConfusionPushMessage";
    private List<String> bizTypes = new ArrayList<>();
    private int count;
    private String deviceId;
    private String model;
    private String pushReason;
    private String userId;

    /**
     * A null string is ignored, and invalid JSON is logged and leaves every field as it was.
     */
    public void parseContent(String content) {
        if (content != null) {
            Log.d(TAG, "parse content string : " + content);
            try {
                parseJsonObject(new JSONObject(content));
            } catch (JSONException e) {
                Log.e(TAG, "parse content string fail : " + e.getMessage());
            }
        }
    }

    public boolean isTotal() {
        return this.pushReason.equals("total");
    }

    public boolean isDaily() {
        return this.pushReason.equals("daily");
    }

    public void parseJsonObject(JSONObject json) {
        if (json != null) {
            Log.d(TAG, "parse content json object: " + json.toString());
            this.pushReason = json.optString("pushReason");
            this.count = json.optInt("count");
            this.userId = json.optString("userId");
            this.deviceId = json.optString("deviceId");
            this.model = json.optString("model");
            // Only daily pushes refill bizTypes, splitting bizType on '|'. For example, "a|b"
            // gives two entries, while an absent bizType gives a single empty entry. Other reasons
            // keep whatever list an earlier parse left.
            if (!isTotal() && isDaily()) {
                this.bizTypes.clear();
                String bizType = json.optString("bizType");
                this.bizTypes.addAll(Arrays.asList(bizType.split("\\|")));
            }
            Log.d(TAG, "parse content json object success");
        }
    }

    public String getModel() {
        return this.model;
    }

    public String getDeviceId() {
        return this.deviceId;
    }

    public String getUserId() {
        return this.userId;
    }
}
