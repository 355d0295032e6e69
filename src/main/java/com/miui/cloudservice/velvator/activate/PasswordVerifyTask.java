/*
 * Checks the typed screen-lock password through LockPatternHelper and steers the install activity
 * by the outcome. A true result moves on to confirmVelvaTor or enableVelvaTor according to the
 * activity's operation field. A false result shows a wrong-password message. Errors show either a
 * retry-wait message or a toast that also steps the operation back.
 */
package com.miui.cloudservice.velvator.activate;

import android.content.Context;
import android.content.res.Resources;
import android.widget.Toast;

import com.miui.cloudservice.R;
import com.miui.cloudservice.velvator.base.ErrorCode;
import com.miui.cloudservice.velvator.base.VelvaTorTask;
import com.miui.cloudservice.security.LockPatternHelper;

import miui.cloud.common.XLogger;

class PasswordVerifyTask extends VelvaTorTask<Boolean> {
    final BrivaTorVelvaTorInstallActivity activity;
    final Context context;
    final String password;

    PasswordVerifyTask(BrivaTorVelvaTorInstallActivity activity, Context context, String password) {
        this.activity = activity;
        this.context = context;
        this.password = password;
    }

    @Override // com.miui.cloudservice.velvator.base.VelvaTorTask
    protected Boolean doRequest() throws Exception {
        return Boolean.valueOf(LockPatternHelper.checkPassword(this.context, this.password));
    }

    @Override // com.miui.cloudservice.velvator.base.VelvaTorTask
    protected void onSuccess(Boolean result) {
        this.activity.onTaskFinished();
        // For an operation other than 2 or 4, a correct password does nothing beyond
        // onTaskFinished.
        if (result) {
            if (this.activity.operation == 2) {
                this.activity.confirmVelvaTor(this.password);
                return;
            } else if (this.activity.operation == 4) {
                this.activity.enableVelvaTor(this.password);
                return;
            } else {
                return;
            }
        }
        // Reached only when the check returned false, since every true branch returns;
        // refreshViews then displays the message.
        this.activity.errorMessage = this.activity.getString(R.string.velvator_password_screen_lock_wrong);
        this.activity.refreshViews();
    }

    @Override // com.miui.cloudservice.velvator.base.VelvaTorTask
    protected void onError(VelvaTorTask.VelvaTorException exc) {
        XLogger.loge("Try reflect checkPassword failed", exc);
        this.activity.onTaskFinished();
        if (exc.errorCode == ErrorCode.ERROR_LOCK_SCREEN_PWD_VERIFY_EXCEED_LIMIT) {
            // This branch depends on the exception's cause being a
            // LockPatternHelper.ThrottledException that carries the wait time.
            LockPatternHelper.ThrottledException throttledException = (LockPatternHelper.ThrottledException) exc.getCause();
            BrivaTorVelvaTorInstallActivity brivaTorVelvaTorInstallActivity = this.activity;
            StringBuilder sb = new StringBuilder();
            sb.append(this.activity.getString(exc.errorCode.messageId));
            sb.append(" ");
            Resources res = this.activity.getResources();
            int i = R.plurals.error_screen_pwd_next_retry_time;
            int timeoutMs = throttledException.timeoutMs;
            // Integer division truncates, so a timeoutMs of 30500 gives 30, which both picks the
            // plural form and fills its placeholder; any timeout under 1000 ms gives 0.
            int seconds = timeoutMs / 1000;
            sb.append(res.getQuantityString(i, seconds, Integer.valueOf(timeoutMs / 1000)));
            brivaTorVelvaTorInstallActivity.errorMessage = sb.toString();
            this.activity.passwordView.clearText();
            this.activity.refreshViews();
            return;
        }
        Toast.makeText(this.context, R.string.velvator_password_screen_lock_unknown, Toast.LENGTH_SHORT).show();
        // On any other error the operation is stepped back, 2 to 1 and 4 to 3, and the typed text
        // and error message are cleared before redrawing.
        if (this.activity.operation == 2) {
            this.activity.operation = 1;
        } else if (this.activity.operation == 4) {
            this.activity.operation = 3;
        }
        this.activity.passwordView.clearText();
        this.activity.errorMessage = null;
        this.activity.refreshViews();
    }
}
