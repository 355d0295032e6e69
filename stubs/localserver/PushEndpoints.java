// The local cloud server's endpoints for push and notifications: the push token a device
// registers for its push channel (PushRegisterTask) and the account's role in a family plan
// (CloudInfoUtils.getFamilyRoleInfo, from the store's "status/family", a JSON {"role", "status"}).
package localserver;

import org.json.JSONObject;

public class PushEndpoints implements CloudServer.Endpoints {
    @Override
    public void register(CloudServer server) {
        server.on("POST", "/mic/push/v1/user/token", call -> {
            server.store.put(call.userId, "push/token/" + call.param("pushType"), call.param("token"));
            return CloudSdkEndpoints.ok(null);
        });
        server.on("GET", "/mic/status/v2/user/family", call -> {
            String family = server.store.get(call.userId, "status/family");
            return CloudSdkEndpoints.ok(family != null ? new JSONObject(family) : new JSONObject());
        });
    }
}
