// Stand-in for the old Weibo SDK's helpers: reads a server error body ({"error_code":..,
// "error":..}) into a Bundle of strings; anything else gives an empty Bundle.
package com.weibo.sdk.android.util;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

public class Utility {
    public static Bundle errorSAX(String response) {
        Bundle bundle = new Bundle();
        if (response == null) {
            return bundle;
        }
        try {
            JSONObject json = new JSONObject(response);
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                bundle.putString(key, json.optString(key));
            }
        } catch (JSONException e) {
            // not an error body
        }
        return bundle;
    }
}
