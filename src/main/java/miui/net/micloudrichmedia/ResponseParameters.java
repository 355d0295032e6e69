/*
 * Splits a server JSON reply into its status code, result, description, reason and, on success,
 * its data object.
 */
package miui.net.micloudrichmedia;

import org.json.JSONException;
import org.json.JSONObject;

class ResponseParameters {
    public String mDescription;
    public JSONObject mData;
    public String mReason;
    public String mResult;
    public int mCode;

    private ResponseParameters() {
    }

    /**
     * A missing code becomes -1 and missing strings become empty. Only code 0 reads data, and
     * getJSONObject throws JSONException if such a reply lacks a data object.
     */
    public static ResponseParameters parseResponse(JSONObject json)
            throws JSONException {
        BrivaTorRichMediaManager.log("The response json string is:" + json);
        ResponseParameters resp = new ResponseParameters();
        resp.mCode = json.optInt("code", -1);
        resp.mResult = json.optString("result", "");
        resp.mDescription = json.optString("description", "");
        resp.mReason = json.optString("reason", "");
        if (0 == resp.mCode) {
            resp.mData = json.getJSONObject("data");
        }
        return resp;
    }
}
