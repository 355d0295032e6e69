// The local cloud server's endpoints for sharing: the common share service of the share
// SDK under /mic/commonshare/v1/apps/<appId>/ (users, permission names, invitations and the shares
// they lead to) and the app market's authorisation of the cloud drive download. What the service
// knows of the world is in the store without account (""): "share/user/<id>" a user's profile
// {"userId", "nickname", "iconUrl", "phone"}, "share/family/<id>" the JSON array of the user's
// family group [{"userId", "role"}], "share/<appId>/permission/<index>" the app's permission names,
// "share/<appId>/channels" the channels it allows (comma-separated), "share/<appId>/validIntervalMillis".
// Invitations ("share/<appId>/invitation/<id>") and shares ("share/<appId>/sharing/<resId>/<subResId>/
// <creatorId>/<sharerId>", the granted permission indexes) are kept there as they are made.
package localserver;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SharingEndpoints implements CloudServer.Endpoints {
    static final int INVALID_INVITATION = 100201;
    static final int INVALID_SHARING = 100204;
    static final int RESEND_LIMIT = 10032;
    static final int UNKNOWN = 10001;
    private static final String APPS = "/mic/commonshare/v1/apps/*/";
    private final byte[] marketSecret = new byte[32];
    private CloudServer server;

    public SharingEndpoints() {
        new SecureRandom().nextBytes(marketSecret);
    }

    @Override
    public void register(CloudServer server) {
        this.server = server;
        server.on("GET", APPS + "invite/init/info", this::inviteInitInfo);
        server.on("GET", APPS + "translate/permissions", this::translatePermissions);
        server.on("GET", APPS + "search/user/batch", this::searchUsers);
        server.on("POST", APPS + "invite/users", this::inviteUsers);
        server.on("GET", APPS + "share/choice/info", this::choiceInfo);
        server.on("POST", APPS + "share/info/update", this::updateShare);
        server.on("POST", APPS + "share/stop", this::stopShare);
        server.on("GET", APPS + "invitation/info", call -> {
            JSONObject invitation = invitation(call, call.param("invitationId"));
            return invitation == null ? fail(INVALID_INVITATION, "invitation not found")
                    : CloudSdkEndpoints.ok(new JSONObject().put("invitationInfo", invitationInfo(invitation)));
        });
        server.on("POST", APPS + "invitation/*/resend", this::resend);
        server.on("POST", APPS + "invitation/*/cancel", call -> {
            JSONObject invitation = invitation(call, call.segment(6));
            if (invitation == null || !call.userId.equals(invitation.getString("inviterId"))) {
                return fail(INVALID_INVITATION, "invitation not found");
            }
            put(app(call) + "invitation/" + invitation.getString("invitationId"), null);
            return CloudSdkEndpoints.ok(null);
        });
        server.on("POST", APPS + "invitation/*/accept", this::accept);
        server.on("GET", APPS + "invite/list/send", call -> invitationList(call, true));
        server.on("GET", APPS + "invite/list/received", call -> invitationList(call, false));
        server.on("GET", APPS + "user/profile/basic", call -> {
            JSONObject profile = profile(call.param("users"));
            return profile == null ? fail(UNKNOWN, "no such user")
                    : CloudSdkEndpoints.ok(new JSONObject().put(call.param("users"), profile));
        });
        server.on("GET", APPS + "messages", call -> invitationList(call, false));
        server.on("GET", "/mic/status/v2/user/midrive/market/auth", this::marketAuth);
    }

    private String get(String key) {
        return server.store.get(null, key);
    }

    private void put(String key, String value) {
        server.store.put(null, key, value);
    }

    private static String app(CloudServer.Call call) {
        return "share/" + call.segment(4) + "/";
    }

    private static CloudServer.Response fail(int code, String reason) throws JSONException {
        return CloudServer.Response.ok(new JSONObject().put("code", code).put("reason", reason).toString());
    }

    private JSONObject profile(String userId) throws JSONException {
        String profile = userId == null ? null : get("share/user/" + userId);
        return profile == null ? null : new JSONObject(profile);
    }

    private JSONObject profileByPhone(String phone) throws JSONException {
        for (String profile : server.store.list(null, "share/user/").values()) {
            JSONObject json = new JSONObject(profile);
            if (phone.equals(json.optString("phone"))) {
                return json;
            }
        }
        return null;
    }

    private JSONArray family(String userId) throws JSONException {
        String family = get("share/family/" + userId);
        return family == null ? null : new JSONArray(family);
    }

    private boolean sameFamily(String userId, String otherId) throws JSONException {
        JSONArray family = family(userId);
        for (int i = 0; family != null && i < family.length(); i++) {
            if (otherId.equals(family.getJSONObject(i).getString("userId"))) {
                return true;
            }
        }
        return false;
    }

    private static String resource(CloudServer.Call call) {
        return call.param("resId") + "/" + call.param("subResId");
    }

    /** The users the account shares the resource with, as creator or as sharer. */
    private Set<String> sharingWith(CloudServer.Call call) {
        Set<String> users = new LinkedHashSet<>();
        for (String key : server.store.list(null, app(call) + "sharing/" + resource(call) + "/").keySet()) {
            String[] ids = key.substring(key.lastIndexOf('/', key.lastIndexOf('/') - 1) + 1).split("/");
            if (ids[0].equals(call.userId)) {
                users.add(ids[1]);
            } else if (ids[1].equals(call.userId)) {
                users.add(ids[0]);
            }
        }
        return users;
    }

    private List<JSONObject> invitations(CloudServer.Call call) throws JSONException {
        List<JSONObject> invitations = new ArrayList<>();
        for (String invitation : server.store.list(null, app(call) + "invitation/").values()) {
            invitations.add(new JSONObject(invitation));
        }
        return invitations;
    }

    /** Who the account's pending direct invitations of the resource went to. */
    private Set<String> invitedUsers(CloudServer.Call call) throws JSONException {
        Set<String> users = new LinkedHashSet<>();
        for (JSONObject invitation : invitations(call)) {
            if (call.userId.equals(invitation.getString("inviterId")) && invitation.has("inviteeId")
                    && resource(call).equals(invitation.getString("resource"))) {
                users.add(invitation.getString("inviteeId"));
            }
        }
        return users;
    }

    private JSONObject invitation(CloudServer.Call call, String invitationId) throws JSONException {
        String invitation = invitationId == null ? null : get(app(call) + "invitation/" + invitationId);
        return invitation == null ? null : new JSONObject(invitation);
    }

    private CloudServer.Response inviteInitInfo(CloudServer.Call call) throws JSONException {
        String channels = get(app(call) + "channels");
        JSONArray allowChannels = new JSONArray();
        for (String channel : channels == null ? new String[0] : channels.split(",")) {
            allowChannels.put(channel.trim());
        }
        String interval = get(app(call) + "validIntervalMillis");
        JSONObject data = new JSONObject().put("allowChannels", allowChannels)
                .put("validIntervalMillis", interval == null ? 7L * 24 * 60 * 60 * 1000 : Long.parseLong(interval));
        if (Boolean.parseBoolean(call.param("withFamily"))) {
            JSONArray family = family(call.userId);
            if (family != null) {
                JSONArray sharers = new JSONArray();
                for (int i = 0; i < family.length(); i++) {
                    JSONObject member = family.getJSONObject(i);
                    JSONObject profile = profile(member.getString("userId"));
                    sharers.put(new JSONObject().put("role", member.getString("role"))
                            .put("userInfo", profile != null ? profile : new JSONObject().put("userId", member.getString("userId"))));
                }
                data.put("familyInfo", new JSONObject().put("allSharerInfo", sharers));
            }
            data.put("sharingUserIdList", new JSONArray(sharingWith(call)));
            data.put("invitedUserIdList", new JSONArray(invitedUsers(call)));
        }
        if (Boolean.parseBoolean(call.param("withSuggestion"))) {
            // the people the account invited before, to any resource of the app
            Set<String> seen = new LinkedHashSet<>();
            JSONArray users = new JSONArray();
            for (JSONObject invitation : invitations(call)) {
                String invitee = invitation.optString("inviteeId", null);
                if (call.userId.equals(invitation.getString("inviterId")) && invitee != null && seen.add(invitee)
                        && profile(invitee) != null) {
                    users.put(profile(invitee));
                }
            }
            data.put("suggestionInfo", new JSONObject().put("userList", users));
        }
        return CloudSdkEndpoints.ok(data);
    }

    private CloudServer.Response translatePermissions(CloudServer.Call call) throws JSONException {
        JSONArray list = new JSONArray();
        for (String index : call.param("indexList").split(",")) {
            String text = get(app(call) + "permission/" + index.trim());
            if (text == null) {
                return fail(UNKNOWN, "unknown permission " + index);
            }
            list.put(new JSONObject().put("index", Integer.parseInt(index.trim())).put("text", text));
        }
        return CloudSdkEndpoints.ok(new JSONObject().put("translateList", list));
    }

    private CloudServer.Response searchUsers(CloudServer.Call call) throws JSONException {
        JSONArray list = new JSONArray();
        Set<String> sharing = sharingWith(call);
        Set<String> invited = invitedUsers(call);
        for (String key : call.param("searchKeys").split(",")) {
            JSONObject profile = "Phone".equals(call.param("hint")) ? profileByPhone(key) : profile(key);
            if (profile == null && !"Phone".equals(call.param("hint"))) {
                profile = profileByPhone(key);
            }
            JSONObject result = new JSONObject().put("searchKey", key);
            String status;
            if (profile == null) {
                status = "Unknown";
            } else if (profile.getString("userId").equals(call.userId)) {
                status = "Self";
            } else if (sharing.contains(profile.getString("userId"))) {
                status = "Sharing";
            } else if (invited.contains(profile.getString("userId"))) {
                status = "Invited";
            } else {
                status = sameFamily(call.userId, profile.getString("userId")) ? "FamilySharer" : "Normal";
                result.put("idValueStr", profile.getString("userId")).put("userInfo", profile);
            }
            list.put(result.put("status", status).put("valid", result.has("userInfo")));
        }
        return CloudSdkEndpoints.ok(new JSONObject().put("userList", list));
    }

    private static JSONArray choices(String indexList, boolean changeable) throws JSONException {
        JSONArray choices = new JSONArray();
        for (String index : indexList.split(",")) {
            if (!index.trim().isEmpty()) {
                choices.put(new JSONObject().put("index", Integer.parseInt(index.trim()))
                        .put("checked", true).put("changeable", changeable));
            }
        }
        return choices;
    }

    /** The invitation as the share SDK reads it (InvitationInfo). */
    private JSONObject invitationInfo(JSONObject invitation) throws JSONException {
        boolean isPublic = !invitation.has("inviteeId");
        JSONObject detail = new JSONObject().put("invitationId", invitation.getString("invitationId"))
                .put("channel", invitation.getString("channel"))
                .put("linkInfo", new JSONObject().put("type", isPublic ? "Pub" : "Limited")
                        .put("link", invitation.getString("link")))
                .put("settleUserIds", invitation.optJSONArray("settleUserIds") != null
                        ? invitation.getJSONArray("settleUserIds") : new JSONArray());
        if (!isPublic) {
            JSONObject invitee = profile(invitation.getString("inviteeId"));
            detail.put("inviteeUserInfo", invitee != null ? invitee
                    : new JSONObject().put("phone", invitation.getString("inviteeId")));
        }
        return new JSONObject().put("detail", detail).put("family", invitation.optBoolean("family"))
                .put("choiceList", choices(invitation.getString("indexList"), false));
    }

    private JSONObject newInvitation(CloudServer.Call call, String inviteeId, boolean family) throws JSONException {
        String id = UUID.randomUUID().toString().replace("-", "");
        JSONObject invitation = new JSONObject().put("invitationId", id).put("inviterId", call.userId)
                .put("channel", call.param("channel")).put("resource", resource(call))
                .put("indexList", call.param("indexList")).put("family", family)
                .put("extraInfo", call.param("extraInfo")).put("resendCount", 0)
                .put("link", server.url() + "/share/invitation/" + id)
                .put("time", System.currentTimeMillis());
        if (inviteeId != null) {
            invitation.put("inviteeId", inviteeId);
        }
        put(app(call) + "invitation/" + id, invitation.toString());
        return invitation;
    }

    private void share(CloudServer.Call call, String resource, String creatorId, String sharerId, String indexList) {
        put(app(call) + "sharing/" + resource + "/" + creatorId + "/" + sharerId, indexList);
    }

    private CloudServer.Response inviteUsers(CloudServer.Call call) throws JSONException {
        JSONArray results = new JSONArray();
        String idType = call.param("idType");
        if (idType == null) {
            JSONObject invitation = newInvitation(call, null, false);
            results.put(new JSONObject().put("type", "Invitation").put("invitation", invitationInfo(invitation)));
            return CloudSdkEndpoints.ok(new JSONObject().put("inviteResultList", results));
        }
        Set<String> sharing = sharingWith(call);
        Set<String> invited = invitedUsers(call);
        boolean family = "family".equals(call.param("channel"));
        for (String idValue : call.param("idValues").split(",")) {
            JSONObject profile = "Phone".equals(idType) ? profileByPhone(idValue) : profile(idValue);
            String inviteeId = profile != null ? profile.getString("userId") : ("Phone".equals(idType) ? idValue : null);
            JSONObject result = new JSONObject().put("idValueStr", idValue);
            if (inviteeId == null) {
                result.put("type", "Fail").put("failReason", "Unknown");
            } else if (inviteeId.equals(call.userId)) {
                result.put("type", "Fail").put("failReason", "Self");
            } else if (sharing.contains(inviteeId)) {
                result.put("type", "Fail").put("failReason", "Sharing");
            } else if (invited.contains(inviteeId)) {
                result.put("type", "Fail").put("failReason", "Invited");
            } else if (family && sameFamily(call.userId, inviteeId)) {
                // a member of the account's family group shares at once
                share(call, resource(call), call.userId, inviteeId, call.param("indexList"));
                result.put("type", "Share");
            } else {
                JSONObject invitation = newInvitation(call, inviteeId, family);
                result.put("type", "Invitation").put("invitation", invitationInfo(invitation));
            }
            results.put(result);
        }
        return CloudSdkEndpoints.ok(new JSONObject().put("inviteResultList", results));
    }

    private String sharingKey(CloudServer.Call call) {
        return app(call) + "sharing/" + resource(call) + "/" + call.param("creatorId") + "/" + call.param("sharerId");
    }

    private boolean party(CloudServer.Call call) {
        return call.userId.equals(call.param("creatorId")) || call.userId.equals(call.param("sharerId"));
    }

    private CloudServer.Response choiceInfo(CloudServer.Call call) throws JSONException {
        String indexList = get(sharingKey(call));
        if (indexList == null || !party(call)) {
            return fail(INVALID_SHARING, "no such share");
        }
        return CloudSdkEndpoints.ok(new JSONObject().put("choiceList", choices(indexList, true))
                .put("family", sameFamily(call.param("creatorId"), call.param("sharerId"))));
    }

    private CloudServer.Response updateShare(CloudServer.Call call) throws JSONException {
        if (get(sharingKey(call)) == null || !party(call)) {
            return fail(INVALID_SHARING, "no such share");
        }
        put(sharingKey(call), call.param("indexList"));
        return CloudSdkEndpoints.ok(new JSONObject().put("choiceList", choices(call.param("indexList"), true)));
    }

    private CloudServer.Response stopShare(CloudServer.Call call) throws JSONException {
        if (get(sharingKey(call)) == null || !party(call)) {
            return fail(INVALID_SHARING, "no such share");
        }
        put(sharingKey(call), null);
        return CloudSdkEndpoints.ok(null);
    }

    private CloudServer.Response resend(CloudServer.Call call) throws JSONException {
        JSONObject invitation = invitation(call, call.segment(6));
        if (invitation == null || !call.userId.equals(invitation.getString("inviterId"))) {
            return fail(INVALID_INVITATION, "invitation not found");
        }
        int count = invitation.getInt("resendCount");
        if (count >= 3) {
            return fail(RESEND_LIMIT, "resent too many times");
        }
        invitation.put("resendCount", count + 1).put("time", System.currentTimeMillis());
        put(app(call) + "invitation/" + invitation.getString("invitationId"), invitation.toString());
        return CloudSdkEndpoints.ok(invitationInfo(invitation));
    }

    /** The invitee (anyone, for a link) accepts: the inviter now shares the resource with them. */
    private CloudServer.Response accept(CloudServer.Call call) throws JSONException {
        JSONObject invitation = invitation(call, call.segment(6));
        if (invitation == null || !invitation.getString("inviterId").equals(call.param("inviterId"))
                || (invitation.has("inviteeId") && !call.userId.equals(invitation.getString("inviteeId"))
                        && !call.userId.equals(phoneOwner(invitation.getString("inviteeId"))))) {
            return fail(INVALID_INVITATION, "invitation not found");
        }
        share(call, invitation.getString("resource"), invitation.getString("inviterId"), call.userId,
                invitation.getString("indexList"));
        String key = app(call) + "invitation/" + invitation.getString("invitationId");
        if (invitation.has("inviteeId")) {
            put(key, null);
        } else {
            JSONArray settled = invitation.optJSONArray("settleUserIds");
            invitation.put("settleUserIds", (settled != null ? settled : new JSONArray()).put(call.userId));
            put(key, invitation.toString());
        }
        return CloudSdkEndpoints.ok(new JSONObject().put("resource", invitation.getString("resource")));
    }

    private String phoneOwner(String phone) throws JSONException {
        JSONObject profile = profileByPhone(phone);
        return profile == null ? null : profile.getString("userId");
    }

    /**
     * The account's sent (or received) invitations after the sync token's time: the oldest `limit` of
     * them, listed newest first; the sync token moves to the newest one given, so the next page goes on.
     */
    private CloudServer.Response invitationList(CloudServer.Call call, boolean sent) throws JSONException {
        long after = call.param("syncToken") == null || call.param("syncToken").isEmpty() ? 0
                : Long.parseLong(call.param("syncToken"));
        int limit = call.param("limit") == null ? Integer.MAX_VALUE : Integer.parseInt(call.param("limit"));
        List<JSONObject> matching = new ArrayList<>();
        for (JSONObject invitation : invitations(call)) {
            boolean mine = sent ? call.userId.equals(invitation.getString("inviterId"))
                    : call.userId.equals(invitation.optString("inviteeId")) || call.userId.equals(phoneOwner(invitation.optString("inviteeId")));
            if (mine && invitation.getLong("time") > after
                    && (!sent || call.param("resId") == null || resource(call).equals(invitation.getString("resource")))) {
                matching.add(invitation);
            }
        }
        matching.sort((a, b) -> Long.compare(a.optLong("time"), b.optLong("time")));
        List<JSONObject> page = new ArrayList<>(matching.subList(0, Math.min(limit, matching.size())));
        java.util.Collections.reverse(page);
        JSONArray list = new JSONArray();
        long syncToken = after;
        for (JSONObject invitation : page) {
            list.put(invitationInfo(invitation).put("inviterId", invitation.getString("inviterId")));
            syncToken = Math.max(syncToken, invitation.getLong("time"));
        }
        return CloudSdkEndpoints.ok(new JSONObject().put("list", list).put("syncToken", String.valueOf(syncToken))
                .put("hasMore", matching.size() > limit));
    }

    /** A one-time nonce for the market and the server's signature over it and the asking app. */
    private CloudServer.Response marketAuth(CloudServer.Call call) throws Exception {
        String nonce = UUID.randomUUID().toString().replace("-", "");
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        digest.update(marketSecret);
        digest.update((call.param("senderPackageName") + "\n" + call.param("appId") + "\n" + nonce)
                .getBytes(StandardCharsets.UTF_8));
        String signature = Base64.getEncoder().encodeToString(digest.digest());
        server.store.put(call.userId, "midrive/nonce/" + nonce, signature);
        return CloudSdkEndpoints.ok(new JSONObject().put("nonce", nonce).put("appSignature", signature));
    }

    /** Whether the signature is the server's for that nonce (what the market would check). */
    public static boolean isMarketSignature(CloudServer server, String userId, String nonce, String signature) {
        return signature != null && signature.equals(server.store.get(userId, "midrive/nonce/" + nonce));
    }
}
