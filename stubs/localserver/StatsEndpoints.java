// Stand-in for the ad servers: the floating-ad operation list of a
// position and the ad images. Store, by account: "ad/operations/<positionId>" (a JSON array of
// operations: imageUrl, targetAction, targetCommond, startTime, endTime); no account:
// "ad/image/<name>" (the image's bytes, Base64), served at /ad/images/<name>.
package localserver;

import java.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;

public class StatsEndpoints implements CloudServer.Endpoints {
    @Override
    public void register(CloudServer server) {
        server.on("POST", "/mic/status/v2/user/advoperation/pull/operationlist", call -> {
            String operations = server.store.get(call.userId, "ad/operations/" + call.param("positionId"));
            return CloudSdkEndpoints.ok(new JSONObject().put("advOperationResultList",
                    new JSONArray(operations == null ? "[]" : operations)));
        });
        server.on("GET", "/ad/images/*", call -> {
            String image = server.store.get(null, "ad/image/" + call.segment(2));
            return image == null ? CloudServer.Response.bytes(404, new byte[0])
                    : CloudServer.Response.bytes(200, Base64.getDecoder().decode(image))
                            .header("Content-Type", "image/png");
        });
    }
}
