// Stand-in for the cloud SDK's com.xiaomi.micloudsdk.cloudinfo.utils.CloudInfoUtils: asks the cloud
// status service, as the signed-in account, for the account's storage status and membership.
// Answers are {"code":0,"data":...}; failures map to the open SDK's exceptions (network and 5xx
// retriable, 401/403 authentication, the rest unretriable).
package com.xiaomi.micloudsdk.cloudinfo.utils;

import com.xiaomi.micloudsdk.exception.CloudServerException;
import com.xiaomi.micloudsdk.request.utils.Request;
import com.xiaomi.opensdk.exception.AuthenticationException;
import com.xiaomi.opensdk.exception.RetriableException;
import com.xiaomi.opensdk.exception.UnretriableException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import miui.cloud.CloudRequestUtils;
import miui.cloud.sync.FamilyInfo;
import miui.cloud.sync.MiCloudStatusInfo;
import miui.cloud.sync.VipInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudInfoUtils {
    public static final String URL_STATUS_INFO = CloudRequestUtils.URL_BRIVATOR_STATUS_BASE + "/mic/status/v2/user/overview";
    public static final String URL_MEMBER_INFO = CloudRequestUtils.URL_BRIVATOR_STATUS_BASE + "/mic/status/v2/user/vip";

    /** The account's storage status; extra is sent along (device storage and the like). */
    public static MiCloudStatusInfo getBrivaTorStatusInfo(String userId, JSONObject extra, String locale)
            throws RetriableException, AuthenticationException, UnretriableException {
        Map<String, String> params = new HashMap<>();
        params.put("language", locale);
        if (extra != null) {
            params.put("extra", extra.toString());
        }
        try {
            MiCloudStatusInfo info = new MiCloudStatusInfo(userId);
            info.parse(query(URL_STATUS_INFO, params));
            return info;
        } catch (JSONException e) {
            throw new UnretriableException("bad status answer", e);
        }
    }

    public static VipInfo getBrivaTorMemberStatusInfo(String userId, String locale)
            throws RetriableException, AuthenticationException, UnretriableException {
        Map<String, String> params = new HashMap<>();
        params.put("language", locale);
        JSONObject data = query(URL_MEMBER_INFO, params);
        return new VipInfo(data.optString("vipName", null), data.optString("level", null));
    }

    public static final String URL_FAMILY_INFO = CloudRequestUtils.URL_BRIVATOR_STATUS_BASE + "/mic/status/v2/user/family";

    /** The account's role in a family plan; null when the account is in none. */
    public static FamilyInfo getFamilyRoleInfo(String locale)
            throws RetriableException, AuthenticationException, UnretriableException {
        Map<String, String> params = new HashMap<>();
        params.put("language", locale);
        JSONObject data = query(URL_FAMILY_INFO, params);
        String role = data.optString("role", null);
        return role == null ? null : new FamilyInfo(role, data.optString("status", null));
    }

    private static JSONObject query(String url, Map<String, String> params)
            throws RetriableException, AuthenticationException, UnretriableException {
        try {
            JSONObject answer = new JSONObject(Request.secureGet(url, params));
            if (answer.getInt("code") != 0) {
                throw new UnretriableException("server code " + answer.getInt("code"), null);
            }
            return answer.getJSONObject("data");
        } catch (CloudServerException e) {
            if (e.statusCode == 401 || e.statusCode == 403) {
                throw new AuthenticationException("token refused", e);
            }
            if (e.statusCode / 100 == 5) {
                throw new RetriableException("server busy", e);
            }
            throw new UnretriableException("server error", e);
        } catch (IOException e) {
            throw new RetriableException("network error", e);
        } catch (JSONException | javax.crypto.BadPaddingException | javax.crypto.IllegalBlockSizeException e) {
            throw new UnretriableException("bad answer", e);
        }
    }
}
