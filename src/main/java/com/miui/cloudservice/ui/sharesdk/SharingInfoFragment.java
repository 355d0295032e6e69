/*
 * A screen for an existing share with another user, where the user can change permissions or stop
 * sharing. Each resume shows a loading state and starts three background tasks: permission names,
 * sharing info and the other user's basic info. Each task stores its result on itself and calls
 * updateViews, which binds only when all three results are present. The load tasks are cancelled
 * on pause, while the update and stop tasks are cancelled only on destroy. Each task holds the
 * fragment through a WeakReference, so a result that arrives after the fragment has been collected
 * is dropped. Whether userId or the account name counts as sharer or peer depends on isCreator.
 */
package com.miui.cloudservice.ui.sharesdk;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;

import app.mode.SelectionMode;
import app.resource.ChannelParamsFiller;
import app.resource.ResourceId;
import com.miui.cloudservice.R;
import com.miui.cloudservice.network.error.HttpResponseException;
import com.miui.cloudservice.sharing.model.Choice;
import com.miui.cloudservice.sharing.model.ChoiceConfig;
import com.miui.cloudservice.sharing.model.Result;
import com.miui.cloudservice.sharing.model.UserInfo;
import com.miui.cloudservice.stat.StatReporter;
import com.miui.cloudservice.task.QueryPermissionTranslationTask;
import com.miui.cloudservice.task.QuerySharingInfoTask;
import com.miui.cloudservice.task.QueryUserBasicInfoTask;
import com.miui.cloudservice.task.StopShareTask;
import com.miui.cloudservice.task.UpdateSharingInfoTask;
import com.miui.cloudservice.util.TaskExecutors;

import java.lang.ref.WeakReference;
import java.util.List;

import miui.cloud.common.Logger;
import miuix.appcompat.app.AlertDialog;

public class SharingInfoFragment extends BaseUserInfoFragment {
    /**
     * Passed to setActionButtons in updateViews as the handler for the single action button.
     */
    private View.OnClickListener stopShareClickListener = new StopShareClickListener(this);
    private String userId;
    /**
     * Read from the intent with a default of false. It swaps which of userId and account.name is
     * sent as sharer and peer, and picks the button text.
     */
    private boolean isCreator;
    /**
     * Supplies the stopReason and updateReason sent with the stop and update requests.
     * readArguments finishes the activity when it is missing.
     */
    private ChannelParamsFiller serverExtension;
    private SharingInfoTask sharingInfoTask;
    private UserInfoTask userInfoTask;
    private PermissionNameTask permissionNameTask;
    private PermissionConfigTask permissionConfigTask;
    private StopSharingTask stopSharingTask;
    AlertDialog dialog;

    private static class SharingInfoTask extends QuerySharingInfoTask {
        /**
         * Stays null until a successful result arrives; updateViews uses this null check to know
         * the data is not yet ready.
         */
        private ChoiceConfig sharingInfo;
        private WeakReference<SharingInfoFragment> fragmentRef;

        public SharingInfoTask(SharingInfoFragment fragment, String appId, ResourceId resourceId, String sharer, String peer, SelectionMode chooseMode) {
            super(appId, resourceId, sharer, peer, chooseMode);
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected void onPostExecute(Result<ChoiceConfig> result) {
            SharingInfoFragment fragment = fragmentRef.get();
            if (fragment != null) {
                if (result.success) {
                    sharingInfo = result.value;
                    fragment.updateViews();
                } else {
                    // handleSharingError has already shown its toast and finished, so returning
                    // here avoids a second toast and finish.
                    if (fragment.handleSharingError(result.error)) {
                        return;
                    }

                    fragment.showToastAndFinish(result.getErrorMessage(fragment.getActivity()));
                }
            }
        }
    }

    private static class UserInfoTask extends QueryUserBasicInfoTask {
        private UserInfo userInfo;
        private WeakReference<SharingInfoFragment> fragmentRef;

        public UserInfoTask(SharingInfoFragment fragment, String appId, String userId) {
            super(appId, userId);
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected void onPostExecute(Result<UserInfo> result) {
            // This is the only task that also calls the superclass onPostExecute before handling
            // the result.
            super.onPostExecute(result);
            SharingInfoFragment fragment = fragmentRef.get();
            if (fragment != null) {
                if (result.success) {
                    userInfo = result.value;
                    fragment.updateViews();
                } else {
                    fragment.showToastAndFinish(result.getErrorMessage(fragment.getActivity()));
                }
            }
        }
    }

    public static class PermissionNameTask extends QueryPermissionTranslationTask {
        private SparseArray<String> permissionNames;
        private WeakReference<SharingInfoFragment> fragmentRef;

