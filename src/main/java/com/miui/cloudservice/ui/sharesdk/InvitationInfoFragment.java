/*
 * Shows a pending share invitation and lets the user cancel or resend it. Each time the page
 * resumes, it starts two queries in parallel: one for the invitation details and one for the
 * permission texts. Each task keeps its result on itself and calls bindInvitationInfo, which draws
 * the page once both are present. Cancel and resend run their own tasks; their results either
 * finish the page with a toast or restore the content with an error message. Every task holds the
 * fragment only through a weak reference. The read queries are cancelled on pause, while cancel
 * and resend are cancelled only on destroy.
 */
package com.miui.cloudservice.ui.sharesdk;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;

import app.mode.SelectionMode;

import com.miui.cloudservice.R;
import com.miui.cloudservice.network.error.HttpResponseException;
import com.miui.cloudservice.sharing.model.Choice;
import com.miui.cloudservice.sharing.model.InvitationInfo;
import com.miui.cloudservice.sharing.model.Result;
import com.miui.cloudservice.sharing.model.UserInfo;
import com.miui.cloudservice.stat.StatReporter;
import com.miui.cloudservice.stub.StubHelper;
import com.miui.cloudservice.task.CancelInvitationTask;
import com.miui.cloudservice.task.QueryInvitationInfoTask;
import com.miui.cloudservice.task.QueryPermissionTranslationTask;
import com.miui.cloudservice.task.ResendInvitationTask;
import com.miui.cloudservice.util.TaskExecutors;

import java.lang.ref.WeakReference;
import java.util.List;

import miui.cloud.common.XLogger;

public class InvitationInfoFragment extends BaseUserInfoFragment {
    /**
     * Package-private because bindInvitationInfo reads the result stored on this task; it is
     * replaced on each resume and nulled on pause.
     */
    InvitationInfoTask invitationInfoTask;
    private InviteesTask inviteesTask;
    private CancelInviteTask cancelInviteTask;
    private ResendInviteTask resendInviteTask;
    /**
     * Read from the "share_invitation_id" extra and passed to the info, cancel and resend tasks
     * alike.
     */
    private String invitationId;
    miuix.appcompat.app.AlertDialog dialog;
    StubHelper wechatShareHelper;
    /**
     * bindInvitationInfo attaches wechatInviteClickListener to the second button for public
     * invitations and this one otherwise; undoInviteClickListener always goes on the first button.
     */
    private View.OnClickListener notInvitedClickListener = new ForwardingClickListener(this);
    private View.OnClickListener undoInviteClickListener = new UndoInvitationClickListener(this);
    private View.OnClickListener wechatInviteClickListener = new WechatInviteClickListener(this);

