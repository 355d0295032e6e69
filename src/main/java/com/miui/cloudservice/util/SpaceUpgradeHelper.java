/*
 * Fetches account quota settings and the free space upgrade status from a cloud status service,
 * and turns the JSON replies into plain results. Both methods build their URLs from one shared
 * base and fetch through Request.secureGet. A reply counts only when its "code" field is 0. Any
 * other code, or JSON that fails to parse, becomes an InvalidResponseException, while transport
 * and crypto exceptions reach the caller unchanged.
 */
package com.miui.cloudservice.util;

import android.util.Log;

import com.xiaomi.accountsdk.request.InvalidResponseException;
import com.xiaomi.micloudsdk.exception.CloudServerException;
import com.xiaomi.micloudsdk.request.utils.Request;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import miui.cloud.CloudRequestUtils;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public final class SpaceUpgradeHelper {
    public static final String API_BRIVATOR_STATUS_BASE = CloudRequestUtils.URL_BRIVATOR_STATUS_BASE;

    public static final String URL_BRIVATOR_GET_FREE_SPACE_STATUS_QUERY = API_BRIVATOR_STATUS_BASE + "/mic/status/v2/user/quota/free/status";

    public static final String URL_BRIVATOR_AUTO_RENEW = API_BRIVATOR_STATUS_BASE + "/mic/status/v2/user/quota/setting";

    /**
     * Reads the auto-renewal setting and maps it to an int: a true data.value yields 0 and false
     * yields 1, so {"code":0,"data":{"value":false}} returns 1.
     */
    public static int getAutoRenew() throws UnsupportedEncodingException, IllegalBlockSizeException,
            BadPaddingException, ClientProtocolException, IOException, CloudServerException, InvalidResponseException {
        EasyMap<String, String> params = new EasyMap<String, String>();
        // The type parameter picks which setting the shared setting endpoint returns.
        params.easyPut("type", "AutoRenewal");
        String str = Request.secureGet(URL_BRIVATOR_AUTO_RENEW, params);
        try {
            JSONObject jsonResponse = new JSONObject(str);
            int code = jsonResponse.getInt("code");
            if (code == 0) {
                JSONObject jsonData = jsonResponse.getJSONObject("data");
                boolean value = jsonData.getBoolean("value");
                if (value) {
                    return 0;
                } else {
                    return 1;
                }
            } else {
                // optString keeps message building from throwing a second JSONException when code
                // or description is missing or not a string.
                throw new InvalidResponseException("invalid response when getAutoRenew, dspt: "
                        + jsonResponse.optString("code") + ":" + jsonResponse.optString("description"));
            }

        } catch (JSONException e) {
            // This catch covers unparsable text and missing code, data or value fields. The cause
            // is only logged and is not chained into the thrown exception.
            Log.e("SpaceUpgradeHelper", "JSONException in getAutoRenew", e);
            throw new InvalidResponseException("invalid response when getAutoRenew");
        }
    }

    /**
     * Whether the account may get the free space upgrade (status "AvailableToUpgrade", ...); a
     * non-zero code or malformed JSON is an InvalidResponseException.
     */
    public static FreeQuotaStatus queryFreeQuotaStatus() throws UnsupportedEncodingException, IllegalBlockSizeException,
            BadPaddingException, ClientProtocolException, IOException, CloudServerException, InvalidResponseException {
        // No query parameters are sent, so an empty map is passed.
        String str = Request.secureGet(URL_BRIVATOR_GET_FREE_SPACE_STATUS_QUERY, new EasyMap<String, String>());
        try {
            JSONObject jsonResponse = new JSONObject(str);
            if (jsonResponse.getInt("code") != 0) {
                throw new InvalidResponseException("invalid response when queryFreeQuotaStatus: "
                        + jsonResponse.optString("code") + ":" + jsonResponse.optString("description"));
            }
            // With the null fallback, a missing status still builds a FreeQuotaStatus, holding
            // null. A missing data object throws JSONException, which the catch below turns into
            // the invalid-response error.
            return new FreeQuotaStatus(jsonResponse.getJSONObject("data").optString("status", null));
        } catch (JSONException e) {
            throw new InvalidResponseException("invalid response when queryFreeQuotaStatus");
        }
    }
}
