/*
 * Wraps the common-share service's HTTP endpoints as static calls. Each method fills a string
 * parameter map and calls HttpClient get or post on a URL built from HOST, the app id and
 * sometimes an invitation id. It then reads the JSON envelope: a non-zero "code" becomes an
 * HttpResponseException carrying "reason", and JSON errors are wrapped in CloudException. The
 * channel-specific invite methods all go through the private invite, and three init-info getters
 * go through fetchInviteInitInfo with different flags. Four methods return the raw response body
 * without reading the code. No state is kept between calls beyond the constant URL templates.
 */
package com.miui.cloudservice.task;

import android.text.TextUtils;
import android.util.SparseArray;

import com.miui.cloudservice.network.error.CloudException;
import com.miui.cloudservice.network.error.HttpResponseException;
import com.miui.cloudservice.sharing.model.ChoiceConfig;
import com.miui.cloudservice.sharing.model.Choice;
import com.miui.cloudservice.sharing.model.FamilyGroup;
import com.miui.cloudservice.sharing.model.InvitationInfo;
import com.miui.cloudservice.sharing.model.InviteRecord;
import com.miui.cloudservice.sharing.model.InviteResult;
import com.miui.cloudservice.sharing.model.InviteeType;
import com.miui.cloudservice.sharing.model.PublicInvitation;
import com.miui.cloudservice.sharing.model.SearchKeyType;
import com.miui.cloudservice.sharing.model.SearchResult;
import com.miui.cloudservice.sharing.model.SharingConfig;
import com.miui.cloudservice.sharing.model.UserInfo;
import com.miui.cloudservice.sharing.model.UserProfile;

import app.mode.Channel;
import app.mode.SelectionMode;
import app.resource.ChannelParamsFiller;
import app.resource.ResourceId;

import sdk.cloud.base.crypto.EncryptionException;
import sdk.cloud.base.net.http.HttpClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no instance state; every member is static, so calls from different threads share only the
 * final URL strings.
 */
public class CommonShareApi {
    /**
     * Prefix for every endpoint below; each template's first %s is filled with the app id by
     * String.format.
     */
    public static final String HOST = "https://commonshare.example";
    private static final String INVITE_INIT_INFO_URL = (HOST + "/mic/commonshare/v1/apps/%s/invite/init/info");
    private static final String TRANSLATE_PERMISSIONS_URL = (HOST + "/mic/commonshare/v1/apps/%s/translate/permissions");
    private static final String INVITE_USERS_URL = (HOST + "/mic/commonshare/v1/apps/%s/invite/users");
    private static final String SEARCH_USER_BATCH_URL = (HOST + "/mic/commonshare/v1/apps/%s/search/user/batch");
    private static final String SHARE_INFO_UPDATE_URL = (HOST + "/mic/commonshare/v1/apps/%s/share/info/update");
    private static final String SHARE_CHOICE_INFO_URL = (HOST + "/mic/commonshare/v1/apps/%s/share/choice/info");
    private static final String SHARE_STOP_URL = (HOST + "/mic/commonshare/v1/apps/%s/share/stop");
    private static final String INVITATION_INFO_URL = (HOST + "/mic/commonshare/v1/apps/%s/invitation/info");
    private static final String INVITATION_INFO_BY_INVITER_URL = (HOST + "/mic/commonshare/v1/apps/%s/invitation/info/by/inviter");
    /**
     * Takes two arguments in order: app id, then invitation id, so
     * String.format(RESEND_INVITATION_URL, appId, invitationId) puts the invitation id in the
     * path.
     */
    private static final String RESEND_INVITATION_URL = (HOST + "/mic/commonshare/v1/apps/%s/invitation/%s/resend");
    private static final String CANCEL_INVITATION_URL = (HOST + "/mic/commonshare/v1/apps/%s/invitation/%s/cancel");

    /**
     * The send and received list endpoints are read through getSentInvitations and
     * getReceivedInvitations, which hand back the unparsed body.
     */
    private static final String INVITE_LIST_SEND_URL = (HOST + "/mic/commonshare/v1/apps/%s/invite/list/send");
    private static final String INVITE_LIST_RECEIVED_URL = (HOST + "/mic/commonshare/v1/apps/%s/invite/list/received");

