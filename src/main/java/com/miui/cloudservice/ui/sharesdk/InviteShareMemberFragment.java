/*
 * Lets the signed-in account invite family members or suggested users to share a resource
 * described by the launching intent. onCreate validates the intent extras and finishes the host on
 * a bad one. onResume checks that the same account is still signed in, then starts two background
 * loads, users and permission names, whose results meet in onDataLoaded to build the two
 * preference lists. sendInvitation sends the checked users and permissions in one background
 * request, and an accepted invitation opens a result screen whose return finishes the host with
 * RESULT_OK. Every task holds the fragment weakly; load tasks are cancelled on pause and restarted
 * on resume, the invitation only on destroy.
 */
package com.miui.cloudservice.ui.sharesdk;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;

import com.miui.cloudservice.R;
import com.miui.cloudservice.util.ResourceUtils;
import com.miui.cloudservice.util.TaskExecutors;
import com.miui.cloudservice.sharing.model.FamilyGroup;
import com.miui.cloudservice.sharing.model.InviteRecord;
import com.miui.cloudservice.sharing.model.Result;
import com.miui.cloudservice.sharing.model.UserProfile;
import com.miui.cloudservice.network.error.CloudException;
import com.miui.cloudservice.network.error.HttpResponseException;
import com.miui.cloudservice.stat.StatPreferenceFragment;
import com.miui.cloudservice.stat.StatReporter;
import com.miui.cloudservice.task.CommonShareApi;
import com.miui.cloudservice.task.QueryPermissionTranslationTask;

import share.sdk.SdkVersionUtils;
import app.mode.SelectionMode;
import app.resource.ChannelParamsFiller;
import app.resource.ResourceId;

import sdk.cloud.base.crypto.EncryptionException;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import miui.accounts.ExtraAccountManager;
import miui.cloud.common.XLogger;

import miuix.androidbasewidget.widget.ProgressBar;
import miuix.preference.RadioButtonPreference;
import miuix.preference.RadioButtonPreferenceCategory;

public class InviteShareMemberFragment extends StatPreferenceFragment {
    private static final String TAG = "InviteShareMemberFragment";
    private static final String CATEGORY = "category_share_sdk";
    /**
     * Request code passed to InviteResultActivity.start; onActivityResult finishes the host only
     * when this code comes back.
     */
    private static final int REQ_CODE_INVITE_RESULT = 1;

    private View contentView;
    private ProgressBar progressBar;
    private View descriptionView;
    Button actionButton;

    private PreferenceCategory permissionCategory;
    private PreferenceCategory userCategory;
    /**
     * Group that holds the permission items: permissionCategory itself in multiple mode, or a
     * category nested inside it in single mode. Only populatePermissions sets it, so it is null
     * until the first data load completes.
     */
    private PreferenceCategory permissionPreferences;

    /**
     * Listed users, kept in the same order as the preferences in userCategory, so
     * getSelectedUserIds can map a checked preference's index back to an entry here.
     */
    private final List<UserProfile> shareUsers = new ArrayList<>();
    /**
     * Permission ids from the intent; populatePermissions adds one item per id in this order, so
     * index i of permissionPreferences stands for permissionIds.get(i).
     */
    private ArrayList<Integer> permissionIds;
    /**
     * Ids to pre-check when the list is built; read only when the caller's SDK version is at least
     * 20, otherwise null, and then no item is pre-checked.
     */
    private ArrayList<Integer> defaultCheckedPermissionIds;

    private SelectionMode chooseMode;
    private ChannelParamsFiller serverExtension;
    private String shareAppId;
    private ResourceId shareResource;
    private Account xiaomiAccount;
    private Context businessContext;
    private boolean isFamilyMember;
    /**
     * Current task of each kind, or null once cancelled; starting a new load or send cancels the
     * previous task of that kind first.
     */
    private MemberListTask userTask;
    private PermissionLoadTask permissionTask;
    private BatchInvitationTask invitationTask;

    /**
     * Version the caller put in the intent, 0 when absent; compared with the host SDK version and
     * used to gate the default-checked extra.
     */
    private int sdkVersion;

    Preference.OnPreferenceClickListener permissionListener = new SettingsPreferenceChangeListener(this);
    Preference.OnPreferenceClickListener userListener = new WechatPreferenceClickListener(this);