    /**
     * Finishing the host does not return early, so the share helper is still created when the id
     * is empty.
     */
    private void parseIntent() {
        invitationId = hostActivity.getIntent().getStringExtra("share_invitation_id");
        if (TextUtils.isEmpty(invitationId)) {
            XLogger.loge("InvitationInfoFragment", "InvitationId is needed!");
            hostActivity.finish();
        }
        wechatShareHelper = new StubHelper(hostActivity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parseIntent();
    }

    /**
     * Cancel and resend are stopped only here, not in onPause, so an operation started before the
     * page was left can still report its result on return.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelResendTask();
        cancelCancelInviteTask();
        dismissDialog();
    }

    @Override
    protected String getStatPageName() {
        return "InvitationInfoFragment";
    }

    /**
     * Pairs with onResume, which starts both queries again, so every return to the page refetches
     * fresh data.
     */
    @Override
    public void onPause() {
        super.onPause();
        cancelInvitationInfoTask();
        cancelInviteesTask();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The loading state stays until bindInvitationInfo or an error path replaces it.
        showLoading();
        loadInvitationInfo();
        loadInvitees();
    }

    final void cancelInvitation() {
        StatReporter.recordEvent("category_share_sdk", "key_cancel_invitation");
        showLoading();
        // Any earlier cancel task is cancelled and replaced, so only the latest request reaches
        // onPostExecute.
        cancelCancelInviteTask();
        cancelInviteTask = new CancelInviteTask(this, shareAppId, invitationId);
        cancelInviteTask.executeOnExecutor(TaskExecutors.primaryPool);
    }

    final void resendInvitation() {
        StatReporter.recordEvent("category_share_sdk", "key_resend_invitation");
        showLoading();
        // Same replace-then-start pattern as cancelInvitation; the selection mode goes along with
        // the resend request.
        cancelResendTask();
        resendInviteTask = new ResendInviteTask(this, shareAppId,
                invitationId, chooseMode);
        resendInviteTask.executeOnExecutor(TaskExecutors.primaryPool);
    }

    private void loadInvitationInfo() {
        // Dropping the previous task keeps a stale query from binding after a newer one starts.
        cancelInvitationInfoTask();
        invitationInfoTask = new InvitationInfoTask(this, shareAppId, invitationId,
                chooseMode);
        invitationInfoTask.executeOnExecutor(TaskExecutors.primaryPool);
    }

    private void loadInvitees() {
        cancelInviteesTask();
        inviteesTask = new InviteesTask(this, shareAppId, permissionIds);
        inviteesTask.executeOnExecutor(TaskExecutors.primaryPool);
    }

    private void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private void cancelInvitationInfoTask() {
        if (invitationInfoTask != null) {
            invitationInfoTask.cancel(false);
            invitationInfoTask = null;
        }
    }

    private void cancelInviteesTask() {
        if (inviteesTask != null) {
            inviteesTask.cancel(false);
            inviteesTask = null;
        }
    }

    private void cancelCancelInviteTask() {
        if (cancelInviteTask != null) {
            cancelInviteTask.cancel(false);
            cancelInviteTask = null;
        }
    }

    private void cancelResendTask() {
        if (resendInviteTask != null) {
            resendInviteTask.cancel(false);
            resendInviteTask = null;
        }
    }

    // Binds the page only once both the invitation info and the permission texts have arrived
    private void bindInvitationInfo() {
        // Whichever query finishes first returns here; the second one's call passes both checks
        // and draws the page.
        if (inviteesTask.invitees == null || invitationInfoTask.invitationInfo == null) {
            return;
        }
        InvitationInfo info = invitationInfoTask.invitationInfo;
        // A public invitation has no single invitee, so bindUserInfo receives null for it.
        UserInfo inviteeInfo = info.isPublic ? null
                : info.directInvitation.invitee;
        SparseArray<Choice> choices = info.choices;
        String inviteState;
        // For a public invitation with settledCount 3, the plural form for 3 is chosen and
        // formatted with 3. A public invitation with 0 settled, or any direct invitation, shows
        // the not-accepted text.
        if (info.isPublic && info.publicInvitation.settledCount > 0) {
            inviteState = getResources().getQuantityString(
                    R.plurals.share_sdk_invitation_some_people_accepted,
                    info.publicInvitation.settledCount, info.publicInvitation.settledCount);
        } else {
            inviteState = getString(R.string.share_sdk_invitation_not_accepted_now);
        }
        bindUserInfo(inviteeInfo, info.isFamily, inviteState);
        bindPermissions(inviteesTask.invitees, false, choices);
        setActionButtons(getString(R.string.share_sdk_btn_undo_invitation_text),
                undoInviteClickListener,
                getString(R.string.share_sdk_btn_resend_share_text),
                info.isPublic ? wechatInviteClickListener : notInvitedClickListener);
        showContent();
    }

    @Override
    protected void onHeaderClick() {
    }

    private void showOperationSuccess() {
        showContent();
        showToastAndFinish(getString(R.string.share_sdk_operation_success));
    }

    /**
     * Returns true when it has handled the error itself, so callers skip their generic message.
     * Response code 100201 closes the page with the invalid-invitation toast.
     */
    private boolean handleInvalidInvitation(Exception exception) {
        if (exception instanceof HttpResponseException &&
                ((HttpResponseException) exception).getResponseCode() == 100201) {
            showToastAndFinish(
                    getString(R.string.share_sdk_error_current_invitation_invalid));
            return true;
        }
        return false;
    }

    /**
     * Response code 10032 closes the page with the resend-limit toast; any other error returns
     * false.
     */
    private boolean handleResendLimit(Exception exception) {
        if (exception instanceof HttpResponseException &&
                ((HttpResponseException) exception).getResponseCode() == 10032) {
            showToastAndFinish(getString(R.string.share_sdk_resend_invitation_times_exceed));
            return true;
        }
        return false;
    }

    /**
     * Keeps the fetched invitation on the task so bindInvitationInfo can join it with the
     * permission texts. Any failure finishes the page with the server's error message.
     */
    static class InvitationInfoTask extends QueryInvitationInfoTask {
        InvitationInfo invitationInfo;
        private WeakReference<InvitationInfoFragment> fragmentRef;

        public InvitationInfoTask(InvitationInfoFragment fragment, String appId, String inviteId,
                                  SelectionMode chooseMode) {
            super(appId, inviteId, chooseMode);
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected void onPostExecute(Result<InvitationInfo> result) {
            InvitationInfoFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            if (result.success) {
                invitationInfo = result.value;
                fragment.bindInvitationInfo();
            } else {
                fragment.showToastAndFinish(result.getErrorMessage(fragment.getActivity()));
            }
        }
    }

    /**
     * Fetches text for the fragment's permissionIds. The int-keyed result goes to bindPermissions
     * together with the invitation's choices, and any failure finishes the page.
     */
    public static class InviteesTask extends QueryPermissionTranslationTask {
        private SparseArray<String> invitees;
        private WeakReference<InvitationInfoFragment> fragmentRef;

        public InviteesTask(InvitationInfoFragment fragment, String appId, List<Integer> permissionIds) {
            super(appId, permissionIds);
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected void onPostExecute(Result<SparseArray<String>> result) {
            InvitationInfoFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            if (result.success) {
                invitees = result.value;
                fragment.bindInvitationInfo();
            } else {
                fragment.showToastAndFinish(result.getErrorMessage(fragment.getActivity()));
            }
        }
    }

    /**
     * On success the page closes with a success toast. A failure other than an invalid invitation
     * restores the content and shows a toast, leaving the page open so the user can retry.
     */
    private static class CancelInviteTask extends CancelInvitationTask {
        private WeakReference<InvitationInfoFragment> fragmentRef;

        public CancelInviteTask(InvitationInfoFragment fragment, String appId, String inviteId) {
            super(appId, inviteId);
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected void onPostExecute(Result result) {
            InvitationInfoFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            if (result.success) {
                fragment.showOperationSuccess();
            } else {
                if (!fragment.handleInvalidInvitation(result.error)) {
                    fragment.showContent();
                    fragment.showToast(result.getErrorMessage(fragment.getActivity()));
                }
            }
        }
    }

    /**
     * Failures are checked in order: invalid invitation first, then the resend limit; both close
     * the page. Anything else restores the content with an error toast.
     */
    private static class ResendInviteTask extends ResendInvitationTask {
        private WeakReference<InvitationInfoFragment> fragmentRef;

        public ResendInviteTask(InvitationInfoFragment fragment, String appId, String inviteId,
                                SelectionMode chooseMode) {
            super(appId, inviteId, chooseMode);
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected void onPostExecute(Result result) {
            InvitationInfoFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            if (result.success) {
                fragment.showOperationSuccess();
            } else {
                if (!fragment.handleInvalidInvitation(result.error)) {
                    if (!fragment.handleResendLimit(result.error)) {
                        fragment.showContent();
                        fragment.showToast(result.getErrorMessage(fragment.getActivity()));
                    }
                }
            }
        }
    }
}