    /**
     * Like the resend and cancel templates, these need the invitation id as the second format
     * argument.
     */
    private static final String ACCEPT_INVITATION_URL = (HOST + "/mic/commonshare/v1/apps/%s/invitation/%s/accept");
    private static final String REJECT_INVITATION_URL = (HOST + "/mic/commonshare/v1/apps/%s/invitation/%s/reject");

    private static final String USER_PROFILE_URL = (HOST + "/mic/commonshare/v1/apps/%s/user/profile/basic");
    private static final String MESSAGES_URL = HOST + "/mic/commonshare/v1/apps/%s/messages";


    /**
     * Shared fetch for the init-info endpoint. The two flags become "true"/"false" query values
     * that select which sections the response carries, and callers then read the matching
     * SharingConfig field. For example, getInviteInfo passes (true, false) and reads familyInfo.
     */
    private static SharingConfig fetchInviteInitInfo(String appId, ResourceId resourceId, boolean withFamily, boolean withSuggestion) throws EncryptionException, BadPaddingException, IllegalBlockSizeException, IOException, CloudException, HttpResponseException {
        try {
            String formatted = String.format(INVITE_INIT_INFO_URL, appId);
            Map<String, String> hashMap = new HashMap<>();
            // The resource id writes its own keys first; the flag puts that follow would replace
            // any same-named key it had written.
            resourceId.toMap(hashMap);
            hashMap.put("withFamily", String.valueOf(withFamily));
            hashMap.put("withSuggestion", String.valueOf(withSuggestion));
            JSONObject response = new JSONObject(HttpClient.get(formatted, hashMap));
            // getInt throws JSONException when "code" is missing or not numeric, and that surfaces
            // as CloudException from the catch below.
            int code = response.getInt("code");
            if (code != 0) {
                // optString with a default means a missing "reason" still yields an
                // HttpResponseException with an empty message rather than a JSON error.
                throw new HttpResponseException(code, response.optString("reason", ""));
            }
            return new SharingConfig(response.getJSONObject("data"));
        } catch (JSONException e) {
            throw new CloudException(e);
        }
    }

    /**
     * Asks only for the family section, so the suggestions part of the returned config is not
     * requested and is discarded.
     */
    public static FamilyGroup getInviteInfo(String appId, ResourceId resourceId) throws EncryptionException, BadPaddingException, IllegalBlockSizeException, IOException, CloudException, HttpResponseException {
        return fetchInviteInitInfo(appId, resourceId, true, false).familyInfo;
    }

    /**
     * Mirror of getInviteInfo with the flags swapped: suggestions on, family off, returning only
     * the suggestion list.
     */
    public static List<UserProfile> getSuggestedUsers(String appId, ResourceId resourceId) throws EncryptionException, BadPaddingException, IllegalBlockSizeException, IOException, CloudException, HttpResponseException {
        return fetchInviteInitInfo(appId, resourceId, false, true).suggestions;
    }

    /**
     * Invites the given ids over the family channel and converts each InviteResult into an
     * InviteRecord, keeping the same order and count. invite already checked that the count
     * matches userIds.
     */
    public static InviteRecord[] inviteByFamily(String appId, List<String> userIds, ResourceId resourceId, List<Integer> permissionIds, ChannelParamsFiller channelParamsFiller) throws EncryptionException, BadPaddingException, IllegalBlockSizeException, IOException, CloudException, HttpResponseException {
        InviteResult[] invite = invite(appId, SearchKeyType.XIAOMI_ID, userIds, resourceId, permissionIds, Channel.CHANNEL_FAMILY, channelParamsFiller);
        InviteRecord[] records = new InviteRecord[invite.length];
        for (int i = 0; i < invite.length; i++) {
            InviteResult inviteResult = invite[i];
            InvitationInfo invitationInfo = inviteResult.invitation;
            // A public invitation is not acceptable on this channel, so one such entry fails the
            // whole call even if earlier records were already built.
            if (invitationInfo != null && invitationInfo.isPublic) {
                throw new CloudException("invite by Family channel returned illegal result");
            }
            // When the result carries no invitation, the record gets a null direct invitation
            // instead of failing.
            records[i] = new InviteRecord(inviteResult.invitee, inviteResult.succeeded, inviteResult.shared, (inviteResult.invitation != null) ? inviteResult.invitation.directInvitation : null);
        }
        return records;
    }

