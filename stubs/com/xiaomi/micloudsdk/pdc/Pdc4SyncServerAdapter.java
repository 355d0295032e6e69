// Stand-in for the cloud SDK's com.xiaomi.micloudsdk.pdc.Pdc4SyncServerAdapter: the personal data cloud
// server of one app's namespace, reached as the signed-in account through the cloud SDK's Request.
// Answers are {"code":0,"data":...}; code CODE_CONFLICT carries the server's record and the
// conflict type, CODE_INVALID an invalid record, CODE_RESYNC a sync token the server no longer knows.
package com.xiaomi.micloudsdk.pdc;

import com.xiaomi.micloudsdk.request.utils.Request;
import com.xiaomi.opensdk.pdc.SyncException;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Pdc4SyncServerAdapter {
    public static final String BASE_URL = "https://pdc.cloud.example/mic/pdc/v1/";
    public static final int CODE_CONFLICT = 10001;
    public static final int CODE_INVALID = 10002;
    public static final int CODE_RESYNC = 10003;

    public final String app;
    public final String namespace;

    public Pdc4SyncServerAdapter(String app, String namespace) {
        this.app = app;
        this.namespace = namespace;
    }

    private String url(String path) {
        return BASE_URL + app + "/" + namespace + path;
    }

    /** The whole answer, {"code":..,"data":..}. */
    public JSONObject get(String path, Map<String, String> params) throws SyncException {
        try {
            return new JSONObject(Request.secureGet(url(path), params));
        } catch (JSONException e) {
            throw new SyncException("bad answer from " + path, e);
        } catch (Exception e) {
            throw new SyncException("request " + path + " failed", e);
        }
    }

    public JSONObject post(String path, Map<String, String> params) throws SyncException {
        try {
            return new JSONObject(Request.securePost(url(path), params));
        } catch (JSONException e) {
            throw new SyncException("bad answer from " + path, e);
        } catch (Exception e) {
            throw new SyncException("request " + path + " failed", e);
        }
    }

    public static Map<String, String> params(String... keysAndValues) {
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            if (keysAndValues[i + 1] != null) {
                params.put(keysAndValues[i], keysAndValues[i + 1]);
            }
        }
        return params;
    }
}
