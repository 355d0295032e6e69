/*
 * Serializable holder for a sync push payload. parseContent turns JSON text into a JSONObject and
 * passes it to parseJsonObject, which reads every field with opt*, so missing keys become "" or 0
 * and malformed text is only logged. isTotal and isDaily compare the pushReason that a parse has
 * set.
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
    /**
     * Filled only for "daily" pushes; other reasons leave whatever a previous parse stored.
     */
    private List<String> bizTypes = new ArrayList<>();
    private int count;
    private String deviceId;
    private String model;
    private String pushReason;
    private String userId;

    public void parseContent(String str) {
        if (str != null) {
            Log.d(TAG, "parse content string : " + str);
            try {
                parseJsonObject(new JSONObject(str));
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

    public void parseJsonObject(JSONObject jSONObject) {
        if (jSONObject != null) {
            Log.d(TAG, "parse content json object: " + jSONObject.toString());
            this.pushReason = jSONObject.optString("pushReason");
            this.count = jSONObject.optInt("count");
            this.userId = jSONObject.optString("userId");
            this.deviceId = jSONObject.optString("deviceId");
            this.model = jSONObject.optString("model");
            // Splits on a literal pipe: "a|b" gives ["a", "b"], and a missing bizType gives "",
            // which splits into one empty string.
            if (!isTotal() && isDaily()) {
                this.bizTypes.clear();
                String optString = jSONObject.optString("bizType");
                this.bizTypes.addAll(Arrays.asList(optString.split("\\|")));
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