    /**
     * Needs actionButton, which initViews assigns, so onCreateView calls initViews first. The
     * button starts disabled with the send label.
     */
    private void initActionButton() {
        disableActionButton();
        actionButton.setText(R.string.share_sdk_btn_send_share_text);
        actionButton.setOnClickListener(new SettingsRefreshClickListener(this));
    }

    /**
     * In family mode the detail preference gets userListener and the suggestion description is
     * hidden; in suggestion mode the whole family-detail category is hidden instead.
     */
    private void initDetailPreference() {
        if (!isFamilyMember) {
            findPreference("pref_category_family_detail").setVisible(false);
        } else {
            findPreference("pref_family_detail").setOnPreferenceClickListener(userListener);
            descriptionView.setVisibility(View.GONE);
        }
    }

    private void disableActionButton() {
        actionButton.setEnabled(false);
    }

    /**
     * Called from populateUsers when no listed user can be selected: every permission item and the
     * button are disabled and the button is relabeled, so nothing can be sent. It reads
     * permissionPreferences, which onDataLoaded fills by populating permissions before users.
     */
    private void markAllShared() {
        for (int idx = 0; idx < permissionPreferences.getPreferenceCount(); idx++) {
            permissionPreferences.getPreference(idx).setEnabled(false);
        }
        actionButton.setEnabled(false);
        actionButton.setText(R.string.share_sdk_btn_already_shared_text);
    }

    /**
     * Replaces any running permission-name load with a new one on the primary pool; its result
     * comes back through PermissionLoadTask.onPostExecute into onDataLoaded.
     */
    private void loadSharePermissions() {
        cancelPermissionTask();
        permissionTask = new PermissionLoadTask(this, shareAppId, permissionIds);
        permissionTask.executeOnExecutor(TaskExecutors.primaryPool, new Void[0]);
    }

    /**
     * Same pattern for the user list, which fetches family or suggested users depending on
     * isFamilyMember.
     */
    private void loadUsers() {
        cancelUserTask();
        userTask = new MemberListTask(this, shareAppId, shareResource, isFamilyMember);
        userTask.executeOnExecutor(TaskExecutors.primaryPool, new Void[0]);
    }

    /**
     * Logs a start event keyed by mode, hides the content behind the progress bar and sends the
     * currently checked user and permission ids, replacing any earlier send. The content comes
     * back in onInvitationDone, or in BatchInvitationTask.onPostExecute on failure.
     */
    final void sendInvitation() {
        StatReporter.recordEvent(CATEGORY, isFamilyMember ? "key_start_family_invitation" : "key_start_suggest_invitation");
        showLoading();
        cancelInvitationTask();
        invitationTask = new BatchInvitationTask(
                this, shareAppId, getSelectedUserIds(), shareResource,
                getSelectedPermissionIds(), serverExtension, isFamilyMember);
        invitationTask.executeOnExecutor(TaskExecutors.primaryPool, new Void[0]);
    }

    // Fills the lists only once both the permission names and the users have arrived.
    private void onDataLoaded() {
        // Each load task calls this from its own onPostExecute, so whichever finishes first finds
        // the other field still null and returns, and the second one builds the lists. Permissions
        // go first because populateUsers may call markAllShared, which reads
        // permissionPreferences.
        if (permissionTask.permissionNames != null && userTask.result != null) {
            populatePermissions(permissionTask.permissionNames);
            populateUsers(userTask.result);
            showContent();
        }
    }

    /**
     * cancel(false) lets a running doInBackground finish, but AsyncTask then calls onCancelled
     * instead of onPostExecute, so the result never reaches the fragment. Clearing the field lets
     * the next call start a fresh task.
     */
    private void cancelInvitationTask() {
        if (invitationTask != null) {
            invitationTask.cancel(false);
            invitationTask = null;
        }
    }

    private void cancelPermissionTask() {
        if (permissionTask != null) {
            permissionTask.cancel(false);
            permissionTask = null;
        }
    }

    private void cancelUserTask() {
        if (userTask != null) {
            userTask.cancel(false);
            userTask = null;
        }
    }

