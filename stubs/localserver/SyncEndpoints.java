// The local cloud server's endpoints for the data sync (contacts, notes, call log, SMS,
// Wi-Fi, ...). Each data type keeps the account's items in the Store under "<type>/item/<id>" (the
// item's JSON with the id and tag the server gave it) and the last tag given under "<type>/tag";
// a download answers the items whose tag is newer than the client's sync tag, in tag order.
package localserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SyncEndpoints implements CloudServer.Endpoints {

    @Override
    public void register(CloudServer server) {
        registerNotes(server);
        registerWifi(server);
        registerCallLog(server);
        registerWebMessaging(server);
        registerQuota(server);
        registerWifiShare(server);
        registerSms(server);
        registerCards(server);
        // Contacts and groups: items {"type": "contact"|"group", "content": {... "id", "tag"}}.
        server.on("GET", "/mic/contact/v2/user/*/full", call -> {
            long syncTag = parseLong(call.param("syncTag"));
            int limit = (int) parseLong(call.param("limit"));
            List<JSONObject> page = changedSince(server, call.userId, "contact", syncTag, filter(call), limit + 1);
            boolean lastPage = page.size() <= limit;
            JSONArray content = new JSONArray();
            long newTag = syncTag;
            for (JSONObject item : page.subList(0, Math.min(limit, page.size()))) {
                content.put(item);
                newTag = Math.max(newTag, item.getJSONObject("content").getLong("tag"));
            }
            return CloudSdkEndpoints.ok(new JSONObject().put("content", content).put("syncTag", newTag)
                    .put("lastPage", lastPage));
        });
        server.on("POST", "/mic/contact/v2/user/*/full/batch", call -> {
            JSONArray requests = new JSONArray(call.param("data"));
            JSONArray list = new JSONArray();
            for (int i = 0; i < requests.length(); i++) {
                JSONObject request = requests.getJSONObject(i);
                JSONObject params = request.getJSONObject("params");
                JSONObject data = params.getJSONObject("data");
                JSONObject content = data.getJSONObject("content");
                String[] path = request.getString("path").split("/");
                String id = path.length > 7 ? path[7] : null;
                if (id != null && server.store.get(call.userId, "contact/item/" + id) == null) {
                    list.put(new JSONObject().put("code", 50004).put("data", new JSONObject().put("ckey", params.optString("ckey"))));
                    continue;
                }
                if (request.getString("path").endsWith("/delete")) {
                    content.put("status", "deleted");
                }
                JSONObject stored = save(server, call.userId, "contact", id, content, "id", data.getString("type"));
                list.put(new JSONObject().put("code", 0).put("data", new JSONObject().put("type", data.getString("type"))
                        .put("content", stored).put("ckey", params.optString("ckey"))));
            }
            return CloudSdkEndpoints.ok(new JSONObject().put("list", list));
        });
    }

    /** Notes and folders: entries {"id", "tag", "type": "note"|"folder", "status", ...}. */
    private static void registerNotes(CloudServer server) {
        server.on("GET", "/mic/note/v2/user/*/full", call -> {
            long syncTag = parseLong(call.param("syncTag"));
            List<JSONObject> page = changedSince(server, call.userId, "note", syncTag, filter(call),
                    (int) parseLong(call.param("limit")));
            JSONArray entries = new JSONArray();
            long newTag = syncTag;
            for (JSONObject item : page) {
                entries.put(item.getJSONObject("content"));
                newTag = Math.max(newTag, item.getJSONObject("content").getLong("tag"));
            }
            return CloudSdkEndpoints.ok(new JSONObject().put("syncTag", String.valueOf(newTag)).put("entries", entries));
        });
        server.on("POST", "/mic/note/v2/user/*/full/batch", call -> {
            JSONArray requests = new JSONArray(call.param("batchContent"));
            JSONArray list = new JSONArray();
            for (int i = 0; i < requests.length(); i++) {
                JSONObject request = requests.getJSONObject(i);
                JSONObject params = request.getJSONObject("params");
                String[] path = request.getString("path").split("/");
                // /mic/note/v2/user/<user>/{note|folder}[/<id>] or /mic/note/v2/user/<user>/full/<id>/delete
                String id = path.length > 7 ? path[7] : null;
                String stored = id == null ? null : server.store.get(call.userId, "note/item/" + id);
                if (id != null && stored == null) {
                    list.put(new JSONObject().put("code", 51001));
                    continue;
                }
                JSONObject entry;
                if (request.getString("path").endsWith("/delete")) {
                    JSONObject old = new JSONObject(stored);
                    entry = old.getJSONObject("content").put("status", "deleted");
                } else {
                    entry = params.getJSONObject("entry");
                }
                entry = save(server, call.userId, "note", id, entry, "id", entry.optString("type", path[6]));
                JSONObject data = id == null ? new JSONObject().put("entry", entry)
                        : new JSONObject().put("tag", String.valueOf(entry.get("tag")));
                list.put(new JSONObject().put("code", 0).put("data", data));
            }
            return CloudSdkEndpoints.ok(new JSONObject().put("list", list));
        });
    }

    /** Saved Wi-Fi networks: items {"id" (uuid), "tag", "status", "ssid", ...}; answers carry "result": "ok". */
    private static void registerWifi(CloudServer server) {
        server.on("GET", "/mic/wifi/v2/user/*/full", call -> {
            long syncTag = parseLong(call.param("syncTag"));
            JSONArray infos = new JSONArray();
            long newTag = syncTag;
            for (JSONObject item : changedSince(server, call.userId, "wifi", syncTag, filter(call),
                    (int) parseLong(call.param("limit")))) {
                infos.put(item.getJSONObject("content"));
                newTag = Math.max(newTag, item.getJSONObject("content").getLong("tag"));
            }
            return CloudServer.Response.ok(new JSONObject().put("result", "ok").put("code", 0)
                    .put("data", new JSONObject().put("syncTag", newTag).put("wifiInfos", infos)).toString());
        });
        server.on("POST", "/mic/wifi/v2/user/*/full/batch", call -> {
            JSONArray requests = new JSONArray(call.param("batchContent"));
            JSONArray list = new JSONArray();
            for (int i = 0; i < requests.length(); i++) {
                JSONObject request = requests.getJSONObject(i);
                JSONObject params = request.getJSONObject("params");
                String[] path = request.getString("path").split("/");
                JSONObject data = new JSONObject().put("ckey", params.getInt("ckey"));
                if (request.getString("path").endsWith("/delete")) {
                    String stored = server.store.get(call.userId, "wifi/item/" + path[7]);
                    if (stored != null) {
                        JSONObject content = new JSONObject(stored).getJSONObject("content").put("status", "deleted");
                        save(server, call.userId, "wifi", path[7], content, "id", "wifi");
                    }
                } else {
                    JSONObject content = params.getJSONObject("content");
                    String id = content.optString("id", "");
                    data.put("content", save(server, call.userId, "wifi", id.isEmpty() ? null : id, content, "id", "wifi"));
                }
                list.put(new JSONObject().put("result", "ok").put("code", 0).put("data", data));
            }
            return CloudServer.Response.ok(new JSONObject().put("result", "ok").put("code", 0)
                    .put("data", new JSONObject().put("list", list)).toString());
        });
    }

    /**
     * The bind id of an activated SIM (its phone ticket), shared by the SMS and call log sync:
     * "bind/<ticket>"; and the call logs: entries {"id", "tag", "bindId", "number", "type", ...}.
     */
    private static void registerCallLog(CloudServer server) {
        server.on("POST", "/mic/sms/v2/user/*/setting/bind", call -> {
            String ticket = call.param("phoneTicket");
            String bindId = server.store.get(call.userId, "bind/" + ticket);
            if (bindId == null) {
                bindId = String.valueOf(next(server, call.userId, "bind/id"));
                server.store.put(call.userId, "bind/" + ticket, bindId);
            }
            return CloudServer.Response.ok(new JSONObject().put("result", "ok").put("code", 0)
                    .put("data", new JSONObject().put("bindId", Long.parseLong(bindId))).toString());
        });
        server.on("GET", "/mic/phonecall/v3/user/full/upgrade", call ->
                CloudSdkEndpoints.ok(new JSONObject().put("syncExtraInfo", "")));
        server.on("GET", "/mic/phonecall/v3/user/bindId/*/full", call -> {
            long bindId = Long.parseLong(call.segment(5));
            long syncTag = parseLong(call.param("syncTag"));
            JSONArray entries = new JSONArray();
            long newTag = syncTag;
            for (JSONObject item : changedSince(server, call.userId, "calllog", syncTag, new HashSet<>(), Integer.MAX_VALUE)) {
                JSONObject entry = item.getJSONObject("content");
                newTag = Math.max(newTag, entry.getLong("tag"));
                if (entry.optLong("bindId") == bindId) {
                    entries.put(entry);
                }
            }
            return CloudSdkEndpoints.ok(new JSONObject().put("entries", entries).put("syncTag", String.valueOf(newTag))
                    .put("syncExtraInfo", "").put("lastPage", true));
        });
        server.on("POST", "/mic/phonecall/v3/user/full/batch", call -> {
            JSONArray requests = new JSONArray(call.param("batchContent"));
            JSONArray list = new JSONArray();
            for (int i = 0; i < requests.length(); i++) {
                JSONObject request = requests.getJSONObject(i);
                JSONObject params = request.getJSONObject("params");
                String[] path = request.getString("path").split("/");
                String ckey = params.optString("ckey");
                if (request.getString("path").endsWith("/delete")) {
                    String stored = server.store.get(call.userId, "calllog/item/" + path[7]);
                    if (stored != null) {
                        save(server, call.userId, "calllog", path[7],
                                new JSONObject(stored).getJSONObject("content").put("status", "deleted"), "id", "calllog");
                    }
                    list.put(new JSONObject().put("code", 0).put("data", new JSONObject().put("ckey", ckey).put("id", path[7])));
                } else {
                    JSONObject entry = save(server, call.userId, "calllog", null, params.getJSONObject("entry"), "id", "calllog");
                    list.put(new JSONObject().put("code", 0).put("data", new JSONObject().put("ckey", ckey).put("entry", entry)));
                }
            }
            return CloudSdkEndpoints.ok(new JSONObject().put("list", list));
        });
    }

    /**
     * Messages written on the web page for the phone to send: "webmsg/<id>" (the page's answer
     * {"entry": {...}, "receiverMixinId"}), the phone's receipts "webmsg/receipt/<id>"; and the
     * settings a device reports ("device/settings", its phone list).
     */
    private static void registerWebMessaging(CloudServer server) {
        server.on("GET", "/mic/sms/v3/user/full/*", call -> {
            String message = server.store.get(call.userId, "webmsg/" + call.segment(5));
            return message == null
                    ? CloudServer.Response.ok(new JSONObject().put("result", "error").put("code", 70001).toString())
                    : CloudServer.Response.ok(new JSONObject().put("result", "ok").put("code", 0)
                            .put("data", new JSONObject(message)).toString());
        });
        server.on("POST", "/mic/sms/v3/user/web/receipt", call -> {
            JSONObject entry = new JSONObject(call.param("content"));
            server.store.put(call.userId, "webmsg/receipt/" + entry.optString("id"), entry.toString());
            return CloudSdkEndpoints.ok(null);
        });
        server.on("POST", "/mic/sms/v3/user/device/settings", call -> {
            server.store.put(call.userId, "device/settings", call.param("settings"));
            return CloudSdkEndpoints.ok(null);
        });
    }

    /** The storage plan's settings the status service reads: "status/autorenew" (true/false) and "status/freequota". */
    private static void registerQuota(CloudServer server) {
        server.on("GET", "/mic/status/v2/user/quota/setting", call -> CloudSdkEndpoints.ok(new JSONObject()
                .put("type", call.param("type")).put("value", Boolean.parseBoolean(server.store.get(call.userId, "status/autorenew")))));
        server.on("GET", "/mic/status/v2/user/quota/free/status", call -> {
            String status = server.store.get(call.userId, "status/freequota");
            return CloudSdkEndpoints.ok(new JSONObject().put("status", status == null ? "NotAvailable" : status));
        });
    }

    /**
     * Networks shared with everyone, by bssid, with no account: "wifishare/<bssid>" {"bssid", "ssid",
     * "psk": a JSON array of the passwords shared for it}; a phone's last connect report on a shared
     * network (unconnected, connectSucc, connectFail): "wifishare/report/<bssid>".
     */
    private static void registerWifiShare(CloudServer server) {
        server.on("POST", "/mic/wifisharing/v2/user/*/full/batch", call -> {
            JSONArray requests = new JSONArray(call.param("batchContent"));
            JSONArray list = new JSONArray();
            for (int i = 0; i < requests.length(); i++) {
                JSONObject params = requests.getJSONObject(i).getJSONObject("params");
                JSONObject content = params.getJSONObject("content");
                if ("upload".equals(content.optString("type"))) {
                    String key = "wifishare/" + content.getString("bssid");
                    String stored = server.store.get(null, key);
                    JSONArray psks = stored == null ? new JSONArray() : new JSONArray(new JSONObject(stored).getString("psk"));
                    psks.put(content.getString("psk"));
                    server.store.put(null, key, new JSONObject().put("bssid", content.getString("bssid"))
                            .put("ssid", content.optString("ssid")).put("psk", psks.toString()).toString());
                } else if (requests.getJSONObject(i).optString("path").endsWith("/full/report")) {
                    server.store.put(null, "wifishare/report/" + content.getString("bssid"), content.optString("type"));
                }
                list.put(new JSONObject().put("result", "ok").put("code", 0)
                        .put("data", new JSONObject().put("ckey", params.optInt("ckey"))));
            }
            return CloudServer.Response.ok(new JSONObject().put("result", "ok").put("code", 0)
                    .put("data", new JSONObject().put("list", list)).toString());
        });
        server.on("GET", "/mic/wifisharing/v2/user/*/full", call -> {
            JSONArray wanted = new JSONArray(call.param("content"));
            JSONArray content = new JSONArray();
            for (int i = 0; i < wanted.length(); i++) {
                String stored = server.store.get(null, "wifishare/" + wanted.getJSONObject(i).getString("bssid"));
                if (stored != null) {
                    JSONObject network = new JSONObject(stored);
                    content.put(network.put("id", network.getString("bssid")));
                }
            }
            return CloudServer.Response.ok(new JSONObject().put("result", "ok").put("code", 0)
                    .put("data", new JSONObject().put("content", content)).toString());
        });
    }

    /**
     * Text messages ("sms"), sticky conversations ("smsthread") and private addresses ("smspriaddr")
     * of the SMS sync, and the account's bound phones (the bind ids of "bind/<ticket>"; the number
     * a ticket stands for, "ticket/<ticket>", as the account service that issued it knows it).
     */
    private static void registerSms(CloudServer server) {
        server.on("GET", "/mic/sms/v2/user/*/setting/bind", call -> {
            JSONArray entries = new JSONArray();
            for (Map.Entry<String, String> e : server.store.list(call.userId, "bind/").entrySet()) {
                if (!e.getKey().equals("bind/id")) {
                    String ticket = e.getKey().substring(5);
                    String phone = server.store.get(null, "ticket/" + ticket);
                    entries.put(new JSONObject().put("address", phone == null ? "" : phone)
                            .put("bindId", Long.parseLong(e.getValue())));
                }
            }
            return okResult(new JSONObject().put("entries", entries));
        });
        server.on("POST", "/mic/sms/v2/user/*/full/batch", call -> {
            JSONArray requests = new JSONArray(call.param("batchContent"));
            JSONArray list = new JSONArray();
            for (int i = 0; i < requests.length(); i++) {
                JSONObject request = requests.getJSONObject(i);
                JSONObject params = request.optJSONObject("params");
                String[] path = request.getString("path").split("/");
                // /mic/sms/v2/user/<user>/{full|stickythread|priaddr}[/<id>/delete]
                String ns = "full".equals(path[6]) ? "sms" : "stickythread".equals(path[6]) ? "smsthread" : "smspriaddr";
                if (request.getString("path").endsWith("/delete")) {
                    String stored = server.store.get(call.userId, ns + "/item/" + path[7]);
                    JSONObject data = new JSONObject();
                    if (stored != null) {
                        JSONObject entry = new JSONObject(stored).getJSONObject("content").put("deleted", true)
                                .put("status", "deleted");
                        data.put("tag", save(server, call.userId, ns, path[7], entry, "id", ns).get("tag"));
                    }
                    list.put(new JSONObject().put("result", "ok").put("code", 0).put("data", data));
                } else {
                    JSONObject entry = params.has("entry") ? params.getJSONObject("entry") : params.getJSONObject("content");
                    String id = entry.optString("id", "");
                    entry = save(server, call.userId, ns, id.isEmpty() ? null : id, entry, "id", ns);
                    list.put(new JSONObject().put("result", "ok").put("code", 0).put("data", new JSONObject().put("entry", entry)));
                }
            }
            return okResult(new JSONObject().put("list", list));
        });
        server.on("GET", "/mic/sms/v2/user/*/stickythread", call -> download(server, call, "smsthread", -1));
        server.on("GET", "/mic/sms/v2/user/*/priaddr", call -> download(server, call, "smspriaddr", -1));
        server.on("GET", "/mic/sms/v2/user/*/bindId/*/full", call ->
                download(server, call, "sms", Long.parseLong(call.segment(6))));
    }

    /** The items newer than the client's sync tag (of one bind id, unless -1), as {"entries", "syncTag"}. */
    private static CloudServer.Response download(CloudServer server, CloudServer.Call call, String ns, long bindId)
            throws JSONException {
        long syncTag = parseLong(call.param("syncTag"));
        JSONArray entries = new JSONArray();
        long newTag = syncTag;
        int limit = call.param("limit") == null ? Integer.MAX_VALUE : (int) parseLong(call.param("limit"));
        for (JSONObject item : changedSince(server, call.userId, ns, syncTag, filter(call), limit)) {
            JSONObject entry = item.getJSONObject("content");
            newTag = Math.max(newTag, entry.getLong("tag"));
            if (bindId < 0 || entry.optLong("bindId") == bindId) {
                entries.put(entry);
            }
        }
        return okResult(new JSONObject().put("entries", entries).put("syncTag", String.valueOf(newTag)));
    }

    static CloudServer.Response okResult(JSONObject data) throws JSONException {
        return CloudServer.Response.ok(new JSONObject().put("result", "ok").put("code", 0).put("data", data).toString());
    }

    /**
     * The cloud card service: the account's card switches ("card/setting/<type>", true or false),
     * the cards of others the account knows ("card/iknow/<id>": {"from", "nickName"}), which it may
     * delete or name, the messages it got ("card/message/<id>": {"msgType": "Request", "SendCard" or
     * "Recommend" (with "phoneNumber", "contactId"), "from", "read", "accepted"}) and its
     * recommendations' status ("card/recommend"). The account a number is bound to, as the account
     * service knows it, is "card/phone/<number>" (no account).
     */
    private static void registerCards(CloudServer server) {
        server.on("POST", "/mic/card/v4.1/user/card/setting", call -> {
            server.store.put(call.userId, "card/setting/" + call.param("type"), call.param("value"));
            return CloudSdkEndpoints.ok(null);
        });
        server.on("GET", "/mic/card/v4.1/user/card/setting", call -> CloudSdkEndpoints.ok(new JSONObject()
                .put("value", String.valueOf(Boolean.parseBoolean(server.store.get(call.userId, "card/setting/" + call.param("type")))))));
        server.on("POST", "/mic/card/v4.1/user/card/iknow/delete", call -> {
            String key = "card/iknow/" + call.param("id");
            if (server.store.get(call.userId, key) == null) {
                return CloudServer.Response.ok(new JSONObject().put("code", 90404).put("retriable", false).toString());
            }
            server.store.put(call.userId, key, null);
            return CloudSdkEndpoints.ok(null);
        });
        server.on("GET", "/mic/card/v4.1/user/card/others", call -> CloudSdkEndpoints.ok(new JSONObject()
                .put("hasCard", cardOn(server, cardOwner(server, call.param("phoneNumber"))))));
        server.on("POST", "/mic/card/v4.1/user/card/request", call ->
                cardAnswer(deliver(server, call.userId, call.param("phoneNumber"))));
        server.on("POST", "/mic/card/v4.1/user/card/request/batch", call -> {
            JSONArray batch = new JSONArray(call.param("batchContent"));
            for (int i = 0; i < batch.length(); i++) {
                deliver(server, call.userId, batch.getJSONObject(i).getString("phoneNumber"));
            }
            return CloudSdkEndpoints.ok(null);
        });
        server.on("POST", "/mic/card/v4.1/user/card/accept", call -> {
            // a card sent to the account becomes one it knows; a request accepted, the requester knows the account's
            String stored = server.store.get(call.userId, "card/message/" + call.param("id"));
            boolean request = "Request".equals(call.param("type"));
            if (stored == null || request != "Request".equals(new JSONObject(stored).getString("msgType"))) {
                return cardAnswer(90404);
            }
            String from = new JSONObject(stored).getString("from");
            String knower = request ? from : call.userId;
            String id = request ? String.valueOf(next(server, from, "card/id")) : call.param("id");
            server.store.put(knower, "card/iknow/" + id, new JSONObject().put("from", request ? call.userId : from).toString());
            return change(server, call.userId, "card/message/" + call.param("id"), "accepted", true);
        });
        server.on("POST", "/mic/card/v4.1/user/message/read", call ->
                change(server, call.userId, "card/message/" + call.param("id"), "read", true));
        server.on("POST", "/mic/card/v4.1/user/card/others/nick", call ->
                change(server, call.userId, "card/iknow/" + call.param("id"), "nickName", call.param("nickName")));
        server.on("GET", "/mic/card/v4.1/user/card/recommends/init", call -> {
            String status = server.store.get(call.userId, "card/recommend");
            return CloudSdkEndpoints.ok(new JSONObject().put("status", status == null ? "notRecommended" : status));
        });
        server.on("POST", "/mic/card/v4.1/user/card/recommends/init", call -> {
            // the account's synced contacts whose numbers have a card
            for (String value : server.store.list(call.userId, "contact/item/").values()) {
                JSONObject contact = new JSONObject(value).getJSONObject("content");
                JSONArray phones = "deleted".equals(contact.optString("status")) ? null : contact.optJSONArray("phoneNumbers");
                for (int i = 0; phones != null && i < phones.length(); i++) {
                    String number = phones.getJSONObject(i).optString("value");
                    String owner = cardOwner(server, number);
                    if (cardOn(server, owner) && !owner.equals(call.userId)) {
                        server.store.put(call.userId, "card/message/" + next(server, call.userId, "card/id"), new JSONObject()
                                .put("msgType", "Recommend").put("from", owner).put("read", false)
                                .put("phoneNumber", number).put("contactId", contact.getString("id")).toString());
                    }
                }
            }
            server.store.put(call.userId, "card/recommend", "recommended");
            return CloudSdkEndpoints.ok(new JSONObject().put("status", "recommended"));
        });
    }

    private static String cardOwner(CloudServer server, String number) {
        return number == null ? null : server.store.get(null, "card/phone/" + number.replaceAll("[^+0-9]", ""));
    }

    private static boolean cardOn(CloudServer server, String userId) {
        return userId != null && Boolean.parseBoolean(server.store.get(userId, "card/setting/CloudCard"));
    }

    /**
     * A request from one account for the card of the account bound to the number: 0, or 90404 for a
     * number of no account, 32104 for the account itself, 32100 when the requested card is off.
     */
    private static int deliver(CloudServer server, String from, String number) throws JSONException {
        String to = cardOwner(server, number);
        if (to == null) {
            return 90404;
        }
        if (to.equals(from)) {
            return 32104;
        }
        if (!cardOn(server, to)) {
            return 32100;
        }
        server.store.put(to, "card/message/" + next(server, to, "card/id"), new JSONObject().put("msgType", "Request")
                .put("from", from).put("read", false).toString());
        return 0;
    }

    /** Sets a field of the account's stored card entry; 90404 when there is none. */
    private static CloudServer.Response change(CloudServer server, String userId, String key, String name, Object value)
            throws JSONException {
        String stored = server.store.get(userId, key);
        if (stored == null) {
            return cardAnswer(90404);
        }
        server.store.put(userId, key, new JSONObject(stored).put(name, value).toString());
        return CloudSdkEndpoints.ok(null);
    }

    private static CloudServer.Response cardAnswer(int code) throws JSONException {
        return code == 0 ? CloudSdkEndpoints.ok(null)
                : CloudServer.Response.ok(new JSONObject().put("code", code).put("retriable", false).toString());
    }

    static long parseLong(String value) {
        try {
            return value == null || value.isEmpty() ? 0 : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The tags the client just pushed ("filterTag", comma separated), which it does not want back. */
    static Set<String> filter(CloudServer.Call call) {
        String tags = call.param("filterTag");
        return tags == null || tags.isEmpty() ? new HashSet<>() : new HashSet<>(Arrays.asList(tags.split(",")));
    }

    /**
     * Stores an item of a data type's namespace under its id (a new id when null) with a new tag,
     * both written into the content under idKey and "tag"; kept as {"type", "content"}.
     */
    static JSONObject save(CloudServer server, String userId, String ns, String id, JSONObject content, String idKey,
            String type) throws JSONException {
        long tag = next(server, userId, ns + "/tag");
        if (id == null) {
            id = String.valueOf(next(server, userId, ns + "/id"));
        }
        content.put(idKey, id).put("tag", tag);
        server.store.put(userId, ns + "/item/" + id, new JSONObject().put("type", type).put("content", content).toString());
        return content;
    }

    static long next(CloudServer server, String userId, String key) {
        synchronized (server.store) {
            long value = parseLong(server.store.get(userId, key)) + 1;
            server.store.put(userId, key, String.valueOf(value));
            return value;
        }
    }

    /** The stored items of a type whose content tag is newer than syncTag and not filtered, in tag order. */
    static List<JSONObject> changedSince(CloudServer server, String userId, String type, long syncTag,
            Set<String> filtered, int limit) throws JSONException {
        List<JSONObject> items = new ArrayList<>();
        for (Map.Entry<String, String> e : server.store.list(userId, type + "/item/").entrySet()) {
            JSONObject item = new JSONObject(e.getValue());
            String tag = item.getJSONObject("content").getString("tag");
            if (Long.parseLong(tag) > syncTag && !filtered.contains(tag)) {
                items.add(item);
            }
        }
        items.sort((a, b) -> Long.compare(a.optJSONObject("content").optLong("tag"), b.optJSONObject("content").optLong("tag")));
        return items.size() > limit ? items.subList(0, limit) : items;
    }
}
