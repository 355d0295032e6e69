// The local cloud server's endpoints for the main screens: whether the
// account still holds a privacy key (the main page's consent check) and whether the account was
// active on a phone lately (the merge check of the sync settings page on tablets). Each answers
// from the server's Store.
package localserver;

import org.json.JSONObject;

public class MainScreensEndpoints implements CloudServer.Endpoints {
    @Override
    public void register(CloudServer server) {
        // Store "privacy/revoked/<key>": set once the account withdrew that consent.
        server.on("GET", "/mic/privacy/v1/user/key/check", call -> CloudSdkEndpoints.ok(new JSONObject()
                .put("pass", server.store.get(call.userId, "privacy/revoked/" + call.param("key")) == null)));
        // Store "status/activeinphone": the account's phone use, kept while it lasts.
        server.on("GET", "/mic/status/v2/user/activeinphone", call -> CloudSdkEndpoints.ok(new JSONObject()
                .put("isActive", server.store.get(call.userId, "status/activeinphone") != null)));
    }
}