    /**
     * Same conversion and public-invitation rejection as inviteByFamily; only the channel and the
     * error text differ.
     */
    public static InviteRecord[] inviteBySuggestion(String appId, List<String> userIds, ResourceId resourceId, List<Integer> permissionIds, ChannelParamsFiller channelParamsFiller) throws EncryptionException, BadPaddingException, IllegalBlockSizeException, IOException, CloudException, HttpResponseException {
        InviteResult[] invite = invite(appId, SearchKeyType.XIAOMI_ID, userIds, resourceId, permissionIds, Channel.CHANNEL_SUGGESTION, channelParamsFiller);
        InviteRecord[] records = new InviteRecord[invite.length];
        for (int i = 0; i < invite.length; i++) {
            InviteResult inviteResult = invite[i];
            InvitationInfo invitationInfo = inviteResult.invitation;
            if (invitationInfo != null && invitationInfo.isPublic) {
                throw new CloudException("invite by Suggestion channel returned illegal result");
            }
            records[i] = new InviteRecord(inviteResult.invitee, inviteResult.succeeded, inviteResult.shared, (inviteResult.invitation != null) ? inviteResult.invitation.directInvitation : null);
        }
        return records;
    }

    /**
     * No id type or ids are sent, so invite insists on exactly one result and index 0 is always
     * present.
     */
    public static PublicInvitation inviteByWeChat(String appId, ResourceId resourceId, List<Integer> permissionIds, ChannelParamsFiller channelParamsFiller) throws EncryptionException, BadPaddingException, IllegalBlockSizeException, IOException, CloudException, HttpResponseException {
        InviteResult inviteResult = invite(appId, null, null, resourceId, permissionIds, Channel.CHANNEL_WECHAT, channelParamsFiller)[0];
        // The result is accepted only when it succeeded, is not marked shared, and its invitation
        // is public; every other combination falls through to the exception.
        if (inviteResult.succeeded && !inviteResult.shared) {
            InvitationInfo invitationInfo = inviteResult.invitation;
            if (invitationInfo.isPublic) {
                return invitationInfo.publicInvitation;
            }
        }
        throw new CloudException("invite by WeChat channel returned illegal result");
    }

    /**
     * Requests both sections at once, returning the whole config instead of picking one field.
     */
    public static SharingConfig getFullInviteInfo(String appId, ResourceId resourceId) throws EncryptionException, BadPaddingException, IllegalBlockSizeException, IOException, CloudException, HttpResponseException {
        return fetchInviteInitInfo(appId, resourceId, true, true);
    }

    /**
     * Maps permission ids to display text. For example, ids [3, 7] are sent as indexList "3,7".
     * The reply must hold exactly two items, stored as 3→text and 7→text by the index each item
     * reports, not by position. If the input repeats an id, the later item overwrites the earlier
     * one, so the array can end up smaller than the input.
     */
    public static SparseArray<String> getPermissionTranslations(String appId, List<Integer> permissionIds) throws EncryptionException, BadPaddingException, IllegalBlockSizeException, IOException, CloudException, HttpResponseException {
        try {
            String formatted = String.format(TRANSLATE_PERMISSIONS_URL, appId);
            Map<String, String> hashMap = new HashMap<>();
            hashMap.put("indexList", TextUtils.join(",", permissionIds));
            JSONObject response = new JSONObject(HttpClient.get(formatted, hashMap));
            int code = response.getInt("code");
            if (code != 0) {
                throw new HttpResponseException(code, response.optString("reason", ""));
            }
            JSONArray translations = response.getJSONObject("data").getJSONArray("translateList");
            // Guards against partial translation; a count mismatch rejects the whole response
            // before anything is stored.
            if (translations.length() != permissionIds.size()) {
                throw new CloudException("Permission translation size not match: request" + permissionIds.size() + " but get json array length: " + translations.length());
            }
            SparseArray<String> translationsByIndex = new SparseArray<>();
            for (int i = 0; i < translations.length(); i++) {
                JSONObject item = translations.getJSONObject(i);
                int permissionId = item.getInt("index");
                String text = item.getString("text");
                // TextUtils.isEmpty is true for null or "", so a single blank text fails the
                // entire call.
                if (TextUtils.isEmpty(text)) {
                    throw new CloudException("Empty permission translate text to show UI for permission id: " + permissionId);
                }
                translationsByIndex.put(permissionId, text);
            }
            return translationsByIndex;
        } catch (JSONException e) {
            throw new CloudException(e);
        }
    }

