/*
 * Shows a user found by search, along with the permissions that can be granted, and sends the
 * invite. onCreate reads the intent extras. Each onResume shows loading and starts a task that
 * fetches permission names, and onPause cancels it. On success the user and the permission choices
 * are bound, and the send button gets a listener only while some permission is selected. Sending
 * starts an invite task that either opens InviteResultActivity with request code 1, which
 * onActivityResult answers by finishing with RESULT_OK, or shows an error. Both tasks hold the
 * fragment weakly and drop their results once it is gone.
 */
package com.miui.cloudservice.ui.sharesdk;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;

import com.miui.cloudservice.R;
import com.miui.cloudservice.sharing.model.Choice;
import com.miui.cloudservice.sharing.model.InviteResult;
import com.miui.cloudservice.sharing.model.Result;
import com.miui.cloudservice.sharing.model.UserInfo;
import com.miui.cloudservice.stat.StatReporter;
import com.miui.cloudservice.task.InviteBySearchTask;
import com.miui.cloudservice.task.QueryPermissionTranslationTask;
import com.miui.cloudservice.util.TaskExecutors;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import miui.cloud.common.XLogger;
import app.mode.SelectionMode;
import app.resource.ChannelParamsFiller;
import app.resource.ResourceId;

public class SearchUserInfoFragment extends BaseUserInfoFragment {

    private boolean isFamilyMember;

    /**
     * Ids to pre-check. Read only when shareSdkVersion is 20 or more; otherwise it stays null and
     * no choices are built.
     */
    private ArrayList<Integer> defaultCheckedPermissionIds;

    private ChannelParamsFiller serverExtension;

    private String idValue;

    private UserInfo userInfo;

    private UserInfoLoadTask loadTask;

    private InviteUserTask inviteTask;

    /**
     * Refreshed from collectSelectedPermissionIds after loading and after each header click. When
     * it is empty, the send button gets no listener.
     */
    List<Integer> selectedPermissionIds = new ArrayList<>();

    /**
     * Built once at field initialisation and reused by every updateSendButton call.
     */
    private View.OnClickListener sendClickListener = new ClickForwarder(this);

    private void cancelLoadTask() {
        if (loadTask != null) {
            // Nulling the field after cancel(false) drops the reference, so a later cancel call
            // does nothing.
            loadTask.cancel(false);
            loadTask = null;
        }
    }

    private void cancelInviteTask() {
        if (inviteTask != null) {
            inviteTask.cancel(false);
            inviteTask = null;
        }
    }

    private void readIntentExtras() {
        // A missing extra logs and calls finish, but the method does not return, so the later
        // extras are still read and may log too.
        idValue = hostActivity.getIntent().getStringExtra("share_id_value");
        if (idValue == null) {
            XLogger.loge("SearchUserInfoFragment", "Null idValue");
            hostActivity.finish();
        }
        userInfo = hostActivity.getIntent().getParcelableExtra("share_user_info");
        if (userInfo == null) {
            XLogger.loge("SearchUserInfoFragment", "Null user info");
            hostActivity.finish();
        }
        serverExtension = hostActivity.getIntent().getParcelableExtra("share_server_extension");
        if (serverExtension == null) {
            XLogger.loge("SearchUserInfoFragment", "Null InviteServerExtension");
            hostActivity.finish();
        }
        isFamilyMember = hostActivity.getIntent().getBooleanExtra("share_is_family_member", false);
        if (shareSdkVersion >= 20) {
            defaultCheckedPermissionIds = hostActivity.getIntent().getIntegerArrayListExtra("share_permission_default_checked_permission_id_list");
            // True only in single-choice mode with more than one default id. For example,
            // MODE_SINGLE with [3, 5] finishes the activity, while [3], null or any other mode
            // passes.
            if (!(chooseMode != SelectionMode.MODE_SINGLE || defaultCheckedPermissionIds == null || defaultCheckedPermissionIds.size() <= 1)) {
                XLogger.loge("SearchUserInfoFragment", "Mismatch defaultCheckedPermissionIds size for single choose mode: " + defaultCheckedPermissionIds.size());
                hostActivity.finish();
            }
        }
    }

    private void updateSendButton() {
        // With nothing selected the send listener is null. The second button always gets empty
        // text and no listener.
        setActionButtons(getString(R.string.share_sdk_btn_send_share_text), selectedPermissionIds.isEmpty() ? null : sendClickListener, "", null);
    }

    private static class InviteUserTask extends InviteBySearchTask {
        private WeakReference<SearchUserInfoFragment> fragmentRef;

