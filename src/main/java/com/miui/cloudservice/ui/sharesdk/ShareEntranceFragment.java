/*
 * Runs the share entrance screen. In onCreate it checks the launching intent's extras once. On
 * each resume it confirms the signed-in account and loads the permission names and the sharing
 * config in two parallel tasks, showing the invite options only after both have arrived. Tapping a
 * channel opens a permission dialog, and confirming it leads to the contact picker, a WeChat link
 * or a QR code link, each fetched by its own task; the search box and the family and suggestion
 * entries open other screens for a result. Invite and search tasks are cancelled before a
 * replacement starts and in onDestroyView, and the loading tasks are cancelled in onPause.
 */
package com.miui.cloudservice.ui.sharesdk;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.Preference;

import com.miui.cloudservice.R;
import com.miui.cloudservice.contacts.ContactPickerActivity;
import com.miui.cloudservice.network.error.HttpResponseException;
import com.miui.cloudservice.sharing.model.FamilyGroup;
import com.miui.cloudservice.sharing.model.InviteResult;
import com.miui.cloudservice.sharing.model.InviteeType;
import com.miui.cloudservice.sharing.model.PublicInvitation;
import com.miui.cloudservice.sharing.model.Result;
import com.miui.cloudservice.sharing.model.SearchResult;
import com.miui.cloudservice.sharing.model.SharingConfig;
import com.miui.cloudservice.sharing.model.UserInfo;
import com.miui.cloudservice.sharing.model.UserProfile;
import com.miui.cloudservice.stat.StatPreferenceFragment;
import com.miui.cloudservice.stat.StatReporter;
import com.miui.cloudservice.stub.StubHelper;
import com.miui.cloudservice.task.InviteByContactTask;
import com.miui.cloudservice.task.InviteByQrCodeTask;
import com.miui.cloudservice.task.InviteByWeChatTask;
import com.miui.cloudservice.task.QueryAppInviteInitInfoTask;
import com.miui.cloudservice.task.QueryPermissionTranslationTask;
import com.miui.cloudservice.task.SearchUserInfoTask;
import com.miui.cloudservice.util.CloudHelper;
import com.miui.cloudservice.util.ResourceUtils;
import com.miui.cloudservice.util.TaskExecutors;
import com.miui.cloudservice.util.TimeFormatter;
import com.miui.cloudservice.wxapi.WXEntryActivity;

import app.mode.Channel;
import share.sdk.SdkVersionUtils;
import app.mode.SelectionMode;
import app.resource.ChannelParamsFiller;
import app.resource.ResourceId;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import miui.accounts.ExtraAccountManager;
import miui.cloud.common.XLogger;

import miuix.androidbasewidget.widget.ProgressBar;

import org.json.JSONArray;
import org.json.JSONException;

public class ShareEntranceFragment extends StatPreferenceFragment implements Preference.OnPreferenceClickListener {
    /**
     * Maps each channel preference key to the channel it offers. onShareInfoLoaded walks this map
     * so that only preferences whose channel the server config allows stay visible.
     */
    private static final Map<String, Channel> prefChannels = new HashMap<>();

    static {
        prefChannels.put("pref_invite_family_member", Channel.CHANNEL_FAMILY);
        prefChannels.put("pref_invite_suggest_member", Channel.CHANNEL_SUGGESTION);
        prefChannels.put("pref_invite_way_qr_code", Channel.CHANNEL_QR_CODE);
        prefChannels.put("pref_invite_way_contact", Channel.CHANNEL_CONTACT);
        prefChannels.put("pref_invite_way_wechat", Channel.CHANNEL_WECHAT);
    }

    /**
     * Helper for the WeChat channel. A WeChat click only opens the dialog when the helper reports
     * both enabled and supported, and sendWeChatInvite hands it the title, description and link.
     */
    private StubHelper weChatShare;
    /**
     * Account signed in when the arguments were parsed. onResume finishes the host if the current
     * account's name differs, so a session never carries on under another user.
     */
    private Account loginAccount;

    /**
     * SDK version sent by the caller. parseArguments rejects a version above the locally supported
     * one and reads the default-checked list only from version 20 upward.
     */
    private int sdkVersion;
    /**
     * Identifies the calling app to every server task and child screen. parseArguments finishes
     * the host when it is empty.
     */
    private String appId;
    @SuppressWarnings("NotNullFieldNotInitialized")
    private Context businessContext;
    @SuppressWarnings("NotNullFieldNotInitialized")
    private ResourceId shareResource;
    /**
     * Permission ids offered by the caller. Their order fixes the row order in both dialogs, and
     * getSelectedPermissionIds maps checked rows back through it.
     */
    private ArrayList<Integer> permissionIds;
    @SuppressWarnings("NotNullFieldNotInitialized")
    private SelectionMode chooseMode;
    @SuppressWarnings("NotNullFieldNotInitialized")
    private ChannelParamsFiller serverExtension;
    /**
     * Ids to pre-check in the permission dialog. It stays null below SDK version 20 or when the
     * extra is absent, and both dialog branches accept null.
     */
    private ArrayList<Integer> defaultCheckedIds;

