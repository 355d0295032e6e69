// Stand-in for the cloud SDK's sdk.cloud.service.api.DeviceInfoUploader: reports the device (hashed id
// and extras) for the account to the cloud's device service, as an encrypted request signed with
// the "deviceinfo" service token; true when the server answers code 0.
package sdk.cloud.service.api;

import com.xiaomi.accountsdk.request.AccessDeniedException;
import com.xiaomi.accountsdk.request.AuthenticationFailureException;
import com.xiaomi.accountsdk.request.CipherException;
import com.xiaomi.accountsdk.request.InvalidResponseException;
import com.xiaomi.accountsdk.request.SecureRequest;
import com.xiaomi.accountsdk.request.SimpleRequest;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import cloud.sdk.account.request.PermissionException;

import org.json.JSONObject;

import sdk.cloud.service.exception.BillException;
import sdk.cloud.service.exception.ServerException;

public class DeviceInfoUploader {
    public static final String URL = "https://device.cloud.example/mic/device/v2/user/deviceinfo";

    public static boolean upload(String userId, String encryptedUserId, String security, String serviceToken,
            String deviceId, Map<String, Object> extras)
            throws IOException, PermissionException, AccessDeniedException, BillException, ServerException {
        Map<String, String> params = new HashMap<>();
        params.put("deviceId", deviceId);
        params.put("extra", new JSONObject(extras).toString());
        Map<String, String> cookies = new HashMap<>();
        cookies.put("userId", userId);
        cookies.put("cUserId", encryptedUserId);
        cookies.put("serviceToken", serviceToken);
        try {
            SimpleRequest.MapContent content = SecureRequest.postAsMap(URL, params, cookies, true, security);
            return Integer.valueOf(0).equals(content.getFromBody("code"));
        } catch (AuthenticationFailureException e) {
            throw new PermissionException(e.getMessage());
        } catch (SimpleRequest.HttpStatusException e) {
            if (e.status == 402) {
                throw new BillException("unpaid bill");
            }
            throw new ServerException("server error " + e.status, e);
        } catch (CipherException | InvalidResponseException e) {
            throw new ServerException("bad answer", e);
        }
    }
}
