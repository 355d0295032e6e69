// The local cloud server's endpoints for CloudKit, the sync of other apps' databases and files:
//   records: batchsubmit (push rows of a zone; a push from behind the zone's sync token is answered
//            with the newer rows instead) and sync (pull the rows changed after a sync token);
//   files:   files/create, the storage node's /kss/upload and files/commit (upload), files/download
//            and /kss/download (download), records/sync and records/full/get (the file records),
//            folders/create.
// Rows and file records are kept per account, app and zone, each with the version it last changed
// at; a sync token is such a version.
package localserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.UUID;

public class CloudKitEndpoints implements CloudServer.Endpoints {
    static final String RECORDS = "/mic/cloudkit/records/v1/recordszones";
    static final String DRIVE = "/v3/user";

    @Override
    public void register(CloudServer server) {
        server.on("POST", RECORDS + "/batchsubmit", call -> batchSubmit(server, call));
        server.on("GET", RECORDS + "/sync", call -> syncRecords(server, call));
        server.on("POST", DRIVE + "/files/create", call -> createFile(server, call));
        server.on("POST", "/kss/upload/*", call -> storeContent(server, call));
        server.on("POST", DRIVE + "/files/commit", call -> commitFile(server, call));
        server.on("GET", DRIVE + "/files/download", call -> downloadFiles(server, call));
        server.on("GET", "/kss/download/*", call -> {
            String data = server.store.get("", "kss/blob/" + call.segment(2));
            return data == null ? new CloudServer.Response(404, "no such content")
                    : CloudServer.Response.bytes(200, Base64.getDecoder().decode(data));
        });
        server.on("GET", DRIVE + "/records/sync", call -> syncFiles(server, call));
        server.on("GET", DRIVE + "/records/full/get", call -> {
            JSONArray found = new JSONArray();
            JSONArray ids = new JSONArray(call.param("ids"));
            for (int i = 0; i < ids.length(); i++) {
                String record = server.store.get(call.userId, files(call) + "rec/" + ids.getString(i));
                if (record != null) {
                    found.put(new JSONObject(record));
                }
            }
            return ok(new JSONObject().put("records", found));
        });
        server.on("POST", DRIVE + "/folders/create", call -> {
            JSONObject folder = new JSONObject().put("type", "folder").put("name", call.param("name"))
                    .put("parentId", call.param("parentId"));
            for (JSONObject record : fileRecords(server, call, 0)) {
                if ("folder".equals(record.getString("type")) && record.getString("name").equals(folder.getString("name"))
                        && record.getString("parentId").equals(folder.getString("parentId"))) {
                    return CloudServer.Response.ok(answer(11005, null).put("reason", record.getString("id")).toString());
                }
            }
            return ok(new JSONObject().put("id", saveFile(server, call, folder).getString("id")));
        });
    }

    static JSONObject answer(int code, Object data) throws JSONException {
        JSONObject answer = new JSONObject().put("code", code).put("result", code == 0 ? "ok" : "error")
                .put("description", "").put("retriable", false);
        return data == null ? answer : answer.put("data", data);
    }

    static CloudServer.Response ok(Object data) throws JSONException {
        return CloudServer.Response.ok(answer(0, data).toString());
    }

    private static long version(String token) {
        return token == null || token.isEmpty() ? 0 : Long.parseLong(token);
    }

    // ---- database rows ----

    /** "ck/db/<pkg>/<zone>#CK#<scope>/"; rows under "row/<cloudId>", the zone's version under "version". */
    private static String zone(JSONObject param) throws JSONException {
        return "ck/db/" + param.getString("pkgId") + "/" + param.get("recordsZoneId") + "#CK#" + param.getString("scope") + "/";
    }

    private static JSONObject zoneAnswer(JSONObject param) throws JSONException {
        return new JSONObject().put("pkgId", param.getString("pkgId")).put("containerVersion", param.get("containerVersion"))
                .put("recordsZoneId", param.get("recordsZoneId")).put("scope", param.getString("scope"));
    }

