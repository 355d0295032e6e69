/*
 * Parses one user search response. The id value and user info are read only when valid is true and
 * are null otherwise.
 */
package com.miui.cloudservice.sharing.model;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchResult {
    public final boolean valid;
    public final String status;
    public final String idValue;
    public final UserInfo userInfo;
    public final String searchKey;

    public SearchResult(JSONObject json) throws JSONException {
        valid = json.getBoolean("valid");
        status = json.getString("status");
        idValue = valid ? json.getString("idValueStr") : null;
        userInfo = valid ? new UserInfo(json.getJSONObject("userInfo")) : null;
        // searchKey is required even for invalid results.
        searchKey = json.getString("searchKey");
    }

    /**
     * Compares the status exactly and is case-sensitive.
     */
    public boolean isFamilySharer() {
        return TextUtils.equals(status, "FamilySharer");
    }
}