    /**
     * Reads the launching intent's extras in order. Each failed check logs and finishes the host,
     * and most return at once, leaving later fields unset; onCreate therefore checks isFinishing
     * before using them.
     */
    private void parseArguments() {
        sdkVersion = hostActivity.getIntent().getIntExtra("share_sdk_version", 0);
        // A caller built against a newer SDK version than SdkVersionUtils reports for this host is
        // rejected.
        if (sdkVersion > SdkVersionUtils.getSdkVersion(hostActivity)) {
            XLogger.loge(TAG, "SDK not support this version!");
            hostActivity.finish();
            return;
        }
        shareAppId = hostActivity.getIntent().getStringExtra("share_app_id");
        if (TextUtils.isEmpty(shareAppId)) {
            XLogger.loge(TAG, "No share app id!");
            hostActivity.finish();
            return;
        }
        String packageName = hostActivity.getIntent().getStringExtra("share_package_name");
        if (TextUtils.isEmpty(packageName)) {
            XLogger.loge(TAG, "Empty package name for create businessContext!");
            hostActivity.finish();
            return;
        }
        try {
            // The caller's package context is used to look up business-specific strings, the
            // subtitle and the permission title, by name from that app's resources.
            businessContext = hostActivity.createPackageContext(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            XLogger.loge(TAG, "Invalid package name for create businessContext!");
            hostActivity.finish();
            return;
        }
        shareResource = hostActivity.getIntent().getParcelableExtra("share_resource");
        if (shareResource == null) {
            XLogger.loge(TAG, "Null share resource!");
            hostActivity.finish();
            return;
        }
        permissionIds = hostActivity.getIntent().getIntegerArrayListExtra("share_permission_id_list");
        if (permissionIds == null) {
            XLogger.loge(TAG, "Null permission id list!");
            hostActivity.finish();
            return;
        }
        // The extra is an ordinal into SelectionMode.values(), and -1 means it is missing.
        int chooseModeOrdinal = hostActivity.getIntent().getIntExtra("share_permission_choose_mode", -1);
        if (chooseModeOrdinal == -1) {
            XLogger.loge(TAG, "Invalid choose mode ordinal");
            hostActivity.finish();
            return;
        }
        chooseMode = SelectionMode.values()[chooseModeOrdinal];
        serverExtension = hostActivity.getIntent().getParcelableExtra("share_server_extension");
        if (serverExtension == null) {
            XLogger.loge(TAG, "Null invitation server extension");
            hostActivity.finish();
        }
        isFamilyMember = hostActivity.getIntent().getBooleanExtra("share_is_family_member", false);
        // Example: single mode with default ids [3, 5] has size 2 and finishes the host, while [3]
        // or a null list passes.
        if (sdkVersion >= 20) {
            defaultCheckedPermissionIds = hostActivity.getIntent().getIntegerArrayListExtra("share_permission_default_checked_permission_id_list");
            if (chooseMode == SelectionMode.MODE_SINGLE && defaultCheckedPermissionIds != null && defaultCheckedPermissionIds.size() > 1) {
                XLogger.loge(TAG, "Mismatch defaultCheckedPermissionIds size for single choose mode: "
                        + defaultCheckedPermissionIds.size());
                hostActivity.finish();
            }
        }
        // The account signed in now is kept so onResume can finish the page if a different account
        // is signed in later.
        xiaomiAccount = ExtraAccountManager.getXiaomiAccount(hostActivity);
        if (xiaomiAccount == null) {
            XLogger.loge(TAG, "Current login xiaomi account null");
            hostActivity.finish();
        }
    }

    /**
     * Walks permissionPreferences in order and maps each checked index i to permissionIds.get(i);
     * for example, ids [7, 9, 12] with the second and third item checked give [9, 12].
     */
    private List<Integer> getSelectedPermissionIds() {
        List<Integer> selectedIds = new ArrayList<>();
        for (int i = 0; i < permissionPreferences.getPreferenceCount(); i++) {
            PreferenceCategory preferenceCategory = permissionPreferences;
            if (((RadioButtonPreference) preferenceCategory.getPreference(i)).isChecked()) {
                selectedIds.add(permissionIds.get(i));
            }
        }
        return selectedIds;
    }

    /**
     * Same index mapping for users: checked preference i yields shareUsers.get(i).userId.
     */
    private List<String> getSelectedUserIds() {
        List<String> selectedIds = new ArrayList<>();
        for (int i = 0; i < userCategory.getPreferenceCount(); i++) {
            PreferenceCategory category = userCategory;
            if (((ShareUserPreference) category.getPreference(i)).isChecked()) {
                selectedIds.add(shareUsers.get(i).userId);
            }
        }
        return selectedIds;
    }

    /**
     * Both checks rebuild the selection lists on each call, so they reflect the checked state at
     * that moment.
     */
    final boolean hasSelectedPermission() {
        return getSelectedPermissionIds().size() > 0;
    }

    final boolean hasSelectedUser() {
        return getSelectedUserIds().size() > 0;
    }

    @Override
    public void onActivityResult(int reqCode, int resCode, Intent data) {
        super.onActivityResult(reqCode, resCode, data);
        // Any result code that comes back for REQ_CODE_INVITE_RESULT finishes the host with
        // RESULT_OK; other request codes go only to the superclass.
        if (reqCode == REQ_CODE_INVITE_RESULT) {
            hostActivity.setResult(Activity.RESULT_OK);
            hostActivity.finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parseArguments();
        // parseArguments may already have finished the host, and stopping here avoids using fields
        // it left unset. The subtitle text comes from the caller's resources through
        // businessContext.
        if (hostActivity.isFinishing()) {
            return;
        }
        hostActivity.setTitle(isFamilyMember ? getString(R.string.share_sdk_family_member_title)
                : getString(R.string.share_sdk_suggest_member_title));
        String title = ResourceUtils.getStringByName(businessContext,
                isFamilyMember ? "share_sdk_business_family_member_actionbar_subtitle" :
                        "share_sdk_business_suggest_member_actionbar_subtitle");
        miuix.appcompat.app.ActionBar appCompatActionbar = hostActivity.getAppCompatActionBar();
        if (appCompatActionbar != null) {
            appCompatActionbar.setSubtitle(title);
        }
    }

    /**
     * Inflates the page layout and puts the preference list built by the superclass into its
     * container. initViews must run before initActionButton and initDetailPreference, which use
     * the views and preferences it looks up.
     */
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.invite_family_member_fragment, viewGroup, false);
        ViewGroup flPrefCon = view.findViewById(R.id.fl_pref_container);
        flPrefCon.addView(super.onCreateView(layoutInflater, flPrefCon, bundle));
        initViews(view);
        initActionButton();
        initDetailPreference();
        return view;
    }