    /** The zone's rows changed after a version, oldest change first. */
    private static List<JSONObject> rowsAfter(CloudServer server, String user, String zone, long after) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        for (String value : server.store.list(user, zone + "row/").values()) {
            JSONObject row = new JSONObject(value);
            if (Long.parseLong(row.getString("eTag")) > after) {
                rows.add(row);
            }
        }
        rows.sort((a, b) -> Long.compare(Long.parseLong(a.optString("eTag")), Long.parseLong(b.optString("eTag"))));
        return rows;
    }

    private static CloudServer.Response batchSubmit(CloudServer server, CloudServer.Call call) throws JSONException {
        JSONArray params = new JSONArray(call.param("records"));
        JSONArray data = new JSONArray();
        synchronized (server.store) {
            for (int i = 0; i < params.length(); i++) {
                JSONObject param = params.getJSONObject(i);
                String zone = zone(param);
                long version = version(server.store.get(call.userId, zone + "version"));
                long since = version(param.optString("syncToken"));
                JSONObject out = zoneAnswer(param).put("hasMore", false);
                if (since < version) {
                    out.put("opResult", 1).put("records", new JSONArray(rowsAfter(server, call.userId, zone, since)));
                } else {
                    JSONArray saved = new JSONArray();
                    JSONArray records = param.getJSONArray("records");
                    for (int j = 0; j < records.length(); j++) {
                        JSONObject record = records.getJSONObject(j);
                        String cloudId = record.getString("cloudId");
                        JSONObject row = new JSONObject().put("cloudId", cloudId)
                                .put("recordType", record.getString("recordType")).put("eTag", String.valueOf(++version));
                        if ("deleteRecord".equals(record.getString("opType"))) {
                            row.put("status", 1);
                        } else {
                            row.put("status", 0).put("contentJson", record.getJSONObject("contentJson"));
                        }
                        server.store.put(call.userId, zone + "row/" + cloudId, row.toString());
                        saved.put(row);
                    }
                    server.store.put(call.userId, zone + "version", String.valueOf(version));
                    out.put("opResult", 0).put("records", saved);
                }
                data.put(out.put("syncToken", String.valueOf(version)));
            }
        }
        return ok(data);
    }

    private static CloudServer.Response syncRecords(CloudServer server, CloudServer.Call call) throws JSONException {
        JSONArray params = new JSONArray(call.param("syncInfo"));
        JSONArray data = new JSONArray();
        for (int i = 0; i < params.length(); i++) {
            JSONObject param = params.getJSONObject(i);
            String zone = zone(param);
            List<JSONObject> rows = rowsAfter(server, call.userId, zone, version(param.optString("syncToken")));
            int limit = param.optInt("limit", rows.size());
            boolean hasMore = rows.size() > limit;
            List<JSONObject> page = hasMore ? rows.subList(0, limit) : rows;
            String token = hasMore ? page.get(page.size() - 1).getString("eTag")
                    : String.valueOf(version(server.store.get(call.userId, zone + "version")));
            data.put(zoneAnswer(param).put("records", new JSONArray(page)).put("syncToken", token).put("hasMore", hasMore));
        }
        return ok(data);
    }

    // ---- files ----

    /** "ck/files/<app>/" (the app the request names in its X-App-Id header): records under "rec/<id>", the app's version under "version". */
    private static String files(CloudServer.Call call) {
        return "ck/files/" + call.headers.get("X-App-Id") + "/";
    }

    /** Stores a new or changed file record at the app's next version. */
    private static JSONObject saveFile(CloudServer server, CloudServer.Call call, JSONObject record) throws JSONException {
        synchronized (server.store) {
            long version = version(server.store.get(call.userId, files(call) + "version")) + 1;
            long now = System.currentTimeMillis();
            if (!record.has("id")) {
                record.put("id", UUID.randomUUID().toString()).put("createTime", now);
            }
            record.put("modifyTime", now).put("revision", String.valueOf(version)).put("status", "normal");
            server.store.put(call.userId, files(call) + "version", String.valueOf(version));
            server.store.put(call.userId, files(call) + "rec/" + record.getString("id"), record.toString());
            return record;
        }
    }

    private static List<JSONObject> fileRecords(CloudServer server, CloudServer.Call call, long after) throws JSONException {
        List<JSONObject> records = new ArrayList<>();
        for (String value : server.store.list(call.userId, files(call) + "rec/").values()) {
            JSONObject record = new JSONObject(value);
            if (version(record.getString("revision")) > after) {
                records.add(record);
            }
        }
        records.sort((a, b) -> Long.compare(version(a.optString("revision")), version(b.optString("revision"))));
        return records;
    }

    private static JSONObject fileRecord(JSONObject meta, String sha1, long size, String blob) throws JSONException {
        return new JSONObject().put("type", "file").put("name", meta.getString("fileName"))
                .put("parentId", meta.optString("parentId", "0")).put("size", size).put("sha1", sha1)
                .put("label", meta.optString("mimeType", "")).put("blob", blob)
                .put("localModifyTime", meta.optLong("localModifyTime")).put("localCreateTime", meta.optLong("localCreateTime"));
    }

    private static CloudServer.Response createFile(CloudServer server, CloudServer.Call call) throws JSONException {
        JSONObject meta = new JSONObject(call.param("data"));
        JSONObject kss = new JSONObject(call.param("kss"));
        String sha1 = kss.getString("sha1");
        String known = server.store.get(call.userId, "kss/sha1/" + sha1);
        if (known != null) {
            JSONObject record = saveFile(server, call, fileRecord(meta, sha1, kss.getLong("size"), known));
            return ok(new JSONObject().put("exists", true).put("id", record.getString("id")));
        }
        String uploadId = UUID.randomUUID().toString();
        server.store.put(call.userId, "ck/uploads/" + uploadId, new JSONObject().put("meta", meta).put("kss", kss).toString());
        return ok(new JSONObject().put("exists", false).put("uploadId", uploadId)
                .put("kss", new JSONObject().put("upload_url", server.url() + "/kss/upload/" + uploadId).put("file_meta", sha1)));
    }

    /** The storage node: keeps the content sent for an upload and answers its SHA-1 as the commit meta. */
    private static CloudServer.Response storeContent(CloudServer server, CloudServer.Call call) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-1").digest(call.body);
        StringBuilder sha1 = new StringBuilder();
        for (byte b : digest) {
            sha1.append(String.format("%02x", b));
        }
        server.store.put("", "kss/blob/" + call.segment(2), Base64.getEncoder().encodeToString(call.body));
        return CloudServer.Response.ok(new JSONObject().put("commit_meta", sha1.toString()).toString());
    }

    private static CloudServer.Response commitFile(CloudServer server, CloudServer.Call call) throws JSONException {
        String uploadId = call.param("uploadId");
        String upload = server.store.get(call.userId, "ck/uploads/" + uploadId);
        String content = server.store.get("", "kss/blob/" + uploadId);
        if (upload == null || content == null) {
            return CloudServer.Response.ok(answer(11002, null).toString());
        }
        JSONObject pending = new JSONObject(upload);
        String sha1 = pending.getJSONObject("kss").getString("sha1");
        if (!new JSONArray(call.param("commit_metas")).getString(0).equals(sha1)) {
            return CloudServer.Response.ok(answer(10008, null).toString());
        }
        server.store.put(call.userId, "ck/uploads/" + uploadId, null);
        server.store.put(call.userId, "kss/sha1/" + sha1, uploadId);
        JSONObject record = saveFile(server, call, fileRecord(pending.getJSONObject("meta"), sha1,
                Base64.getDecoder().decode(content).length, uploadId));
        return ok(new JSONObject().put("id", record.getString("id")));
    }

    private static CloudServer.Response downloadFiles(CloudServer server, CloudServer.Call call) throws JSONException {
        JSONArray ids = new JSONArray(call.param("ids"));
        JSONArray downloads = new JSONArray();
        for (int i = 0; i < ids.length(); i++) {
            String record = server.store.get(call.userId, files(call) + "rec/" + ids.getString(i));
            if (record == null) {
                return CloudServer.Response.ok(answer(11002, null).toString());
            }
            JSONObject file = new JSONObject(record);
            downloads.put(new JSONObject().put("id", file.getString("id")).put("size", file.getLong("size"))
                    .put("url", server.url() + "/kss/download/" + file.getString("blob")));
        }
        return ok(new JSONObject().put("downLoads", downloads));
    }

    private static CloudServer.Response syncFiles(CloudServer server, CloudServer.Call call) throws JSONException {
        List<JSONObject> changed = fileRecords(server, call, version(call.param("syncToken")));
        int limit = Integer.parseInt(call.param("limit"));
        boolean hasMore = changed.size() > limit;
        List<JSONObject> page = hasMore ? changed.subList(0, limit) : changed;
        String token = hasMore ? page.get(page.size() - 1).getString("revision")
                : String.valueOf(version(server.store.get(call.userId, files(call) + "version")));
        return ok(new JSONObject().put("list", new JSONArray(page)).put("syncToken", token).put("hasMore", hasMore));
    }
}