        public InviteUserTask(SearchUserInfoFragment fragment, String appId, String keyword, ResourceId resourceId, List<Integer> permissions, ChannelParamsFiller channelParamsFiller) {
            super(appId, keyword, resourceId, permissions, channelParamsFiller);
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected void onPostExecute(Result<InviteResult> result) {
            // The reference is empty once the fragment is gone, and the result is then dropped
            // with no UI call.
            SearchUserInfoFragment inviteUserInfoFragment = fragmentRef.get();
            if (inviteUserInfoFragment != null) {
                if (result.success) {
                    inviteUserInfoFragment.onInviteResult(result.value);
                    return;
                }
                // On failure the content replaces the loading view and the error text is toasted;
                // unlike a load failure, the screen stays open.
                inviteUserInfoFragment.showContent();
                inviteUserInfoFragment.showToast(result.getErrorMessage(inviteUserInfoFragment.getActivity()));
            }
        }
    }

    private static class UserInfoLoadTask extends QueryPermissionTranslationTask {
        /**
         * Filled on success and read by onUserInfoLoaded through the fragment's loadTask field, so
         * that field must still point at this task.
         */
        private SparseArray<String> permissionNames;
        private WeakReference<SearchUserInfoFragment> fragmentRef;

        public UserInfoLoadTask(SearchUserInfoFragment fragment, String appId, List<Integer> permissions) {
            super(appId, permissions);
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected void onPostExecute(Result<SparseArray<String>> result) {
            SearchUserInfoFragment inviteUserInfoFragment = fragmentRef.get();
            if (inviteUserInfoFragment != null) {
                if (result.success) {
                    permissionNames = result.value;
                    inviteUserInfoFragment.onUserInfoLoaded();
                    return;
                }
                // A load failure shows the message and closes the screen.
                inviteUserInfoFragment.showToastAndFinish(result.getErrorMessage(inviteUserInfoFragment.getActivity()));
            }
        }
    }

    @Override
    protected String getStatPageName() {
        return "SearchUserInfoFragment";
    }

    private void startLoadTask() {
        // Any earlier load is cancelled first, so only one task is current for this fragment.
        cancelLoadTask();
        loadTask = new UserInfoLoadTask(this, shareAppId, permissionIds);
        loadTask.executeOnExecutor(TaskExecutors.primaryPool, new Void[0]);
    }

    private void onUserInfoLoaded() {
        // When the names are null, nothing is bound and the loading view stays up.
        if (loadTask.permissionNames != null) {
            bindUserInfo(userInfo, isFamilyMember, null);
            SparseArray<Choice> choices = new SparseArray<>();
            if (defaultCheckedPermissionIds != null) {
                // Example: permissionIds [1, 2, 3] with defaults [2] gives choices 1 unchecked, 2
                // checked and 3 unchecked, each with the second flag true. With no defaults the
                // map stays empty.
                for (Integer permissionIdValue : permissionIds) {
                    boolean checked = defaultCheckedPermissionIds.contains(permissionIdValue);
                    choices.put(permissionIdValue, new Choice(permissionIdValue, true, checked));
                }
            }
            bindPermissions(loadTask.permissionNames, true, choices);
            // Read back after binding, so the send button reflects the pre-checked defaults.
            selectedPermissionIds = collectSelectedPermissionIds();
            updateSendButton();
            showContent();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1 is the request code passed to InviteResultActivity.start, and -1 is
        // Activity.RESULT_OK.
        if (requestCode == 1) {
            hostActivity.setResult(-1);
            hostActivity.finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readIntentExtras();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The invite task is cancelled only here, so it survives pause and resume, while the load
        // task is cancelled in onPause.
        cancelInviteTask();
    }

    @Override
    public void onPause() {
        super.onPause();
        cancelLoadTask();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning from another screen reloads the permission names and
        // rebinds the choices.
        showLoading();
        startLoadTask();
    }

    @Override
    protected void onHeaderClick() {
        // Recomputes the selection after a header click and updates the send button to match.
        selectedPermissionIds = collectSelectedPermissionIds();
        updateSendButton();
    }

    /**
     * Package-visible entry point for sending. It records the stat event, shows loading and
     * replaces any running invite task.
     */
    void startInviteTask(List<Integer> permissionIds) {
        StatReporter.recordEvent("category_share_sdk", "key_start_search_user_invitation");
        showLoading();
        cancelInviteTask();
        inviteTask = new InviteUserTask(this, shareAppId, idValue, shareResource, permissionIds, serverExtension);
        inviteTask.executeOnExecutor(TaskExecutors.primaryPool, new Void[0]);
    }

    private void onInviteResult(InviteResult result) {
        showContent();
        if (result.succeeded) {
            StatReporter.recordEvent("category_share_sdk", "key_search_user_invite_success");
            // Passes request code 1, the value that onActivityResult checks.
            InviteResultActivity.start(this, businessContext.getPackageName(), result.shared, 1);
            return;
        }
        StatReporter.recordEvent("category_share_sdk", "key_search_user_invite_fail");
        // A result that did not succeed is reported as the user already being invited, and the
        // screen closes.
        showToastAndFinish(getString(R.string.share_sdk_error_user_already_invited));
    }
}
