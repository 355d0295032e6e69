/*
 * Passes the account's credential and the typed password to saveCredential, after doRequest
 * confirms the credential is enabled and active. On success the activity gets onTaskFinished, the
 * push show time is reset, and the activity finishes with RESULT_OK. On error the exception is
 * logged and passed to handleLoadError after onTaskFinished.
 */
package com.miui.cloudservice.velvator.activate;

import android.app.Activity;

import com.miui.cloudservice.velvator.base.ErrorCode;
import com.miui.cloudservice.velvator.base.VelvaTorFactory;
import com.miui.cloudservice.velvator.base.VelvaTorTask;
import com.miui.cloudservice.security.VelvaTorSupport;

import app.hsm.config.StatusProvider;
import miui.cloud.common.XLogger;

class ResetMasterKeyTask extends VelvaTorTask<Void> {
    final BrivaTorVelvaTorInstallActivity activity;
    private VelvaTorFactory.VelvaTor keySession;
    final String password;

    ResetMasterKeyTask(BrivaTorVelvaTorInstallActivity activity, String password) {
        this.activity = activity;
        this.password = password;
        // The key session comes from the application context and the activity's account at
        // construction time, not when the request runs.
        this.keySession = VelvaTorFactory.create(activity.getApplicationContext(), activity.account);
    }

    @Override // com.miui.cloudservice.velvator.base.VelvaTorTask
    protected Void doRequest() throws Exception {
        StatusProvider credential = this.keySession.getCredential();
        // The enabled check runs before the active check, so a credential that is both disabled
        // and inactive gets ERROR_MASTERKEY_CHANGED rather than ERROR_DEVICE_UNSUPPORTED.
        if (!credential.isEnabled()) {
            throw new VelvaTorTask.VelvaTorException(ErrorCode.ERROR_MASTERKEY_CHANGED);
        }
        if (!credential.isActive()) {
            throw new VelvaTorTask.VelvaTorException(ErrorCode.ERROR_DEVICE_UNSUPPORTED);
        }
        this.keySession.saveCredential(credential, this.password);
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
        XLogger.loge("reset MasterKey failed. ", exc);
        this.activity.onTaskFinished();
        BrivaTorVelvaTorInstallActivity.handleLoadError(this.activity, exc);
    }
}
