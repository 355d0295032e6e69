// The local cloud server's endpoints for the setup wizard, privacy and account pages, per
// account, answering from the server's Store: the sync items the server turns on at setup, the
// account's cloud sync switch (the privacy grant), and the state of the gallery's move as the
// gallery sync service ends.
package localserver;

import org.json.JSONArray;
import org.json.JSONObject;

public class SetupPrivacyEndpoints implements CloudServer.Endpoints {
    @Override
    public void register(CloudServer server) {
        // Store "provision/services": a JSON object of authority -> on by default at setup.
        server.on("GET", "/mic/status/v2/user/boot/sync/service/list", call -> {
            String services = server.store.get(call.userId, "provision/services");
            JSONObject map = new JSONObject(services == null ? "{}" : services);
            JSONArray list = new JSONArray();
            for (java.util.Iterator<String> it = map.keys(); it.hasNext(); ) {
                String authority = it.next();
                list.put(new JSONObject().put("authority", authority).put("value", map.getBoolean(authority)));
            }
            return CloudSdkEndpoints.ok(new JSONObject().put("serviceList", list));
        });
        // Store "sync/status": "ON" or "OFF", the account's cloud sync as last set.
        server.on("POST", "/mic/user/sync/status", call -> {
            String status = "ON".equals(call.param("status")) ? "ON" : "OFF";
            server.store.put(call.userId, "sync/status", status);
            return CloudSdkEndpoints.ok(new JSONObject().put("status", status));
        });
        // Store "gallery/transfer": the account's gallery transfer state (serviceTerminating,
        // userAffected, hasGalleryData, transferCompleted, terminateDeadline); none: code 10008.
        server.on("GET", "/mic/status/v2/user/gallery/transfer/info", call -> {
            String info = server.store.get(call.userId, "gallery/transfer");
            return info == null ? CloudSdkEndpoints.code(10008, null) : CloudSdkEndpoints.ok(new JSONObject(info));
        });
    }
}
