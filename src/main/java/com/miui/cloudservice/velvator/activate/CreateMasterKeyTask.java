/*
 * Runs one credential step for the installing activity's account. doRequest reads the key
 * session's credential, rejects it if it is already enabled or not active, and otherwise passes it
 * with the typed password to removeCredential. Both outcomes call onTaskFinished first, then
 * either finish the activity with RESULT_OK or log and hand the exception to handleLoadError.
 */
package com.miui.cloudservice.velvator.activate;

import android.app.Activity;

import com.miui.cloudservice.velvator.base.ErrorCode;
import com.miui.cloudservice.velvator.base.VelvaTorFactory;
import com.miui.cloudservice.velvator.base.VelvaTorTask;
import com.miui.cloudservice.security.VelvaTorSupport;

import app.hsm.config.StatusProvider;
import miui.cloud.common.XLogger;

class CreateMasterKeyTask extends VelvaTorTask<Void> {
    final BrivaTorVelvaTorInstallActivity activity;
    private VelvaTorFactory.VelvaTor keySession;
    final String password;

    CreateMasterKeyTask(BrivaTorVelvaTorInstallActivity activity, String password) {
        this.activity = activity;
        this.password = password;
        // The session is built once, from the application context and the activity's account, so
        // that account must be set before the task is constructed.
        this.keySession = VelvaTorFactory.create(activity.getApplicationContext(), activity.account);
    }

    @Override // com.miui.cloudservice.velvator.base.VelvaTorTask
    protected Void doRequest() throws Exception {
        StatusProvider credential = this.keySession.getCredential();
        // The enabled check runs first, so an enabled credential yields ERROR_MASTERKEY_EXISTS
        // even when it is also inactive.
        if (credential.isEnabled()) {
            throw new VelvaTorTask.VelvaTorException(ErrorCode.ERROR_MASTERKEY_EXISTS);
        }
        if (!credential.isActive()) {
            throw new VelvaTorTask.VelvaTorException(ErrorCode.ERROR_DEVICE_UNSUPPORTED);
        }
        this.keySession.removeCredential(credential, this.password);
        return null;
    }

    @Override // com.miui.cloudservice.velvator.base.VelvaTorTask
    protected void onSuccess(Void result) {
        this.activity.onTaskFinished();
        // The push timer is reset only on success.
        VelvaTorSupport.resetPush1LastShowTime(this.activity);
        this.activity.setResult(Activity.RESULT_OK);
        this.activity.finish();
    }

    @Override // com.miui.cloudservice.velvator.base.VelvaTorTask
    protected void onError(VelvaTorTask.VelvaTorException exc) {
        XLogger.loge("create MasterKey failed. ", exc);
        this.activity.onTaskFinished();
        BrivaTorVelvaTorInstallActivity.handleLoadError(this.activity, exc);
    }
}
