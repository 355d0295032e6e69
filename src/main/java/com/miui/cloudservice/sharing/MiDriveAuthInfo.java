package com.miui.cloudservice.sharing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the app market needs to download the cloud drive on this app's behalf: a one-time nonce and
 * the server's signature over it.
 */
public class MiDriveAuthInfo {
    public final String nonce;
    public final String appSignature;

    public MiDriveAuthInfo(JSONObject json) throws JSONException {
        nonce = json.getString("nonce");
        appSignature = json.getString("appSignature");
    }
}