        public PermissionNameTask(SharingInfoFragment fragment, String appId, List<Integer> permissionIds) {
            super(appId, permissionIds);
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected void onPostExecute(Result<SparseArray<String>> result) {
            SharingInfoFragment fragment = fragmentRef.get();
            if (fragment != null) {
                if (result.success) {
                    permissionNames = result.value;
                    fragment.updateViews();
                } else {
                    fragment.showToastAndFinish(result.getErrorMessage(fragment.getActivity()));
                }
            }
        }
    }

    private static class StopSharingTask extends StopShareTask {
        private WeakReference<SharingInfoFragment> fragmentRef;

        public StopSharingTask(SharingInfoFragment fragment, String appId, ResourceId resourceId, String sharer, String peer, String reason) {
            super(appId, resourceId, sharer, peer, reason);
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected void onPostExecute(Result result) {
            SharingInfoFragment fragment = fragmentRef.get();
            if (fragment != null) {
                if (result.success) {
                    fragment.onStopSharingSuccess();
                } else {
                    if (fragment.handleSharingError(result.error)) {
                        return;
                    }

                    // A failed stop does not end the screen; it restores the content hidden by
                    // showLoading in stopSharing and reports the error with a toast.
                    fragment.showContent();
                    fragment.showToast(result.getErrorMessage(fragment.getActivity()));
                }
            }
        }
    }

    private static class PermissionConfigTask extends UpdateSharingInfoTask {
        private SparseArray<Choice> permissions;
        private WeakReference<SharingInfoFragment> fragmentRef;

        public PermissionConfigTask(SharingInfoFragment fragment, String appId, ResourceId resourceId, List<Integer> permissions, String sharer, String peer, String reason) {
            super(appId, resourceId, permissions, sharer, peer, reason);
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected void onPostExecute(Result<SparseArray<Choice>> result) {
            SharingInfoFragment fragment = fragmentRef.get();
            if (fragment != null) {
                if (result.success) {
                    // The result is stored before the callback runs, because
                    // onPermissionConfigSuccess reads it back through the permissionConfigTask
                    // field.
                    this.permissions = result.value;
                    fragment.onPermissionConfigSuccess();
                } else {
                    if (fragment.handleSharingError(result.error)) {
                        return;
                    }

                    fragment.showContent();
                    fragment.showToast(result.getErrorMessage(fragment.getActivity()));
                }
            }
        }
    }

    private void loadSharingInfo() {
        // onResume creates a new task each time it runs; onPause cancels the previous one and
        // clears the field.
        sharingInfoTask = new SharingInfoTask(this, shareAppId, shareResource, getSharerName(), getPeerName(), chooseMode);
        sharingInfoTask.executeOnExecutor(TaskExecutors.primaryPool);
    }

    private void loadPermissionNames() {
        permissionNameTask = new PermissionNameTask(this, shareAppId, permissionIds);
        permissionNameTask.executeOnExecutor(TaskExecutors.primaryPool);
    }

    private void loadUserInfo() {
        userInfoTask = new UserInfoTask(this, shareAppId, userId);
        userInfoTask.executeOnExecutor(TaskExecutors.primaryPool);
    }

    final void stopSharing() {
        // Records the stat event, shows loading and cancels any earlier stop request, so that only
        // the newest request delivers onPostExecute.
        StatReporter.recordEvent("category_share_sdk", "key_stop_sharing");
        showLoading();
        cancelStopSharingTask();
        stopSharingTask = new StopSharingTask(this, shareAppId, shareResource, getSharerName(), getPeerName(),
                serverExtension.stopReason);
        stopSharingTask.executeOnExecutor(TaskExecutors.primaryPool);
    }

    // Binds the views only once permission names, user info and sharing info have all been loaded.
    private void updateViews() {
        // Any missing result aborts the bind. For example, if the permission names and user info
        // arrive first, those two calls return here and the third arrival performs the bind.
        if (permissionNameTask.permissionNames == null || userInfoTask.userInfo == null || sharingInfoTask.sharingInfo == null) {
            return;
        }

        // Binds the other user's info together with the family data from the sharing info; no
        // third value is passed.
        bindUserInfo(userInfoTask.userInfo, sharingInfoTask.sharingInfo.family, null);
        bindPermissions(permissionNameTask.permissionNames, true, sharingInfoTask.sharingInfo.choices);

        // A creator gets the "quit share" label and anyone else the "stop share" label. The second
        // button gets empty text and no listener.
        setActionButtons(isCreator ? getString(R.string.share_sdk_btn_quit_share_text) :
                getString(R.string.share_sdk_btn_stop_share_text),
                stopShareClickListener, "", null);
        showContent();
    }

