// The local cloud server's endpoints for the app store's server (market SDK):
// `GET /api/v1/update` (packageName, versionCode; no account) answers the newest release the store
// holds for the package, "market/release/<packageName>" ({"versionCode", "versionName", "updateLog"}),
// as {"update": release} when it is newer than the caller's version, else {}.
package localserver;

import org.json.JSONObject;

public class MarketEndpoints implements CloudServer.Endpoints {
    @Override
    public void register(CloudServer server) {
        server.on("GET", "/api/v1/update", call -> {
            String packageName = call.param("packageName");
            String versionCode = call.param("versionCode");
            if (packageName == null || versionCode == null) {
                return new CloudServer.Response(400, "packageName and versionCode are needed");
            }
            String stored = server.store.get(null, "market/release/" + packageName);
            JSONObject answer = new JSONObject();
            if (stored != null && new JSONObject(stored).getInt("versionCode") > Integer.parseInt(versionCode)) {
                answer.put("update", new JSONObject(stored));
            }
            return CloudServer.Response.ok(answer.toString());
        });
    }
}
