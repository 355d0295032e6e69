/*
 * Hands the account's credential and the typed password to updateCredential, but only once
 * doRequest has found the credential enabled and active. Success calls onTaskFinished, resets the
 * push show time and finishes the activity with RESULT_OK. A failure is logged, then
 * onTaskFinished runs and handleLoadError receives the exception.
 */
package com.miui.cloudservice.velvator.activate;

import android.app.Activity;

import com.miui.cloudservice.velvator.base.ErrorCode;
import com.miui.cloudservice.velvator.base.VelvaTorFactory;
import com.miui.cloudservice.velvator.base.VelvaTorTask;
import com.miui.cloudservice.security.VelvaTorSupport;

import app.hsm.config.StatusProvider;
import miui.cloud.common.XLogger;

class RestoreMasterKeyTask extends VelvaTorTask<Void> {
    final BrivaTorVelvaTorInstallActivity activity;
    private VelvaTorFactory.VelvaTor keySession;
    final String password;

    RestoreMasterKeyTask(BrivaTorVelvaTorInstallActivity activity, String password) {
        this.activity = activity;
        this.password = password;
        // The account is read from the activity when the task is built, so later changes to it do
        // not reach this session.
        this.keySession = VelvaTorFactory.create(activity.getApplicationContext(), activity.account);
    }

    @Override // com.miui.cloudservice.velvator.base.VelvaTorTask
    protected Void doRequest() throws Exception {
        StatusProvider credential = this.keySession.getCredential();
        // A disabled credential is reported as ERROR_MASTERKEY_CHANGED, and that takes precedence
        // over the inactive-device code because it is tested first.
        if (!credential.isEnabled()) {
            throw new VelvaTorTask.VelvaTorException(ErrorCode.ERROR_MASTERKEY_CHANGED);
        }
        if (!credential.isActive()) {
            throw new VelvaTorTask.VelvaTorException(ErrorCode.ERROR_DEVICE_UNSUPPORTED);
        }
        this.keySession.updateCredential(credential, this.password);
        return null;
    }

    @Override // com.miui.cloudservice.velvator.base.VelvaTorTask
    protected void onSuccess(Void result) {
        this.activity.onTaskFinished();
        VelvaTorSupport.resetPush1LastShowTime(this.activity);
        this.activity.setResult(Activity.RESULT_OK);
        this.activity.finish();
    }

    @Override // com.miui.cloudservice.velvator.base.VelvaTorTask
    protected void onError(VelvaTorTask.VelvaTorException exc) {
        XLogger.loge("restore MasterKey failed. ", exc);
        this.activity.onTaskFinished();
        BrivaTorVelvaTorInstallActivity.handleLoadError(this.activity, exc);
    }
}