    /**
     * Posts with no parameters; both ids travel in the path, and the reply's data object is parsed
     * directly as the invitation.
     */
    public static InvitationInfo resendInvitation(String appId, String invitationId, SelectionMode selectionMode) throws EncryptionException, BadPaddingException, IllegalBlockSizeException, IOException, CloudException, HttpResponseException {
        try {
            JSONObject response = new JSONObject(HttpClient.post(String.format(RESEND_INVITATION_URL, appId, invitationId), null));
            int code = response.getInt("code");
            if (code != 0) {
                throw new HttpResponseException(code, response.optString("reason", ""));
            }
            InvitationInfo invitationInfo = new InvitationInfo(response.getJSONObject("data"));
            // In single-selection mode exactly one choice must come back; any other mode accepts
            // whatever count the server returns.
            if (selectionMode == SelectionMode.MODE_SINGLE && invitationInfo.choices.size() != 1) {
                throw new CloudException("Single choose mode get permissionStateList size != 1");
            }
            return invitationInfo;
        } catch (JSONException e) {
            throw new CloudException(e);
        }
    }

    /**
     * Returns true on code 0 and otherwise throws, so callers never see false.
     */
    public static boolean cancelInvitation(String appId, String invitationId) throws EncryptionException, BadPaddingException, IllegalBlockSizeException, IOException, CloudException, HttpResponseException {
        try {
            JSONObject response = new JSONObject(HttpClient.post(String.format(CANCEL_INVITATION_URL, appId, invitationId), null));
            int code = response.getInt("code");
            if (code == 0) {
                return true;
            }
            throw new HttpResponseException(code, response.optString("reason", ""));
        } catch (JSONException e) {
            throw new CloudException(e);
        }
    }

    /**
     * Returns the raw response body without reading "code" or parsing JSON, which is why
     * CloudException and HttpResponseException are absent from the throws clause. The limit is
     * sent as its decimal string.
     */
    public static String getMessages(String appId, String syncToken, int limit) throws EncryptionException, BadPaddingException, IllegalBlockSizeException, IOException {
        String formatted = String.format(MESSAGES_URL, appId);
        Map<String, String> hashMap = new HashMap<>();
        hashMap.put("syncToken", syncToken);
        hashMap.put("limit", String.valueOf(limit));
        return HttpClient.get(formatted, hashMap);
    }

    /**
     * Passes phone numbers through unchanged and returns the raw results, with no
     * public-invitation check unlike the family and suggestion paths.
     */
    public static InviteResult[] inviteByContact(String appId, List<String> phoneNumbers, ResourceId resourceId, List<Integer> permissionIds, ChannelParamsFiller channelParamsFiller) throws EncryptionException, BadPaddingException, IllegalBlockSizeException, IOException, CloudException, HttpResponseException {
        return invite(appId, SearchKeyType.PHONE, phoneNumbers, resourceId, permissionIds, Channel.CHANNEL_CONTACT, channelParamsFiller);
    }

    /**
     * Same acceptance rule as inviteByWeChat: a single successful, unshared, public result, or a
     * CloudException.
     */
    public static PublicInvitation inviteByQrCode(String appId, ResourceId resourceId, List<Integer> permissionIds, ChannelParamsFiller channelParamsFiller) throws EncryptionException, BadPaddingException, IllegalBlockSizeException, IOException, CloudException, HttpResponseException {
        InviteResult inviteResult = invite(appId, null, null, resourceId, permissionIds, Channel.CHANNEL_QR_CODE, channelParamsFiller)[0];
        if (inviteResult.succeeded && !inviteResult.shared) {
            InvitationInfo invitationInfo = inviteResult.invitation;
            if (invitationInfo.isPublic) {
                return invitationInfo.publicInvitation;
            }
        }
        throw new CloudException("invite by QrCode channel returned illegal result");
    }

    /**
     * Wrapping the one id in a list makes invite require exactly one result, so index 0 is always
     * present.
     */
    public static InviteResult inviteBySearchResult(String appId, String searchResultId, ResourceId resourceId, List<Integer> permissionIds, ChannelParamsFiller channelParamsFiller) throws EncryptionException, BadPaddingException, IllegalBlockSizeException, IOException, CloudException, HttpResponseException {
        List<String> arrayList = new ArrayList<>();
        arrayList.add(searchResultId);
        return invite(appId, SearchKeyType.SEARCH_RESULT, arrayList, resourceId, permissionIds, Channel.CHANNEL_SEARCH, channelParamsFiller)[0];
    }

