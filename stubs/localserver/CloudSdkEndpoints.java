// The local cloud server's endpoints for the protocols the SDK stand-ins define themselves: the
// personal data cloud (records and assets, opensdk PdcSyncer / AssetFileMaster), the account's
// cloud status and membership (CloudInfoUtils) and the device report (DeviceInfoUploader).
package localserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.UUID;

public class CloudSdkEndpoints implements CloudServer.Endpoints {
    static final String PDC = "/mic/pdc/v1/*/*";

    @Override
    public void register(CloudServer server) {
        server.on("GET", PDC + "/records", call -> records(server, call));
        server.on("GET", PDC + "/record", call -> fetch(server, call));
        server.on("POST", PDC + "/record", call -> upload(server, call));
        server.on("POST", PDC + "/asset", call -> {
            String id = UUID.randomUUID().toString();
            String data = call.param("data");
            server.store.put(call.userId, namespace(call) + "asset/" + id, data);
            long size = java.util.Base64.getDecoder().decode(data).length;
            return ok(new JSONObject().put("type", call.param("type")).put("assetID", id).put("size", size));
        });
        server.on("GET", PDC + "/asset", call -> {
            String data = server.store.get(call.userId, namespace(call) + "asset/" + call.param("assetID"));
            return data == null ? code(404, null) : ok(new JSONObject().put("data", data));
        });
        server.on("GET", "/mic/status/v2/user/overview", call -> {
            // The device's sync status report travels along in "extra".
            if (call.param("extra") != null) {
                server.store.put(call.userId, "status/report", call.param("extra"));
            }
            // The device's sync report (switches, find device, storage) that came with the query,
            // kept apart from the account's data: "status/report/<userId>", no account.
            if (call.param("extra") != null) {
                server.store.put(null, "status/report/" + call.userId, call.param("extra"));
            }
            long used = 0;
            for (String value : server.store.list(call.userId, "").values()) {
                used += value.length();
            }
            String quota = server.store.get(call.userId, "status/quota");
            JSONObject quotaInfo = quota != null ? new JSONObject(quota)
                    : new JSONObject().put("total", 5L << 30).put("used", used).put("warn", "none");
            return ok(new JSONObject().put("VIPAvailable", server.store.get(call.userId, "status/vip") != null)
                    .put("quotaInfo", quotaInfo));
        });
        server.on("GET", "/mic/status/v2/user/vip", call -> {
            String vip = server.store.get(call.userId, "status/vip");
            return ok(vip != null ? new JSONObject(vip) : new JSONObject().put("vipName", "").put("level", "0"));
        });
        server.on("POST", "/mic/device/v2/user/deviceinfo", call -> {
            server.store.put(call.userId, "device/" + call.param("deviceId"), call.param("extra"));
            return ok(null);
        });
    }

    static CloudServer.Response ok(Object data) throws JSONException {
        return code(0, data);
    }

    static CloudServer.Response code(int code, Object data) throws JSONException {
        JSONObject answer = new JSONObject().put("code", code);
        if (data != null) {
            answer.put("data", data);
        }
        return CloudServer.Response.ok(answer.toString());
    }

    /** "pdc/<app>/<namespace>/"; the store keeps records under it by id, in order of their eTag. */
    static String namespace(CloudServer.Call call) {
        return "pdc/" + call.segment(3) + "/" + call.segment(4) + "/";
    }

    private static CloudServer.Response records(CloudServer server, CloudServer.Call call) throws JSONException {
        String ns = namespace(call);
        String token = call.param("syncToken");
        long since = token == null ? 0 : Long.parseLong(token);
        long last = Long.parseLong(orZero(server.store.get(call.userId, ns + "version")));
        if (since > last) {
            return code(10003, null);
        }
        JSONArray changed = new JSONArray();
        for (String value : server.store.list(call.userId, ns + "record/").values()) {
            JSONObject record = new JSONObject(value);
            if (record.getLong("eTag") > since) {
                changed.put(record);
            }
        }
        return ok(new JSONObject().put("records", changed).put("syncToken", String.valueOf(last))
                .put("hasMore", false));
    }

    private static CloudServer.Response fetch(CloudServer server, CloudServer.Call call) throws JSONException {
        JSONObject found = byUniqueKey(server, call, call.param("uniqueKey"));
        return ok(found);
    }

    private static JSONObject byUniqueKey(CloudServer server, CloudServer.Call call, String uniqueKey)
            throws JSONException {
        if (uniqueKey == null) {
            return null;
        }
        for (Map.Entry<String, String> e : server.store.list(call.userId, namespace(call) + "record/").entrySet()) {
            JSONObject record = new JSONObject(e.getValue());
            if (uniqueKey.equals(record.optString("uniqueKey", null))) {
                return record;
            }
        }
        return null;
    }

    /** A new record (eTag -1) or a change of the stored version; a stale eTag is a conflict. */
    private static CloudServer.Response upload(CloudServer server, CloudServer.Call call) throws JSONException {
        String ns = namespace(call);
        JSONObject record = new JSONObject(call.param("record"));
        if (!record.has("type") || (!record.has("content") && !"DELETED".equals(record.optString("status")))) {
            return code(10002, null);
        }
        String id = record.optString("id", null);
        JSONObject stored = id != null ? new JSONObject(orEmpty(server.store.get(call.userId, ns + "record/" + id)))
                : byUniqueKey(server, call, record.optString("uniqueKey", null));
        if (stored != null && stored.length() == 0) {
            stored = null;
        }
        long eTag = record.optLong("eTag", -1);
        if (stored != null && stored.getLong("eTag") != eTag) {
            return code(10001, new JSONObject().put("conflictType", eTag == -1 ? "UNIQUE_KEY" : "ETAG")
                    .put("record", stored));
        }
        synchronized (server.store) {
            long version = Long.parseLong(orZero(server.store.get(call.userId, ns + "version"))) + 1;
            server.store.put(call.userId, ns + "version", String.valueOf(version));
            record.put("eTag", version);
            record.put("id", stored != null ? stored.getString("id") : UUID.randomUUID().toString());
            server.store.put(call.userId, ns + "record/" + record.getString("id"), record.toString());
        }
        return ok(record);
    }

    private static String orZero(String s) {
        return s == null ? "0" : s;
    }

    private static String orEmpty(String s) {
        return s == null ? "{}" : s;
    }
}