    private void cancelSharingInfoTask() {
        if (sharingInfoTask != null) {
            // cancel(false) does not interrupt work already running, but a cancelled AsyncTask
            // calls onCancelled instead of onPostExecute. Clearing the field makes a later cancel
            // a no-op.
            sharingInfoTask.cancel(false);
            sharingInfoTask = null;
        }
    }

    private void cancelUserInfoTask() {
        if (userInfoTask != null) {
            userInfoTask.cancel(false);
            userInfoTask = null;
        }
    }

    private void cancelStopSharingTask() {
        if (stopSharingTask != null) {
            stopSharingTask.cancel(false);
            stopSharingTask = null;
        }
    }

    private void cancelPermissionNameTask() {
        if (permissionNameTask != null) {
            permissionNameTask.cancel(false);
            permissionNameTask = null;
        }
    }

    private void cancelPermissionConfigTask() {
        if (permissionConfigTask != null) {
            permissionConfigTask.cancel(false);
            permissionConfigTask = null;
        }
    }

    private void onStopSharingSuccess() {
        showContent();
        showToastAndFinish(getString(R.string.share_sdk_operation_success));
    }

    private void onPermissionConfigSuccess() {
        // Permissions are rebound only if the names are still loaded, since pausing cancels and
        // clears the name task. The success toast is shown either way.
        if (permissionNameTask != null && permissionNameTask.permissionNames != null) {
            bindPermissions(permissionNameTask.permissionNames, true, permissionConfigTask.permissions);
            showContent();
        }
        showToast(getString(R.string.share_sdk_operation_success));
    }

    private void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private String getSharerName() {
        // For example, with isCreator true, userId is sent as sharer and account.name as peer;
        // getPeerName returns the reverse.
        return isCreator ? userId : account.name;
    }

    private String getPeerName() {
        return isCreator ? account.name : userId;
    }

    private void readArguments() {
        userId = getActivity().getIntent().getStringExtra("share_user_id");
        if (TextUtils.isEmpty(userId)) {
            Logger.error("SharingInfoFragment", "UserId is needed !");
            // Calling finish does not return from the method, so the remaining extras are still
            // read.
            hostActivity.finish();
        }

        isCreator = getActivity().getIntent().getBooleanExtra("share_user_is_creator", false);

        serverExtension = hostActivity.getIntent().getParcelableExtra("share_server_extension");
        if (serverExtension == null) {
            Logger.error("SharingInfoFragment", "Null invitation server extension");
            hostActivity.finish();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The arguments are read here so that userId, isCreator and serverExtension are set before
        // onResume starts the tasks that use them.
        readArguments();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The update and stop tasks keep running across pause and are cancelled only here, along
        // with the dialog.
        cancelPermissionConfigTask();
        cancelStopSharingTask();
        dismissDialog();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The load tasks are cancelled here because onResume restarts all three, so the data is
        // reloaded each time the screen comes back.
        cancelPermissionNameTask();
        cancelSharingInfoTask();
        cancelUserInfoTask();
    }

    @Override
    public void onResume() {
        super.onResume();
        showLoading();
        loadPermissionNames();
        loadSharingInfo();
        loadUserInfo();
    }

    @Override
    protected void onHeaderClick() {
        // Sends the permission ids currently selected on screen as the new sharing configuration.
        updatePermissionConfig(collectSelectedPermissionIds());
    }

    private void updatePermissionConfig(List<Integer> permissions) {
        StatReporter.recordEvent("category_share_sdk", "key_update_sharing_config");
        showLoading();
        // Cancels any earlier update so that only the newest request delivers its result.
        cancelPermissionConfigTask();
        permissionConfigTask = new PermissionConfigTask(this, shareAppId, shareResource, permissions,
                getSharerName(), getPeerName(), serverExtension.updateReason);
        permissionConfigTask.executeOnExecutor(TaskExecutors.primaryPool);
    }

    private boolean handleSharingError(Exception e) {
        // Only response code 100204 is handled: it shows the invalid-sharing message, finishes,
        // and returns true so that callers skip their own error handling.
        if (e instanceof HttpResponseException &&
                ((HttpResponseException) e).getResponseCode() == 100204) {
            showToastAndFinish(getString(R.string.share_sdk_error_current_sharing_invalid));
            return true;
        }

        return false;
    }

    @Override
    protected String getStatPageName() {
        // The page name used when reporting statistics.
        return "SharingInfoFragment";
    }
}