    /**
     * Swapped with loadingProgress by showLoading and hideLoading, so the options are hidden while
     * a request runs.
     */
    private View contentView;
    private ProgressBar loadingProgress;
    private TextView expireTimeView;
    /**
     * Holds the preference list built by the superclass. showSearchResult hides it while search
     * results are visible.
     */
    private ViewGroup prefContainer;
    @SuppressWarnings("NotNullFieldNotInitialized")
    private View searchView;
    @SuppressWarnings("NotNullFieldNotInitialized")
    private ContactSearchController searchController;
    @SuppressWarnings("NotNullFieldNotInitialized")
    private ContactSearchResultView searchResultView;

    // running tasks, cancelled in onPause or onDestroyView
    private ShareInfoTask shareInfoTask;
    private PermissionNameTask permissionNameTask;
    private SearchUserTask searchUserTask;
    private QrCodeInviteTask qrCodeInviteTask;
    private ContactInviteTask contactInviteTask;
    private WeChatInviteTask weChatInviteTask;
    // last share info shown on screen, kept across pause and resume
    private SharingConfig loadedShareInfo;
    /**
     * Kept so that getSelectedPermissionIds can read its checked row and onPause can dismiss it.
     */
    private miuix.appcompat.app.AlertDialog singleChoiceDialog;
    /**
     * Multi-choice counterpart. getSelectedPermissionIds reads its list view's checked positions.
     */
    miuix.appcompat.app.AlertDialog multiChoiceDialog;

    @SuppressWarnings("deprecation")
    @Override
    public void onCreatePreferences(Bundle bundle, String rootKey) {
        addPreferencesFromResource(R.xml.share_entrance_preference);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Every click is recorded under its preference key before dispatch.
        String key = preference.getKey();
        StatReporter.recordEvent("category_share_sdk", key);

        // Opens the member picker in family mode only when a family group with sharers exists and
        // this account is not its sole sharer. Otherwise a family web page opens in
        // WXEntryActivity.
        if ("pref_invite_family_member".equals(key)) {
            FamilyGroup familyGroup = shareInfoTask.shareInfo.familyInfo;
            if (familyGroup != null && familyGroup.sharers != null && !familyGroup.isSoleSharer(loginAccount)) {
                startInviteShareMember(true);
            } else {
                Intent intent = new Intent(hostActivity, WXEntryActivity.class);
                intent.putExtra("com.miui.sdk.hybrid.extra.URL", "https://cloud.example/family?source=sharesdk");
                startActivity(intent);
            }
        } else if ("pref_invite_suggest_member".equals(key)) {
            startInviteShareMember(false);
        } else if ("pref_invite_way_wechat".equals(key)) {
            // With WeChat unavailable, only a not-installed toast is shown and no dialog opens.
            if (weChatShare.isEnabled() && weChatShare.isSupported()) {
                showPermissionDialog(Channel.CHANNEL_WECHAT);
            } else {
                Toast.makeText(hostActivity, R.string.share_weixin_not_installed, Toast.LENGTH_SHORT).show();
            }
        } else if ("pref_invite_way_contact".equals(key)) {
            showPermissionDialog(Channel.CHANNEL_CONTACT);
        } else if ("pref_invite_way_qr_code".equals(key)) {
            showPermissionDialog(Channel.CHANNEL_QR_CODE);
        }
        // Reports the click as not handled.
        return false;
    }