    /**
     * Only the invitation is cancelled here, so a send keeps running while the page is paused; the
     * load tasks are handled in onPause.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelInvitationTask();
    }

    /**
     * Load tasks are dropped on pause and started again in onResume, so coming back to the page
     * reloads both lists.
     */
    @Override
    public void onPause() {
        super.onPause();
        cancelUserTask();
        cancelPermissionTask();
    }

    @Override
    public void onResume() {
        super.onResume();
        Account currentAccount = ExtraAccountManager.getXiaomiAccount(hostActivity);
        if (currentAccount == null) {
            XLogger.loge(TAG, "Current login xiaomi account null");
            hostActivity.finish();
            return;
        }
        // Accounts are compared by name against the one captured in parseArguments.
        if (!TextUtils.equals(currentAccount.name, xiaomiAccount.name)) {
            XLogger.loge(TAG, "Account changed, finish");
            hostActivity.finish();
            return;
        }
        // Hides the content and disables the button until both loads finish and onDataLoaded
        // rebuilds the lists.
        showLoading();
        disableActionButton();
        loadUsers();
        loadSharePermissions();
    }

    /**
     * showContent and showLoading swap the content and the progress bar, so one of them is visible
     * after either call.
     */
    protected void showContent() {
        contentView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    protected void showLoading() {
        contentView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Used for load failures and for empty or unusable user lists; the toast is shown before the
     * host finishes.
     */
    private void finishWithMessage(String message) {
        showToast(message);
        hostActivity.finish();
    }

    /**
     * Counts accepted and not accepted records and reports both with the result event; for
     * example, three records with two accepted report 2 successes and 1 failure.
     */
    private void reportInviteResult(InviteRecord[] results) {
        int successCount = 0;
        int failCount = 0;
        for (InviteRecord result : results) {
            if (result.accepted) {
                successCount++;
            } else {
                failCount++;
            }
        }
        StatReporter.recordEventWithStat(CATEGORY, isFamilyMember ? "key_family_invite_result" : "key_suggest_invite_result",
                new InvitePositionHolder(this, successCount, failCount));
    }

    @Override
    public void onCreatePreferences(Bundle bundle, String rootKey) {
        addPreferencesFromResource(R.xml.invite_share_member_preference);
    }

    /**
     * Looks up the page views and the two preference categories from the XML that
     * onCreatePreferences added.
     */
    private void initViews(View view) {
        contentView = view.findViewById(R.id.ll_content_view);
        progressBar = view.findViewById(R.id.loading_progress);
        descriptionView = view.findViewById(R.id.tv_suggest_description);
        actionButton = view.findViewById(R.id.btn_action);
        permissionCategory = (PreferenceCategory)findPreference("pref_category_preference_list");
        // businessContext stays null when parseArguments finished the activity early.
        if (businessContext != null) {
            permissionCategory.setTitle(ResourceUtils.getStringByName(businessContext, "share_sdk_business_permission_title"));
        }
        userCategory = (PreferenceCategory)findPreference("pref_category_user_list");
    }

    private void showToast(String message) {
        Toast.makeText(hostActivity, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Rebuilds the permission list from scratch in permissionIds order, titling each item with the
     * name keyed by its id in permissionNames; an id with no entry gets a null title. In multiple
     * mode the items go straight into permissionCategory; in single mode they go into a new
     * RadioButtonPreferenceCategory nested inside it, with an empty category layout.
     */
    private void populatePermissions(SparseArray<String> permissionNames) {
        permissionCategory.removeAll();
        switch (chooseMode) {
            case MODE_MULTIPLE:
                permissionPreferences = permissionCategory;
                for (int i = 0; i < permissionIds.size(); i++) {
                    int permissionId = permissionIds.get(i);
                    String permissionName = permissionNames.get(permissionId);
                    RadioButtonPreference radioButtonPreference = new RadioButtonPreference(getContext());
                    radioButtonPreference.setLayoutResource(R.layout.miuix_preference_radiobutton_two_state_background);
                    radioButtonPreference.setTitle(permissionName);
                    radioButtonPreference.setOnPreferenceClickListener(permissionListener);
                    permissionPreferences.addPreference(radioButtonPreference);
                    // Without a default list the items keep their initial checked state; with one,
                    // each item is checked exactly when its id is in the list.
                    if (defaultCheckedPermissionIds != null) {
                        radioButtonPreference.setChecked(defaultCheckedPermissionIds.contains(permissionId));
                    }
                }
                break;
            case MODE_SINGLE:
                permissionPreferences = new RadioButtonPreferenceCategory(hostActivity);
                permissionPreferences.setLayoutResource(R.layout.miuix_preference_category_layout_empty);
                permissionCategory.addPreference(permissionPreferences);
                for (int i = 0; i < permissionIds.size(); i++) {
                    int permissionId = permissionIds.get(i);
                    String permissionName = permissionNames.get(permissionId);
                    RadioButtonPreference radioButtonPreference = new RadioButtonPreference(getContext());
                    radioButtonPreference.setLayoutResource(R.layout.miuix_preference_radiobutton_two_state_background);
                    radioButtonPreference.setTitle(permissionName);
                    radioButtonPreference.setOnPreferenceClickListener(permissionListener);
                    permissionPreferences.addPreference(radioButtonPreference);
                    if (defaultCheckedPermissionIds != null) {
                        radioButtonPreference.setChecked(defaultCheckedPermissionIds.contains(permissionId));
                    }
                }
                break;
        }
    }

    /**
     * Rebuilds the user list from the load result. It finishes the page with an error toast in
     * family mode when the family info is missing, has no sharers or names the current account as
     * its sole sharer, and in suggestion mode when the suggestions are null or empty.
     */
    private void populateUsers(MemberListTask.MemberListResult result) {
        userCategory.removeAll();
        shareUsers.clear();
        if (isFamilyMember) {
            if (result.familyInfo == null) {
                finishWithMessage(getString(R.string.share_sdk_invite_family_list_error));
                return;
            }
            if (result.familyInfo.sharers == null || result.familyInfo.sharers.size() == 0 || result.familyInfo.isSoleSharer(xiaomiAccount)) {
                finishWithMessage(getString(R.string.share_sdk_invite_family_list_error));
                return;
            }
            shareUsers.addAll(result.familyInfo.sharers);
        } else {
            if (result.suggestUsers == null || result.suggestUsers.isEmpty()) {
                finishWithMessage(getString(R.string.share_sdk_invite_suggestion_list_error));
                return;
            }
            shareUsers.addAll(result.suggestUsers);
        }
        // Invited and already-sharing ids come only with family info; in suggestion mode both stay
        // null and no user is marked either way.
        List<String> invitedUserIds = isFamilyMember ? result.familyInfo.invitedUserIds : null;
        List<String> shareAcceptedUserIds = isFamilyMember ? result.familyInfo.sharingUserIds : null;

        boolean shouldDisableShare = true;

        // Invited users, users already sharing and the current account cannot be selected.
        for (UserProfile user : shareUsers) {
            ShareUserPreference shareUserPreference = new ShareUserPreference(hostActivity);
            shareUserPreference.setUserInfo(user);
            boolean isInvited = invitedUserIds != null && invitedUserIds.contains(user.userId);
            boolean isShared = shareAcceptedUserIds != null && shareAcceptedUserIds.contains(user.userId);
            shareUserPreference.setAlreadyInvited(isInvited);
            shareUserPreference.setAlreadyShared(isShared);
            // The current account is recognised by comparing each user id with the account name.
            boolean isSelf = user.userId.equals(xiaomiAccount.name);
            shareUserPreference.setEnabled(!(isInvited || isShared || isSelf));
            // Stays true only if every user is blocked. Example: A invited, B self and C free give
            // true & true & false = false, so sharing stays enabled. The list cannot be empty here
            // because the empty cases returned above.
            shouldDisableShare = shouldDisableShare & (isInvited || isShared || isSelf);
            shareUserPreference.setOnPreferenceClickListener(permissionListener);
            userCategory.addPreference(shareUserPreference);
        }
        if (shouldDisableShare) {
            markAllShared();
        }
    }

    /**
     * Restores the content and reports the counts, then opens the result screen for the first
     * accepted record with its pending value; that screen's return reaches onActivityResult. When
     * no record was accepted, the page finishes with an error toast.
     */
    private void onInvitationDone(InviteRecord[] results) {
        showContent();
        reportInviteResult(results);
        for (InviteRecord record : results) {
            if (record.accepted) {
                InviteResultActivity.start(this, businessContext.getPackageName(),
                        record.pending, REQ_CODE_INVITE_RESULT);
                return;
            }
        }
        finishWithMessage(getString(R.string.brivator_member_net_error_alert_message));
    }

    /**
     * Loads either the family group or the suggested users off the main thread, wrapping any
     * network or crypto failure into a failed Result. The fragment is held weakly so an
     * outstanding task does not keep it alive, and if it is gone the result is dropped.
     */
    private static class MemberListTask extends AsyncTask<Void, Void, Result<MemberListTask.MemberListResult>> {
        private WeakReference<InviteShareMemberFragment> fragmentRef;
        private String shareAppId;
        private ResourceId shareResource;
        private boolean isFamily;
        /**
         * Set on success and read by onDataLoaded through the fragment's userTask field; its being
         * non-null is the ready signal.
         */
        private MemberListResult result;

        public MemberListTask(InviteShareMemberFragment fragment, String shareAppId, ResourceId shareResource, boolean isFamily) {
            fragmentRef = new WeakReference<>(fragment);
            this.shareAppId = shareAppId;
            this.shareResource = shareResource;
            this.isFamily = isFamily;
        }

        /**
         * doInBackground fills familyInfo in family mode and suggestUsers otherwise, and always
         * passes null for the other field.
         */
        public static class MemberListResult {
            public final FamilyGroup familyInfo;
            public final List<UserProfile> suggestUsers;

            public MemberListResult(FamilyGroup familyGroup, List<UserProfile> userProfiles) {
                familyInfo = familyGroup;
                suggestUsers = userProfiles;
            }
        }

        @Override
        protected Result<MemberListResult> doInBackground(Void... params) {
            try {
                if (isFamily) {
                    FamilyGroup familyGroup = CommonShareApi.getInviteInfo(shareAppId, shareResource);
                    return new Result<>(new MemberListResult(familyGroup, null));
                } else {
                    List<UserProfile> userProfiles = CommonShareApi.getSuggestedUsers(shareAppId, shareResource);
                    return new Result<>(new MemberListResult(null, userProfiles));
                }
            } catch (EncryptionException | IllegalBlockSizeException | BadPaddingException | IOException | CloudException | HttpResponseException e) {
                XLogger.loge(TAG, e);
                return new Result<>(e);
            }
        }

        /**
         * On failure the page finishes with the Result's error message, so a failed load never
         * leaves a half-built list.
         */
        @Override
        protected void onPostExecute(Result<MemberListResult> result) {
            InviteShareMemberFragment fragment = fragmentRef.get();
            if (fragment != null) {
                if (result.success) {
                    this.result = result.value;
                    fragment.onDataLoaded();
                } else {
                    fragment.finishWithMessage(result.getErrorMessage(fragment.getActivity()));
                }
            }
        }
    }

    /**
     * Reuses the background permission-name query of QueryPermissionTranslationTask and adds only
     * the delivery of its result to the fragment.
     */
    private static class PermissionLoadTask extends QueryPermissionTranslationTask {
        private WeakReference<InviteShareMemberFragment> fragmentRef;
        /**
         * Names keyed by permission id; null until a successful result arrives, which onDataLoaded
         * takes as the ready signal.
         */
        private SparseArray<String> permissionNames;

        public PermissionLoadTask(InviteShareMemberFragment fragment, String shareAppId, List<Integer> permissionIds) {
            super(shareAppId, permissionIds);
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected void onPostExecute(Result<SparseArray<String>> result) {
            InviteShareMemberFragment fragment = fragmentRef.get();
            if (fragment != null) {
                if (result.success) {
                    permissionNames = result.value;
                    fragment.onDataLoaded();
                } else {
                    fragment.finishWithMessage(result.getErrorMessage(fragment.getActivity()));
                }
            }
        }
    }

    /**
     * Sends invitations for the chosen users and permissions through the family or suggestion API
     * depending on isFamily, and wraps any network or crypto failure into a failed Result.
     */
    private static class BatchInvitationTask extends AsyncTask<Void, Void, Result<InviteRecord[]>> {
        private String shareAppId;
        private List<String> userIds;
        private ResourceId shareResource;
        private List<Integer> permissionIds;
        private ChannelParamsFiller serverExtension;
        private boolean isFamily;
        private WeakReference<InviteShareMemberFragment> fragmentRef;

        public BatchInvitationTask(InviteShareMemberFragment fragment, String shareAppId, List<String> userIds,
                                   ResourceId shareResource, List<Integer> permissionIds,
                                   ChannelParamsFiller serverExtension, boolean isFamily) {
            fragmentRef = new WeakReference<>(fragment);
            this.shareAppId = shareAppId;
            this.userIds = userIds;
            this.shareResource = shareResource;
            this.permissionIds = permissionIds;
            this.serverExtension = serverExtension;
            this.isFamily = isFamily;
        }

        @Override
        protected Result<InviteRecord[]> doInBackground(Void... params) {
            try {
                if (isFamily) {
                    InviteRecord[] results = CommonShareApi.inviteByFamily(shareAppId, userIds, shareResource, permissionIds, serverExtension);
                    return new Result<>(results);
                } else {
                    InviteRecord[] results = CommonShareApi.inviteBySuggestion(shareAppId, userIds, shareResource, permissionIds, serverExtension);
                    return new Result<>(results);
                }
            } catch (EncryptionException | IllegalBlockSizeException | BadPaddingException | IOException | CloudException | HttpResponseException e) {
                XLogger.loge("BatchInvitationTask", e);
                return new Result<>(e);
            }
        }

        /**
         * The raw Result type needs value to be cast to InviteRecord[]. On failure the page stays
         * open with its content restored and an error toast, so the user can send again.
         */
        @Override
        protected void onPostExecute(Result result) {
            InviteShareMemberFragment fragment = fragmentRef.get();
            if (fragment != null) {
                if (result.success) {
                    fragment.onInvitationDone((InviteRecord[]) result.value);
                } else {
                    fragment.showContent();
                    fragment.showToast(result.getErrorMessage(fragment.getActivity()));
                }
            }
        }
    }

    @Override
    protected String getStatPageName() {
        return TAG;
    }
}