    /**
     * Core of every invite channel. Parameters are put in a fixed order: id type, ids, resource
     * keys, indexList, channel, then the channel filler and msgId last. Because a HashMap keeps
     * the last value per key, anything the filler writes under a fixed key replaces it, while
     * msgId always holds the timestamp.
     */
    private static InviteResult[] invite(String appId, SearchKeyType inviteeType, List<String> inviteeIds, ResourceId resourceId, List<Integer> permissionIds, Channel channel, ChannelParamsFiller channelParamsFiller) throws EncryptionException, BadPaddingException, IllegalBlockSizeException, IOException, CloudException, HttpResponseException {
        try {
            int i = 0;
            String formatted = String.format(INVITE_USERS_URL, appId);
            Map<String, String> hashMap = new HashMap<>();
            // Public channels pass a null type, so idType is left out of the request altogether.
            if (inviteeType != null) {
                hashMap.put("idType", inviteeType.label);
            }
            if (inviteeIds != null) {
                // Ids are comma-joined, e.g. ["a", "b"] becomes "a,b", in the same order the
                // results are expected back.
                hashMap.put("idValues", TextUtils.join(",", inviteeIds));
            }
            resourceId.toMap(hashMap);
            hashMap.put("indexList", TextUtils.join(",", permissionIds));
            hashMap.put("channel", channel.value);
            channelParamsFiller.toMap(hashMap);
            // The current time in milliseconds serves as msgId, so two invites sent in the same
            // millisecond carry the same value.
            hashMap.put("msgId", String.valueOf(System.currentTimeMillis()));
            JSONObject response = new JSONObject(HttpClient.post(formatted, hashMap));
            int code = response.getInt("code");
            if (code != 0) {
                throw new HttpResponseException(code, response.optString("reason", ""));
            }
            JSONArray resultList = response.getJSONObject("data").getJSONArray("inviteResultList");
            // Without an invitee type the invitation is public and yields exactly one result
            if (inviteeType != null) {
                // With typed ids there must be one result per id; if ids are null under a non-null
                // type, no length check applies.
                if (inviteeIds != null && inviteeIds.size() != resultList.length()) {
                    throw new CloudException("Invalid InvitationResult json array length: " + resultList.length() + ", but request idValues.size(): " + inviteeIds.size());
                }
            } else if (resultList.length() != 1) {
                throw new CloudException("Invalid InvitationResult length for a public invitation");
            }
            // Results keep the server's array order, and callers pair them with their inputs by
            // index.
            InviteResult[] results = new InviteResult[resultList.length()];
            while (i < results.length) {
                JSONObject item = resultList.getJSONObject(i);
                // idValueStr is read from each item only when ids were sent; for public
                // invitations the result gets a null id value, and a missing field with ids
                // present becomes a CloudException.
                results[i] = new InviteResult(item, inviteeType, inviteeIds == null ? null : item.getString("idValueStr"));
                i++;
            }
            return results;
        } catch (JSONException e) {
            throw new CloudException(e);
        }
    }

    /**
     * searchUsers guarantees one result per key, so index 0 of a one-key call always exists.
     */
    public static SearchResult searchUser(String appId, String searchKey, ResourceId resourceId, InviteeType searchKeyType) throws EncryptionException, BadPaddingException, IllegalBlockSizeException, IOException, CloudException, HttpResponseException {
        List<String> arrayList = new ArrayList<>();
        arrayList.add(searchKey);
        return searchUsers(appId, arrayList, resourceId, searchKeyType)[0];
    }

