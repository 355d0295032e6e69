// The local cloud server's endpoints for the app's background jobs: the
// privacy policy and its agreement, the cloud control config, the banners, and which data types
// the server lets the account merge (the CTA check). Each answers from the server's Store.
package localserver;

import org.json.JSONObject;

public class CoreEndpoints implements CloudServer.Endpoints {
    @Override
    public void register(CloudServer server) {
        // Store "privacy/policy/<policyName>": the policy JSON (policyName, version, translation).
        server.on("GET", "/api/v1/policy/latest", call -> {
            String policy = server.store.get(null, "privacy/policy/" + call.param("policyName"));
            return policy == null ? CloudSdkEndpoints.code(10004, null)
                    : CloudSdkEndpoints.ok(new JSONObject(policy));
        });
        server.on("POST", "/api/v1/policy/agree", call -> {
            server.store.put(null, "privacy/agreed/" + call.param("deviceId") + "/" + call.param("domain"),
                    call.param("version"));
            return CloudSdkEndpoints.ok(null);
        });
        // Store "config": the cloud control JSON for every device.
        server.on("GET", "/micAnonymous/mic/config", call -> {
            String config = server.store.get(null, "config");
            return CloudSdkEndpoints.ok(new JSONObject(config == null ? "{}" : config));
        });
        // Store "banner/<locale>": the banner info of the account for a locale.
        server.on("GET", "/mic/status/v2/user/banners", call -> {
            String banner = server.store.get(call.userId, "banner/" + call.param("locale"));
            JSONObject data = new JSONObject().put("hasBanner", banner != null);
            if (banner != null) {
                data.put("bannerInfo", new JSONObject(banner));
            }
            return CloudSdkEndpoints.ok(data);
        });
        // Store "data/status": a JSON object of authority -> whether the account may sync it.
        server.on("GET", "/mic/data/status", call -> {
            String status = server.store.get(call.userId, "data/status");
            return CloudSdkEndpoints.ok(new JSONObject(status == null ? "{}" : status));
        });
    }
}
