/*
 * Reads a user's id, which is required, and an optional nickname and icon URL, which are null when
 * absent.
 */
package com.miui.cloudservice.sharing.model;

import org.json.JSONException;
import org.json.JSONObject;

public class UserProfile {
    public final String userId;
    public final String nickname;
    public final String iconUrl;

    public UserProfile(JSONObject userInfo) throws JSONException {
        userId = userInfo.getString("userId");
        nickname = userInfo.optString("nickname", null);
        iconUrl = userInfo.optString("iconUrl", null);
    }
}
