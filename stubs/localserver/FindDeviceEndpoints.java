// The local cloud server's find-device endpoints: switching find device of a
// device on and off (the server issues the find-device token that signs commands and answers), and
// the device's answers to remote commands: its location and the receipt of a command. Answers are
// {"result": "ok", "data": {...}} or {"result": "error", "description": ".."}; each reads and
// writes the server's Store under "finddevice/<deviceId>/". Also the escrow of the lock screen's
// secret PIN ({"code": 0} when kept), under "lockscreen/<deviceId>", and a device's activation time.
package localserver;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.UUID;

import org.json.JSONObject;

public class FindDeviceEndpoints implements CloudServer.Endpoints {
    @Override
    public void register(CloudServer server) {
        // Params enable, simStatus, phoneInfo (JSON). Store "finddevice/<device>/token" while on.
        server.on("POST", "/mic/find/v2/user/*/device/*/status", call -> {
            if (!ownPath(call)) {
                return error("not this account");
            }
            String prefix = "finddevice/" + call.segment(6) + "/";
            boolean enable = Boolean.parseBoolean(call.param("enable"));
            String token = enable ? UUID.randomUUID().toString().replace("-", "") : null;
            server.store.put(call.userId, prefix + "token", token);
            server.store.put(call.userId, prefix + "simStatus", enable ? call.param("simStatus") : null);
            server.store.put(call.userId, prefix + "phoneInfo", enable ? call.param("phoneInfo") : null);
            return ok(new JSONObject().put("findDeviceToken", token == null ? "" : token));
        });
        // Params msgId, time, latitude and longitude (or simInfo), digest.
        server.on("POST", "/mic/find/v2/user/*/device/*/location", call -> {
            String error = checkDigest(server, call, "latitude", "longitude", "simInfo");
            if (error != null) {
                return error(error);
            }
            JSONObject location = new JSONObject().put("time", call.param("time"));
            for (String key : new String[] {"latitude", "longitude", "simInfo"}) {
                if (call.param(key) != null) {
                    location.put(key, call.param(key));
                }
            }
            server.store.put(call.userId, "finddevice/" + call.segment(6) + "/location/" + call.param("msgId"),
                    location.toString());
            return ok(null);
        });
        // Params msgId, time, cmd, digest.
        server.on("POST", "/mic/find/v2/user/*/device/*/receipt", call -> {
            String error = checkDigest(server, call, "cmd");
            if (error != null) {
                return error(error);
            }
            server.store.put(call.userId, "finddevice/" + call.segment(6) + "/receipt/" + call.param("msgId"),
                    call.param("cmd"));
            return ok(null);
        });
        // Params cloudsp_fid, cloudsp_devId, cloudp_sign. Store, no account, "finddevice/<fid>/activeTime":
        // when the device was activated, in seconds; 86046 while the server has none.
        server.on("GET", "/mic/find/v4/anonymous/device/activeTime", call -> {
            String time = server.store.get(null, "finddevice/" + call.param("cloudsp_fid") + "/activeTime");
            return time == null ? CloudSdkEndpoints.code(86046, null)
                    : CloudSdkEndpoints.ok(new JSONObject().put("activeTime", time));
        });
        // Withdrawal of the find-device agreement (params policyName, deviceId, domain, version):
        // drops CoreEndpoints' "privacy/agreed/<deviceId>/<domain>", keeps "privacy/revoked/<deviceId>/<domain>".
        server.on("POST", "/api/v1/policy/revoke", call -> {
            String key = call.param("deviceId") + "/" + call.param("domain");
            server.store.put(null, "privacy/agreed/" + key, null);
            server.store.put(null, "privacy/revoked/" + key, call.param("version"));
            return CloudServer.Response.ok(new JSONObject().put("code", 0).toString());
        });
        // The lock screen's secret PIN escrow: params pin, lockType, lockVersion, deviceId.
        // Store "lockscreen/<deviceId>": the JSON of the last upload.
        server.on("POST", "/mic/keybag/v1/user/*/lockscreen/pin", call -> {
            if (!ownPath(call)) {
                return new CloudServer.Response(403, "not this account");
            }
            JSONObject pin = new JSONObject().put("pin", call.param("pin")).put("lockType", call.param("lockType"))
                    .put("lockVersion", call.param("lockVersion"));
            server.store.put(call.userId, "lockscreen/" + call.param("deviceId"), pin.toString());
            return CloudServer.Response.ok(new JSONObject().put("code", 0).toString());
        });
    }

    private static boolean ownPath(CloudServer.Call call) {
        return call.userId != null && call.userId.equals(call.segment(4));
    }

    /**
     * The digest is the last 6 hex digits of MD5("user,device,msgId,time,<values>,token") over the
     * values present, in the given order; null when it holds.
     */
    private static String checkDigest(CloudServer server, CloudServer.Call call, String... keys) throws Exception {
        if (!ownPath(call)) {
            return "not this account";
        }
        String token = server.store.get(call.userId, "finddevice/" + call.segment(6) + "/token");
        if (token == null) {
            return "find device is off";
        }
        StringBuilder text = new StringBuilder(call.userId + "," + call.segment(6) + ",");
        text.append(call.param("msgId")).append(',').append(call.param("time")).append(',');
        for (String key : keys) {
            if (call.param(key) != null) {
                text.append(call.param(key)).append(',');
            }
        }
        text.append(token);
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.substring(hex.length() - 6).equals(call.param("digest")) ? null : "bad digest";
    }

    private static CloudServer.Response ok(JSONObject data) throws Exception {
        JSONObject answer = new JSONObject().put("result", "ok");
        if (data != null) {
            answer.put("data", data);
        }
        return CloudServer.Response.ok(answer.toString());
    }

    private static CloudServer.Response error(String description) throws Exception {
        return CloudServer.Response.ok(new JSONObject().put("result", "error").put("description", description).toString());
    }
}
