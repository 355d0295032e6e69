/*
 * Wraps a typed JSON payload, with an optional ckey, for an HTTP body, and converts it to and from
 * a JSONObject. The constructors reject an empty type or null content, so every instance holds
 * both. toJSONObject nests type and content under "data" and puts ckey at the top level. valueOf
 * reads all three keys from one flat object and yields null instead of throwing.
 */
package com.miui.cloudservice.contacts;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpContentData {
    private String mType;
    private JSONObject mContent;
    private String mCKey;

    public String getType() {
        return mType;
    }

    public JSONObject getContent() {
        return mContent;
    }

    public String getCKey() {
        return mCKey;
    }

    /**
     * Throws IllegalArgumentException for a null or empty type or a null content; valueOf catches
     * this and returns null.
     */
    public HttpContentData(String type, JSONObject content) {
        if (TextUtils.isEmpty(type) || content == null) {
            throw new IllegalArgumentException(
                    "the type and content must not be empty");
        }
        this.mType = type;
        this.mContent = content;
    }

    public HttpContentData(String type, JSONObject content, String ckey){
        this(type, content);
        this.mCKey = ckey;
    }

    /**
     * Example: type "t", content {"a":1} and ckey "k" give
     * {"ckey":"k","data":{"type":"t","content":{"a":1}}}. A failure in put is logged, and the
     * partly filled result is still returned.
     */
    public JSONObject toJSONObject() {
        JSONObject result = new JSONObject();

        try {
            JSONObject data = new JSONObject();
            if (!TextUtils.isEmpty(mType)){
                data.put("type", mType);
            }

            if (mContent != null) {
                data.put("content", mContent);
            }

            if (!TextUtils.isEmpty(mCKey)) {
                result.put("ckey", mCKey);
            }

            result.put("data", data);
        } catch (Exception ex) {
            ContactsSyncAdapter.Log("Error converting http post to JSONObject" + ex.toString());
        }

        return result;
    }

    public static HttpContentData valueOf(JSONObject json) {
        HttpContentData result = null;
        try {
            String type = null;
            JSONObject content = null;
            String ckey = null;
            if (!json.isNull("type")){
                type = json.getString("type");
            }

            if (!json.isNull("content")) {
                content = json.getJSONObject("content");
            }

            if (!json.isNull("ckey")) {
                ckey = json.getString("ckey");
            }

            // An empty-string type passes this check but makes the constructor throw, and the
            // catch below turns that into null.
            if (content == null || type == null) {
                throw new JSONException("JSON data missing required 'content' fields");
            }

            result = new HttpContentData(type, content, ckey);
        } catch (Exception ex) {
            ContactsSyncAdapter.Log("Error parsing JSON data object" + ex.toString());
            result = null;
        }
        return result;
    }
}