    @Override
    protected String getStatPageName() {
        return "ShareEntranceFragment";
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 3 is the contact picker started by handleChannel. Picked contacts arrive as a
        // JSON array string. Numbers are collected into a set, so duplicates and empty entries
        // drop out: entries "100", "100" and "" give one invitee. A parse failure is only logged
        // and no invite starts.
        if (requestCode == 3) {
            if (resultCode == Activity.RESULT_OK) {
                Set<String> phones = new HashSet<>();
                String contactJson = data.getStringExtra("contacts_intent");
                try {
                    JSONArray contacts = new JSONArray(contactJson);
                    for (int i = 0; i < contacts.length(); i++) {
                        String phone = contacts.getJSONObject(i).optString("number", null);
                        if (!TextUtils.isEmpty(phone)) {
                            phones.add(phone);
                        }
                    }
                    startContactInvite(new ArrayList<>(phones));
                } catch (JSONException e) {
                    XLogger.loge("ShareEntranceFragment", "Bad contact picker data return");
                }
            }
        } else if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                hostActivity.finish();
            }
        } else if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                hostActivity.finish();
            }
        } else if (requestCode == 4 || requestCode == 5) {
            hostActivity.finish();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Tapping the search box starts an action mode driven by searchController.
        if (v == searchView) {
            hostActivity.startActionMode(searchController);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read from the host's intent before any view exists. A bad extra finishes
        // the host, but onCreate itself still continues.
        parseArguments();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.share_entrance_fragment, container, false);
        // init preference
        prefContainer = view.findViewById(R.id.fl_pref_container);
        // super.onCreateView builds the preference list view, which is placed in the container.
        // showSearchResult and showInviteList can then swap it with the search results as one
        // unit.
        prefContainer.addView(super.onCreateView(inflater, prefContainer, savedInstanceState));

        // bind views
        bindViews(view);
        // Must follow bindViews, because it uses searchView and searchResultView.
        initSearchView();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Search and invite tasks are cancelled only when the view goes away, so a pause alone
        // does not stop them.
        cancelSearchUser();
        cancelContactInvite();
        cancelWeChatInvite();
        cancelQrCodeInvite();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The loading tasks are cancelled and cleared here and restarted by onResume, so the names
        // and config are fetched afresh on every return. Open permission dialogs are dismissed as
        // well.
        cancelPermissionName();
        cancelShareInfo();
        dismissDialogs();
    }

    @Override
    public void onResume() {
        super.onResume();

        // check if activity should not visible to user
        Account curAccount = ExtraAccountManager.getXiaomiAccount(hostActivity);
        if (curAccount == null) {
            XLogger.loge("ShareEntranceFragment", "Current login cloud account null");
            hostActivity.finish();
            return;
        } else if (!TextUtils.equals(curAccount.name, loginAccount.name)) {
            XLogger.loge("ShareEntranceFragment", "Account changed, finish");
            hostActivity.finish();
            return;
        }

        // everything is fine, start task
        showLoading();
        startPermissionNameTask();
        startShareInfoTask();
    }

    private void bindViews(View view) {
        contentView = view.findViewById(R.id.ll_content_view);
        loadingProgress = view.findViewById(R.id.loading_progress);
        expireTimeView = view.findViewById(R.id.tv_expire_time);
        searchView = view.findViewById(R.id.search_view);
        searchResultView = view.findViewById(R.id.ll_contact_search);
    }

    /**
     * Each cancel helper asks its task to stop and clears the field. A null field means no task of
     * that kind is tracked, so the next start creates a fresh one.
     */
    private void cancelContactInvite() {
        if (contactInviteTask != null) {
            contactInviteTask.cancel(false);
            contactInviteTask = null;
        }
    }

    private void cancelQrCodeInvite() {
        if (qrCodeInviteTask != null) {
            qrCodeInviteTask.cancel(false);
            qrCodeInviteTask = null;
        }
    }

    private void cancelPermissionName() {
        if (permissionNameTask != null) {
            permissionNameTask.cancel(false);
            permissionNameTask = null;
        }
    }

    private void cancelSearchUser() {
        if (searchUserTask != null) {
            searchUserTask.cancel(false);
            searchUserTask = null;
        }
    }

    private void cancelShareInfo() {
        if (shareInfoTask != null) {
            shareInfoTask.cancel(false);
            shareInfoTask = null;
        }
    }

    private void cancelWeChatInvite() {
        if (weChatInviteTask != null) {
            weChatInviteTask.cancel(false);
            weChatInviteTask = null;
        }
    }

    /**
     * The fields are not cleared here. A later showPermissionDialog simply replaces them.
     */
    private void dismissDialogs() {
        if (singleChoiceDialog != null) {
            singleChoiceDialog.dismiss();
        }
        if (multiChoiceDialog != null) {
            multiChoiceDialog.dismiss();
        }
    }

    /**
     * Used when a loading task fails. The toast is shown before the host closes, because the
     * screen has nothing to offer without the names and config.
     */
    private void finishWithError(String errorMsg) {
        showToast(errorMsg);
        hostActivity.finish();
    }

    @SuppressWarnings("SpellCheckingInspection")
    private List<Integer> getSelectedPermissionIds() {
        List<Integer> selectedIds = new ArrayList<>();
        switch (chooseMode) {
            case MODE_SINGLE:
                if (singleChoiceDialog != null) {
                    selectedIds.add(permissionIds.get(singleChoiceDialog.getListView().getCheckedItemPosition()));
                }
                break;
            case MODE_MULTIPLE:
                if (multiChoiceDialog != null) {
                    ListView listView = multiChoiceDialog.getListView();
                    SparseBooleanArray checkItems = listView.getCheckedItemPositions();
                    // Walks one row per offered id. Rows missing from the sparse array read as
                    // unchecked.
                    for (int i = 0; i < permissionIds.size(); i++) {
                        if (checkItems.get(i)) {
                            selectedIds.add(permissionIds.get(i));
                        }
                    }
                }
                break;
        }
        return selectedIds;
    }

    private void hideLoading() {
        loadingProgress.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);
    }

    private void initSearchView() {
        // The family entry's summary comes from the calling package, so each business app supplies
        // its own wording.
        findPreference("pref_invite_family_member").setSummary(
                ResourceUtils.getStringByName(businessContext, "share_sdk_business_family_invite_preference_summary"));
        TextView searchHint = searchView.findViewById(android.R.id.input);
        searchHint.setHint(getString(R.string.share_sdk_search_hint));

        // init search related views and controller
        searchView.setOnClickListener(this);
        // The controller gets the search box, the result view and a callback that holds this
        // fragment.
        searchController = new ContactSearchController(hostActivity, searchView, searchResultView, new SharePanelCallback(this));
    }

    private void onContactInviteResult(InviteResult[] results) {
        // Sorts each invitee's phone into success or failure. A failed result whose reason is
        // "Invited" or "Sharing" still counts as success. For example, one succeeded, one failed
        // as "Invited" and one failed for another reason give two successes and one failure.
        ArrayList<String> successPhones = new ArrayList<>();
        ArrayList<String> failPhones = new ArrayList<>();
        for (InviteResult result : results) {
            if (result.succeeded) {
                successPhones.add(result.invitee.value);
            } else {
                String status = result.failReason;
                // invited or already sharing are consider as succeeded
                if (TextUtils.equals(status, "Invited")
                        || TextUtils.equals(status, "Sharing")) {
                    successPhones.add(result.invitee.value);
                } else {
                    // other error considered as fail
                    failPhones.add(result.invitee.value);
                }
            }
        }
        // Both lists go to a stat callback before the result screen opens with request code 5,
        // whose return closes the host.
        StatReporter.recordEventWithStat("category_share_sdk", "key_contact_invite_result",
                new ContactInviteCallback(this, successPhones, failPhones));
        hideLoading();
        ContactInviteResultActivity.start(this, successPhones, failPhones, 5);
    }

    /**
     * @return true if error handled
     */
    private boolean handleRequestError(Exception error) {
        // Only that one server response code gets its own toast. Any other error returns false,
        // and the caller then shows the task's generic message.
        if (error instanceof HttpResponseException) {
            HttpResponseException exception = (HttpResponseException) error;
            // request sent too frequently
            int TOO_FREQUENTLY_CODE = 10023;
            if (exception.getResponseCode() == TOO_FREQUENTLY_CODE) {
                showToast(getString(R.string.share_sdk_error_too_frequent));
                return true;
            }
        }
        return false;
    }

    private void onDataLoaded() {
        // Each loading task stores its result and then calls this method. Only the call that finds
        // both fields set applies the config. If the names arrive first, their call does nothing,
        // and the config task's later call shows the content.
        if (permissionNameTask.permissionNames != null && shareInfoTask.shareInfo != null) {
            onShareInfoLoaded(shareInfoTask.shareInfo);
            hideLoading();
        }
    }

    private void onSearchUserResult(SearchResult result) {
        // The outcome is recorded as a success or fail event before any screen or toast appears.
        StatReporter.recordEvent("category_share_sdk",
                result.valid ? "key_search_user_success" : "key_search_user_fail");
        hideLoading();

        // A valid result opens the user info screen with request code 2. Otherwise the status
        // picks a toast: "Sharing" and "Invited" share one message, several unusable-account
        // statuses share another, and an unrecognised status is logged and gets the generic
        // unknown error.
        if (result.valid) {
            startSearchUserActivity(result.userInfo, result.idValue, result.isFamilySharer());
        } else {
            int errorMsgId;
            switch (result.status) {
                case "OtherDataCenter":
                    errorMsgId = R.string.share_sdk_error_user_not_support;
                    break;
                case "Self":
                    errorMsgId = R.string.share_sdk_error_user_myself;
                    break;
                case "Sharing":
                case "Invited":
                    errorMsgId = R.string.share_sdk_error_user_already_invited;
                    break;
                case "NoDataCenter":
                case "NackMid":
                case "JustPhone":
                case "Unknown":
                    errorMsgId = R.string.share_sdk_error_user_invalid;
                    break;
                default:
                    XLogger.loge("ShareEntranceFragment", "Unknown search user status: " + result.status);
                    errorMsgId = R.string.error_unknown;
                    break;
            }
            Toast.makeText(hostActivity, getString(errorMsgId), Toast.LENGTH_SHORT).show();
        }
    }

    private void onShareInfoLoaded(SharingConfig result) {
        // Stored so that startQrCodeInviteActivity can still pass the validity interval after the
        // loading tasks have been cleared.
        loadedShareInfo = result;
        // Click listeners are attached only once the config exists, because onPreferenceClick
        // reads the family info from the loaded config.
        setPreferenceListener("pref_invite_family_member", this);
        setPreferenceListener("pref_invite_suggest_member", this);
        setPreferenceListener("pref_invite_way_wechat", this);
        setPreferenceListener("pref_invite_way_contact", this);
        setPreferenceListener("pref_invite_way_qr_code", this);

        // update preference according to result
        Set<Channel> allowChannels = result.allowChannels;
        // Each of the five mapped preferences is shown only if its channel is in allowChannels.
        // CHANNEL_SEARCH has no preference and controls the search box below instead.
        for (Map.Entry<String, Channel> prefChannel : prefChannels.entrySet()) {
            findPreference(prefChannel.getKey()).setVisible(allowChannels.contains(prefChannel.getValue()));
        }
        //  no suggested account
        //noinspection ConstantConditions
        List<UserProfile> userList = result.suggestions;
        // The suggestion entry is hidden, even when its channel is allowed, if the suggestion list
        // is null or empty.
        if (userList == null || userList.isEmpty()) {
            findPreference("pref_invite_suggest_member").setVisible(false);
        }
        // search user
        if (!allowChannels.contains(Channel.CHANNEL_SEARCH)) {
            // This only hides the search box. Nothing in this class makes it visible again.
            searchView.setVisibility(View.GONE);
        }

        // update valid interval text
        expireTimeView.setText(
                getString(R.string.share_sdk_expire_time, TimeFormatter.formatElapsed(hostActivity, result.validIntervalMillis)));
    }

    private void parseArguments() {
        // Each extra is checked in turn. A failed check logs and finishes the host, and most
        // failures return at once, leaving later fields unset. A missing version reads as 0 and
        // passes the first check.
        sdkVersion = hostActivity.getIntent().getIntExtra("share_sdk_version", 0);
        //noinspection ConstantConditions
        if (sdkVersion > SdkVersionUtils.getSdkVersion(hostActivity)) {
            XLogger.loge("ShareEntranceFragment", "SDK not support this version!");
            hostActivity.finish();
            return;
        }

        appId = hostActivity.getIntent().getStringExtra("share_app_id");
        if (TextUtils.isEmpty(appId)) {
            XLogger.loge("ShareEntranceFragment", "No share app id!");
            hostActivity.finish();
            return;
        }

        String packageName = hostActivity.getIntent().getStringExtra("share_package_name");
        if (TextUtils.isEmpty(packageName)) {
            XLogger.loge("ShareEntranceFragment", "Empty package name for create businessContext!");
            hostActivity.finish();
            return;
        } else {
            try {
                // createPackageContext throws NameNotFoundException when the package cannot be
                // found, which also finishes the host.
                businessContext = hostActivity.createPackageContext(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                XLogger.loge("ShareEntranceFragment", "Invalid package name for create businessContext!");
                hostActivity.finish();
                return;
            }
        }

        // The resource being shared. It is passed to every task and to each child screen.
        shareResource = hostActivity.getIntent().getParcelableExtra("share_resource");
        if (shareResource == null) {
            XLogger.loge("ShareEntranceFragment", "Null share resource!");
            hostActivity.finish();
            return;
        }

        permissionIds = hostActivity.getIntent().getIntegerArrayListExtra("share_permission_id_list");
        if (permissionIds == null) {
            XLogger.loge("ShareEntranceFragment", "Null permission id list!");
            hostActivity.finish();
            return;
        }

        // The mode arrives as an ordinal into SelectionMode.values(). The value -1 marks a missing
        // extra, and an index past the last constant is also rejected.
        int chooseModeOrdinal = hostActivity.getIntent().getIntExtra("share_permission_choose_mode", -1);
        SelectionMode[] chooseModes = SelectionMode.values();
        if (chooseModeOrdinal == -1 || chooseModeOrdinal >= chooseModes.length) {
            XLogger.loge("ShareEntranceFragment", "Invalid choose mode ordinal");
            hostActivity.finish();
            return;
        } else {
            chooseMode = chooseModes[chooseModeOrdinal];
        }

        // Forwarded unchanged to every invite task and child screen.
        serverExtension = hostActivity.getIntent().getParcelableExtra("share_server_extension");
        if (serverExtension == null) {
            XLogger.loge("ShareEntranceFragment", "Null invitation server extension");
            hostActivity.finish();
        }

        // Defaults are read only from SDK version 20. Single mode allows at most one default id,
        // so [3, 5] with MODE_SINGLE finishes the host.
        if (sdkVersion >= 20) {
            defaultCheckedIds = hostActivity.getIntent().getIntegerArrayListExtra("share_permission_default_checked_permission_id_list");
            if (chooseMode == SelectionMode.MODE_SINGLE && defaultCheckedIds != null && defaultCheckedIds.size() > 1) {
                XLogger.loge("ShareEntranceFragment", "Mismatch defaultCheckedPermissionIds size for single choose " +
                        "mode: " + defaultCheckedIds.size());
                hostActivity.finish();
            }
        }

        // Captured once here and compared by name in onResume.
        loginAccount = ExtraAccountManager.getXiaomiAccount(hostActivity);
        if (loginAccount == null) {
            XLogger.loge("ShareEntranceFragment", "Current login cloud account null");
            hostActivity.finish();
        }

        weChatShare = new StubHelper(hostActivity);
    }

    private void sendWeChatInvite(String url) {
        // The title, and a description formatted with the owner's display name, both come from the
        // calling package's resources. The host closes right after the helper's report call.
        StatReporter.recordEvent("category_share_sdk", "key_get_wechat_invitation_link");
        hideLoading();
        String ownerAccountName = CloudHelper.getAccountDisplayName(hostActivity);
        weChatShare.report(hostActivity, ResourceUtils.getStringByName(businessContext, "share_sdk_business_wechat_invite_title"),
                String.format(ResourceUtils.getStringByName(businessContext, "share_sdk_business_wechat_invite_description"), ownerAccountName), url);
        hostActivity.finish();
    }

    private void showLoading() {
        loadingProgress.setVisibility(View.VISIBLE);
        contentView.setVisibility(View.GONE);
    }

    /**
     * showInviteList and showSearchResult are opposites. One shows the preference list and the
     * expiry text; the other shows only the search results.
     */
    final void showInviteList() {
        searchResultView.setVisibility(View.GONE);
        prefContainer.setVisibility(View.VISIBLE);
        expireTimeView.setVisibility(View.VISIBLE);
    }

    final void showSearchResult() {
        searchResultView.setVisibility(View.VISIBLE);
        prefContainer.setVisibility(View.GONE);
        expireTimeView.setVisibility(View.GONE);
    }

    @SuppressWarnings("SameParameterValue")
    private void showPermissionDialog(Channel channelPref) {
        // Names are looked up by id in the translation result, so they line up with permissionIds.
        // An id missing from that result leaves a null name in its row.
        @SuppressWarnings("MismatchedReadAndWriteOfArray") String[] nameArray = new String[permissionIds.size()];
        for (int i = 0; i < permissionIds.size(); i++) {
            int permissionId = permissionIds.get(i);
            nameArray[i] = permissionNameTask.permissionNames.get(permissionId);
        }

        switch (chooseMode) {
            case MODE_SINGLE:
                // Single mode pre-selects the row of the first default id in permissionIds. The
                // value -1, used when there is no default or the id is not offered, selects
                // nothing. Ids [7, 9, 12] with defaults [9] select row 1.
                int defaultCheckedIndex = -1;
                if (defaultCheckedIds != null && !defaultCheckedIds.isEmpty()) {
                    defaultCheckedIndex = permissionIds.indexOf(defaultCheckedIds.get(0));
                }
                miuix.appcompat.app.AlertDialog.Builder singleChoice = new miuix.appcompat.app.AlertDialog.Builder(hostActivity);
                singleChoice.setTitle(ResourceUtils.getStringByName(businessContext, "share_sdk_business_permission_title"));
                // The row-tap listener receives this fragment and the channel. This dialog has
                // only a cancel button.
                singleChoice.setSingleChoiceItems(nameArray, defaultCheckedIndex, new InviteConfirmListener(this, channelPref));
                singleChoice.setNegativeButton(R.string.share_sdk_dialog_cancel, null);
                singleChoiceDialog = singleChoice.create();
                singleChoiceDialog.show();
                break;
            case MODE_MULTIPLE:
                // Multiple mode pre-checks every offered id that appears in defaultCheckedIds.
                // Default ids that are not offered are ignored.
                boolean[] defaultChecked = new boolean[nameArray.length];
                if (defaultCheckedIds != null) {
                    for (int i = 0; i < nameArray.length; i++) {
                        if (defaultCheckedIds.contains(permissionIds.get(i))) {
                            defaultChecked[i] = true;
                        }
                    }
                }
                miuix.appcompat.app.AlertDialog.Builder builder = new miuix.appcompat.app.AlertDialog.Builder(hostActivity);
                builder.setTitle(ResourceUtils.getStringByName(businessContext, "share_sdk_business_permission_title"));
                builder.setMultiChoiceItems(nameArray, defaultChecked, new MultiChoiceListener(this));
                // The confirm button's listener receives the channel, while row toggles go to a
                // separate listener.
                builder.setPositiveButton(R.string.share_sdk_dialog_confirm,
                        new PermissionCheckListener(this, channelPref));
                builder.setNegativeButton(R.string.share_sdk_dialog_cancel, null);
                multiChoiceDialog = builder.create();
                multiChoiceDialog.show();
                break;
        }
    }

    private void showToast(String message) {
        Toast.makeText(hostActivity, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Any earlier contact invite is cancelled first. The permissions are read from the dialog at
     * this moment, so the invite uses whatever was checked when the picker returned.
     */
    private void startContactInvite(List<String> phones) {
        StatReporter.recordEvent("category_share_sdk", "key_start_contact_invitation");
        showLoading();
        cancelContactInvite();
        contactInviteTask = new ContactInviteTask(this, appId, phones, shareResource, getSelectedPermissionIds(), serverExtension);
        contactInviteTask.executeOnExecutor(TaskExecutors.primaryPool);
    }

    /**
     * Each task subclass holds the fragment through a weak reference, so a pending request does
     * not keep the fragment in memory. When the reference has been cleared, the result is dropped.
     */
    private static class ContactInviteTask extends InviteByContactTask {
        private final WeakReference<ShareEntranceFragment> fragmentRef;

        public ContactInviteTask(ShareEntranceFragment reference, String appId,
                                 List<String> phones, ResourceId resourceId,
                                 List<Integer> permissions, ChannelParamsFiller serverExtension) {
            super(appId, phones, resourceId, permissions, serverExtension);
            this.fragmentRef = new WeakReference<>(reference);
        }

        /**
         * On success the per-phone results go to onContactInviteResult. On failure the spinner is
         * removed and the task's error text is shown.
         */
        @Override
        protected void onPostExecute(Result<InviteResult[]> result) {
            ShareEntranceFragment inviteFragment = fragmentRef.get();
            if (inviteFragment != null) {
                if (result.success) {
                    inviteFragment.onContactInviteResult(result.value);
                } else {
                    inviteFragment.hideLoading();
                    inviteFragment.showToast(result.getErrorMessage(inviteFragment.getActivity()));
                }
            }
        }
    }

    /**
     * Passes every caller argument on to the member picker, with the family flag, under request
     * code 1.
     */
    private void startInviteShareMember(boolean family) {
        startActivityForResult(InviteShareMemberActivity.createIntent(
                hostActivity, sdkVersion, appId, businessContext.getPackageName(),
                shareResource, permissionIds, chooseMode, serverExtension, family,
                defaultCheckedIds), 1);
    }

    /**
     * Not cancelled here before replacement. onPause clears it before onResume starts a new one.
     */
    private void startPermissionNameTask() {
        permissionNameTask = new PermissionNameTask(this, appId, permissionIds);
        permissionNameTask.executeOnExecutor(TaskExecutors.primaryPool);
    }

    /**
     * Follows the same sequence as the other invite starts: show the spinner, cancel the previous
     * task, then start a new task with the permissions currently checked.
     */
    private void startQrCodeInvite() {
        StatReporter.recordEvent("category_share_sdk", "key_start_qr_code_invitation");
        showLoading();
        cancelQrCodeInvite();
        qrCodeInviteTask = new QrCodeInviteTask(this, appId, shareResource,
                getSelectedPermissionIds(), serverExtension);
        qrCodeInviteTask.executeOnExecutor(TaskExecutors.primaryPool);
    }

    /**
     * The QR screen gets the link and the loaded config's validity interval. Its return under
     * request code 4 closes the host.
     */
    private void startQrCodeInviteActivity(String url) {
        StatReporter.recordEvent("category_share_sdk", "key_get_qr_code_link");
        hideLoading();
        InviteByQrCodeActivity.start(this, appId, businessContext.getPackageName(),
                url, loadedShareInfo.validIntervalMillis, 4);
    }

    /**
     * The search text and invitee type go straight to the task, and any earlier search is
     * cancelled first.
     */
    private void startSearchUser(String content, InviteeType type) {
        StatReporter.recordEvent("category_share_sdk", "key_start_search_user");
        showLoading();
        cancelSearchUser();
        searchUserTask = new SearchUserTask(this, appId, content, shareResource, type);
        searchUserTask.executeOnExecutor(TaskExecutors.primaryPool);
    }

    /**
     * Opens the user info screen under request code 2 with the found user, the searched value and
     * the family flag.
     */
    private void startSearchUserActivity(UserInfo info, String idValue, boolean family) {
        startActivityForResult(SearchUserInfoActivity.createIntent(hostActivity, sdkVersion, appId,
                businessContext.getPackageName(), shareResource, permissionIds, chooseMode, serverExtension,
                info, idValue, family, defaultCheckedIds), 2);
    }

    /**
     * Pairs with startPermissionNameTask. Neither result is applied until onDataLoaded sees both.
     */
    private void startShareInfoTask() {
        shareInfoTask = new ShareInfoTask(this, appId, shareResource);
        shareInfoTask.executeOnExecutor(TaskExecutors.primaryPool);
    }

    private void startWeChatInvite() {
        StatReporter.recordEvent("category_share_sdk", "key_start_wechat_invitation");
        showLoading();
        cancelWeChatInvite();
        weChatInviteTask = new WeChatInviteTask(this, appId, shareResource, getSelectedPermissionIds(), serverExtension);
        weChatInviteTask.executeOnExecutor(TaskExecutors.primaryPool);
    }

    // entry points for the search callback and the permission dialog listeners
    static void requestSearchUser(ShareEntranceFragment fragment, String content, InviteeType type) {
        fragment.startSearchUser(content, type);
    }

    static void onChannelSelected(ShareEntranceFragment fragment, Channel channel) {
        fragment.handleChannel(channel);
    }

    /**
     * Contact opens the picker under request code 3, while WeChat and QR code start their invite
     * tasks. Any other channel is only logged.
     */
    private void handleChannel(Channel channel) {
        switch (channel) {
            case CHANNEL_CONTACT:
                Intent intent = new Intent(hostActivity, ContactPickerActivity.class);
                Bundle arguments = new Bundle();
                arguments.putInt("extra_count", 5);
                intent.putExtras(arguments);
                startActivityForResult(intent, 3);
                break;
            case CHANNEL_WECHAT:
                startWeChatInvite();
                break;
            case CHANNEL_QR_CODE:
                startQrCodeInvite();
                break;
            default:
                XLogger.loge("ShareEntranceFragment", "Unknown dialog channel, ignore");
                break;
        }
    }

    /**
     * Keeps its result on the task itself, where onDataLoaded and showPermissionDialog read it. A
     * failure finishes the host, because the dialogs cannot be built without names.
     */
    private static class PermissionNameTask extends QueryPermissionTranslationTask {
        private SparseArray<String> permissionNames;
        private WeakReference<ShareEntranceFragment> fragmentRef;

        public PermissionNameTask(ShareEntranceFragment reference, String appId, List<Integer> permissions) {
            super(appId, permissions);
            fragmentRef = new WeakReference<>(reference);
        }

        @Override
        protected void onPostExecute(Result<SparseArray<String>> result) {
            ShareEntranceFragment fragment = fragmentRef.get();
            if (fragment != null) {
                if (result.success) {
                    permissionNames = result.value;
                    fragment.onDataLoaded();
                } else {
                    fragment.finishWithError(result.getErrorMessage(fragment.getActivity()));
                }
            }
        }
    }

    private static class QrCodeInviteTask extends InviteByQrCodeTask {
        private final WeakReference<ShareEntranceFragment> fragmentRef;

        public QrCodeInviteTask(ShareEntranceFragment reference, String appId,
                                ResourceId resourceId, List<Integer> permissions,
                                ChannelParamsFiller serverExtension) {
            super(appId, resourceId, permissions, serverExtension);
            this.fragmentRef = new WeakReference<>(reference);
        }

        @Override
        protected void onPostExecute(Result<PublicInvitation> result) {
            ShareEntranceFragment inviteFragment = fragmentRef.get();
            if (inviteFragment != null) {
                if (result.success) {
                    inviteFragment.startQrCodeInviteActivity(result.value.link);
                } else {
                    inviteFragment.hideLoading();
                    inviteFragment.showToast(result.getErrorMessage(inviteFragment.getActivity()));
                }
            }
        }
    }

    /**
     * Uses a raw Result and casts its value to SearchResult. On failure the error is first offered
     * to handleRequestError, and the generic message is shown only if that returns false.
     */
    public static class SearchUserTask extends SearchUserInfoTask {
        private WeakReference<ShareEntranceFragment> fragmentRef;

        public SearchUserTask(ShareEntranceFragment reference, String appId, String content,
                              ResourceId resourceId, InviteeType type) {
            super(appId, content, resourceId, type);
            this.fragmentRef = new WeakReference<>(reference);
        }

        @Override
        protected void onPostExecute(Result result) {
            ShareEntranceFragment fragment = fragmentRef.get();
            if (fragment != null) {
                if (result.success) {
                    fragment.onSearchUserResult((SearchResult) result.value);
                } else {
                    fragment.hideLoading();
                    if (fragment.handleRequestError(result.error)) {
                        return;
                    }
                    fragment.showToast(result.getErrorMessage(fragment.getActivity()));
                }
            }
        }
    }

    /**
     * Stores the config on the task, like PermissionNameTask. onPreferenceClick also reads the
     * family info from this field.
     */
    private static class ShareInfoTask extends QueryAppInviteInitInfoTask {
        private WeakReference<ShareEntranceFragment> fragmentRef;
        private SharingConfig shareInfo;

        public ShareInfoTask(ShareEntranceFragment reference, String appId, ResourceId resourceId) {
            super(appId, resourceId);
            fragmentRef = new WeakReference<>(reference);
        }

        @Override
        protected void onPostExecute(Result<SharingConfig> result) {
            ShareEntranceFragment fragment = fragmentRef.get();
            if (fragment != null) {
                if (result.success) {
                    shareInfo = result.value;
                    fragment.onDataLoaded();
                } else {
                    fragment.finishWithError(result.getErrorMessage(fragment.getActivity()));
                }
            }
        }
    }

    /**
     * On success sendWeChatInvite shares the link and finishes the host. On failure the content
     * comes back and the error is shown.
     */
    private static class WeChatInviteTask extends InviteByWeChatTask {
        private final WeakReference<ShareEntranceFragment> fragmentRef;

        public WeChatInviteTask(ShareEntranceFragment reference, String appId,
                                ResourceId resourceId, List<Integer> permissions,
                                ChannelParamsFiller serverExtension) {
            super(appId, resourceId, permissions, serverExtension);
            this.fragmentRef = new WeakReference<>(reference);
        }

        @Override
        protected void onPostExecute(Result<PublicInvitation> result) {
            ShareEntranceFragment inviteFragment = fragmentRef.get();
            if (inviteFragment != null) {
                if (result.success) {
                    inviteFragment.sendWeChatInvite(result.value.link);
                } else {
                    inviteFragment.hideLoading();
                    inviteFragment.showToast(result.getErrorMessage(inviteFragment.getActivity()));
                }
            }
        }
    }
}
