package e2ee;

import android.content.Context;
import android.text.TextUtils;

import async.OperationException;

import com.xiaomi.micloudsdk.exception.CloudServerException;
import com.xiaomi.micloudsdk.request.utils.Request;

import devices.DeviceInfo;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import request.RequestException;

/**
 * The signed-in account's trusted devices on the key server: the devices that hold its end-to-end
 * encryption key, and the code a trusted device shows when another device asks to join.
 */
public class TrustedDeviceClient {
    static final String URL = "https://keybag.api.example/mic/keybag/v1/user/";

    private final Context context;

    public TrustedDeviceClient(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The code of the open join request, shown on this trusted device. */
    public String showAuthCode() throws RequestException, OperationException {
        return call(false, "device/authcode", null).optString("authCode", null);
    }

    /** Closes the open join request. */
    public void dismissAuthCode() throws RequestException, OperationException {
        call(true, "device/authcode/dismiss", null);
    }

    public List<DeviceInfo> getDevices() throws RequestException, OperationException {
        JSONArray devices = call(false, "devices", null).optJSONArray("devices");
        List<DeviceInfo> list = new ArrayList<>();
        for (int i = 0; devices != null && i < devices.length(); i++) {
            list.add(DeviceInfo.fromJson(devices.optJSONObject(i)));
        }
        return list;
    }

    /** Removes the devices from the trusted ones; they lose access to the key on the server. */
    public void deleteDevices(String[] deviceIds) throws RequestException, OperationException {
        Map<String, String> params = new HashMap<>();
        params.put("deviceIds", TextUtils.join(",", deviceIds));
        call(true, "devices/delete", params);
    }

    private JSONObject call(boolean post, String path, Map<String, String> params)
            throws RequestException, OperationException {
        Request.init(context);
        Map<String, String> p = params == null ? new HashMap<>() : params;
        String body;
        try {
            body = post ? Request.securePost(URL + path, p) : Request.secureGet(URL + path, p);
        } catch (CloudServerException e) {
            throw new RequestException(e.statusCode, path + " refused", e);
        } catch (IOException | GeneralSecurityException e) {
            throw new RequestException(0, path + " failed", e);
        }
        try {
            JSONObject answer = new JSONObject(body);
            if (answer.optInt("code", -1) != 0) {
                throw new OperationException(answer.optInt("code", -1), answer.optString("description"));
            }
            JSONObject data = answer.optJSONObject("data");
            return data == null ? new JSONObject() : data;
        } catch (JSONException e) {
            throw new OperationException(-1, "bad answer: " + e.getMessage());
        }
    }
}