    /**
     * Batch search: keys are comma-joined and the type's label is sent as "hint". The reply must
     * hold exactly as many users as keys, and results keep the server's order.
     */
    public static SearchResult[] searchUsers(String appId, List<String> searchKeys, ResourceId resourceId, InviteeType searchKeyType) throws EncryptionException, BadPaddingException, IllegalBlockSizeException, IOException, CloudException, HttpResponseException {
        try {
            int i = 0;
            String formatted = String.format(SEARCH_USER_BATCH_URL, appId);
            Map<String, String> hashMap = new HashMap<>();
            hashMap.put("searchKeys", TextUtils.join(",", searchKeys));
            resourceId.toMap(hashMap);
            hashMap.put("hint", searchKeyType.label);
            JSONObject response = new JSONObject(HttpClient.get(formatted, hashMap));
            int code = response.getInt("code");
            if (code != 0) {
                throw new HttpResponseException(code, response.optString("reason", ""));
            }
            JSONArray userList = response.getJSONObject("data").getJSONArray("userList");
            // A size mismatch rejects the whole batch rather than returning a partial list.
            if (searchKeys.size() != userList.length()) {
                throw new CloudException("Unmatched user list size: input " + searchKeys.size() + " bug get " + userList.length());
            }
            SearchResult[] results = new SearchResult[userList.length()];
            while (i < userList.length()) {
                results[i] = new SearchResult(userList.getJSONObject(i));
                i++;
            }
            return results;
        } catch (JSONException e) {
            throw new CloudException(e);
        }
    }

    /**
     * Posts the new permission set for a share and returns the server's choices keyed by each
     * choice's own index. An empty choiceList gives an empty array. Two choices with the same
     * index leave only the later one, and no count check is made against permissionIds.
     */
    public static SparseArray<Choice> updateShareInfo(String appId, ResourceId resourceId, List<Integer> permissionIds, String creatorId, String sharerId, String shareContent) throws EncryptionException, BadPaddingException, IllegalBlockSizeException, IOException, CloudException, HttpResponseException {
        try {
            int i = 0;
            String formatted = String.format(SHARE_INFO_UPDATE_URL, appId);
            Map<String, String> hashMap = new HashMap<>();
            resourceId.toMap(hashMap);
            hashMap.put("indexList", TextUtils.join(",", permissionIds));
            hashMap.put("creatorId", creatorId);
            hashMap.put("sharerId", sharerId);
            hashMap.put("shareContentStr", shareContent);
            JSONObject response = new JSONObject(HttpClient.post(formatted, hashMap));
            int code = response.getInt("code");
            if (code != 0) {
                throw new HttpResponseException(code, response.optString("reason", ""));
            }
            JSONObject data = response.getJSONObject("data");
            SparseArray<Choice> choicesByIndex = new SparseArray<>();
            JSONArray choiceList = data.getJSONArray("choiceList");
            while (i < choiceList.length()) {
                Choice choice = new Choice(choiceList.getJSONObject(i));
                choicesByIndex.put(choice.index, choice);
                i++;
            }
            return choicesByIndex;
        } catch (JSONException e) {
            throw new CloudException(e);
        }
    }

    /**
     * Fetches the current choice configuration for a creator and sharer pair on a resource; it is
     * rejected in single-selection mode unless exactly one choice is returned.
     */
    public static ChoiceConfig getShareChoiceInfo(String appId, String creatorId, String sharerId, ResourceId resourceId, SelectionMode selectionMode) throws EncryptionException, BadPaddingException, IllegalBlockSizeException, IOException, CloudException, HttpResponseException {
        try {
            String formatted = String.format(SHARE_CHOICE_INFO_URL, appId);
            Map<String, String> hashMap = new HashMap<>();
            hashMap.put("creatorId", creatorId);
            hashMap.put("sharerId", sharerId);
            resourceId.toMap(hashMap);
            JSONObject response = new JSONObject(HttpClient.get(formatted, hashMap));
            int code = response.getInt("code");
            if (code != 0) {
                throw new HttpResponseException(code, response.optString("reason", ""));
            }
            ChoiceConfig choiceConfig = new ChoiceConfig(response.getJSONObject("data"));
            if (selectionMode == SelectionMode.MODE_SINGLE && choiceConfig.choices.size() != 1) {
                throw new CloudException("Single choose mode get permissionStateList size != 1");
            }
            return choiceConfig;
        } catch (JSONException e) {
            throw new CloudException(e);
        }
    }

