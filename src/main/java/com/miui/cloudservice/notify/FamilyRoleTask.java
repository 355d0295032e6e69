/*
 * Queries the signed-in account's family role in the background and keeps the outcome for later
 * polling. doInBackground passes a chain of gates (storage notice enabled, sync on by user or by
 * policy, an account present) before asking CloudInfoUtils for role info in the default locale.
 * Any failed gate, missing info or caught exception yields null. onPostExecute, on the main
 * thread, stores the result and sets finished, so callers poll isFinished before reading
 * getResult.
 */
package com.miui.cloudservice.notify;

import android.content.Context;
import android.os.AsyncTask;

import com.miui.cloudservice.sync2.SyncConditions;
import com.xiaomi.micloudsdk.cloudinfo.utils.CloudInfoUtils;
import com.xiaomi.opensdk.exception.AuthenticationException;
import com.xiaomi.opensdk.exception.RetriableException;
import com.xiaomi.opensdk.exception.UnretriableException;

import java.util.Locale;

import miui.accounts.ExtraAccountManager;
import miui.cloud.sync.FamilyInfo;

public class FamilyRoleTask extends AsyncTask<Void, Void, FamilyRoleTask.FamilyRoleResult> {
    private final Context context;
    /**
     * Null until onPostExecute runs, and it stays null whenever the background work returned null.
     */
    private FamilyRoleResult result;
    private boolean finished;

    public static class FamilyRoleResult {
        public final boolean sharer;
        public final FamilyInfo roleInfo;
        public FamilyRoleResult(FamilyInfo familyInfo, boolean isSharer) {
            this.roleInfo = familyInfo;
            this.sharer = isSharer;
        }
    }

    public FamilyRoleTask(Context context) {
        // The application context is kept so the task holds no reference to a shorter-lived
        // context such as an Activity.
        this.context = context.getApplicationContext();
    }

    public FamilyRoleResult getResult() {
        return result;
    }

    public boolean isFinished() {
        return finished;
    }

    @Override
    protected FamilyRoleResult doInBackground(Void... voidArr) {
        if (!NotifyHelper.isStorageNotifyEnabled()) {
            return null;
        }

        boolean syncEnabledByUser = SyncConditions.isSyncEnabledByUser(context);
        boolean syncEnabledByPolicy = SyncConditions.isSyncEnabledByPolicy(context);
        // The task stops only when both checks are false; either one alone is enough to continue.
        if (!syncEnabledByUser && !syncEnabledByPolicy) {
            return null;
        }

        if (ExtraAccountManager.getXiaomiAccount(context) == null) {
            miui.cloud.common.XLogger.logi("QueryFamilyRoleTask", "no account while querying family role");
            return null;
        }

        String applicationLocale = Locale.getDefault().toString();
        FamilyRoleTask.FamilyRoleResult familyRoleResult = null;
        try {
            FamilyInfo familyInfo = CloudInfoUtils.getFamilyRoleInfo(applicationLocale);
            if (familyInfo != null) {
                // The sharer flag is taken from the policy check, not from the role info.
                familyRoleResult = new FamilyRoleResult(familyInfo, syncEnabledByPolicy);
            }
            return familyRoleResult;
        } catch (UnretriableException | RetriableException | AuthenticationException e) {
            miui.cloud.common.XLogger.loge(e);
        }
        return null;

    }

    protected void onPostExecute(FamilyRoleResult familyRoleResult) {
        super.onPostExecute(familyRoleResult);
        result = familyRoleResult;
        finished = true;
    }
}