    /**
     * Returns Boolean.TRUE on code 0 and otherwise throws, so a false or null result never reaches
     * the caller.
     */
    public static Boolean stopShare(String appId, ResourceId resourceId, String creatorId, String sharerId, String extraInfo) throws EncryptionException, BadPaddingException, IllegalBlockSizeException, IOException, CloudException, HttpResponseException {
        try {
            String formatted = String.format(SHARE_STOP_URL, appId);
            Map<String, String> hashMap = new HashMap<>();
            resourceId.toMap(hashMap);
            hashMap.put("creatorId", creatorId);
            hashMap.put("sharerId", sharerId);
            hashMap.put("extraInfo", extraInfo);
            JSONObject response = new JSONObject(HttpClient.post(formatted, hashMap));
            int code = response.getInt("code");
            if (code == 0) {
                return true;
            }
            throw new HttpResponseException(code, response.optString("reason", ""));
        } catch (JSONException e) {
            throw new CloudException(e);
        }
    }

    /**
     * Unlike resendInvitation, the invitation sits one level deeper under data.invitationInfo; the
     * same single-choice rule applies afterwards.
     */
    public static InvitationInfo getInvitationInfo(String appId, String invitationId, SelectionMode selectionMode) throws EncryptionException, BadPaddingException, IllegalBlockSizeException, IOException, CloudException, HttpResponseException {
        try {
            String formatted = String.format(INVITATION_INFO_URL, appId);
            Map<String, String> hashMap = new HashMap<>();
            hashMap.put("invitationId", invitationId);
            JSONObject response = new JSONObject(HttpClient.get(formatted, hashMap));
            int code = response.getInt("code");
            if (code != 0) {
                throw new HttpResponseException(code, response.optString("reason", ""));
            }
            InvitationInfo invitationInfo = new InvitationInfo(response.getJSONObject("data").getJSONObject("invitationInfo"));
            if (selectionMode == SelectionMode.MODE_SINGLE && invitationInfo.choices.size() != 1) {
                throw new CloudException("Single choose mode get permissionStateList size != 1");
            }
            return invitationInfo;
        } catch (JSONException e) {
            throw new CloudException(e);
        }
    }

    /**
     * The users string is both the query value and the key looked up inside data; for example,
     * users "123" reads data["123"], and a missing key becomes a CloudException.
     */
    public static UserInfo getUserProfile(String appId, String users) throws EncryptionException, BadPaddingException, IllegalBlockSizeException, IOException, CloudException, HttpResponseException {
        try {
            String formatted = String.format(USER_PROFILE_URL, appId);
            Map<String, String> hashMap = new HashMap<>();
            hashMap.put("users", users);
            JSONObject response = new JSONObject(HttpClient.get(formatted, hashMap));
            int code = response.getInt("code");
            if (code != 0) {
                throw new HttpResponseException(code, response.optString("reason", ""));
            }
            return new UserInfo(response.getJSONObject("data").getJSONObject(users));
        } catch (JSONException e) {
            throw new CloudException(e);
        }
    }

    /**
     * Unlike the received list, this request also carries the resource keys; the body is returned
     * unparsed and unchecked.
     */
    public static String getSentInvitations(String appId, String syncToken, int limit, ResourceId resourceId) throws EncryptionException, BadPaddingException, IllegalBlockSizeException, IOException {
        String formatted = String.format(INVITE_LIST_SEND_URL, appId);
        Map<String, String> hashMap = new HashMap<>();
        hashMap.put("syncToken", syncToken);
        hashMap.put("limit", String.valueOf(limit));
        resourceId.toMap(hashMap);
        return HttpClient.get(formatted, hashMap);
    }

    /**
     * Returns the raw body; callers must check the envelope's code themselves.
     */
    public static String getReceivedInvitations(String appId, String syncToken, int limit) throws EncryptionException, BadPaddingException, IllegalBlockSizeException, IOException {
        String formatted = String.format(INVITE_LIST_RECEIVED_URL, appId);
        Map<String, String> hashMap = new HashMap<>();
        hashMap.put("syncToken", syncToken);
        hashMap.put("limit", String.valueOf(limit));
        return HttpClient.get(formatted, hashMap);
    }

    /**
     * The invitation id goes in the path and the inviter id as a parameter; the raw reply is
     * returned without reading its code.
     */
    public static String acceptInvitation(String appId, String invitationId, String inviterId) throws EncryptionException, BadPaddingException, IllegalBlockSizeException, IOException {
        String formatted = String.format(ACCEPT_INVITATION_URL, appId, invitationId);
        Map<String, String> hashMap = new HashMap<>();
        hashMap.put("inviterId", inviterId);
        return HttpClient.post(formatted, hashMap);
    }
}
