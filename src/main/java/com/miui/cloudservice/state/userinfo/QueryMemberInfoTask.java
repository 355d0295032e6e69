/*
 * Fetches the signed-in account's member status in the background and saves it through
 * MemberStatusPrefs. Unless forced, it skips the request when one was already made within the last
 * day. The Boolean result reports success: true also covers the no-account and too-recent cases,
 * while false covers a thrown query or a null response. The job task subclasses turn a false
 * result into a reschedule request.
 */
package com.miui.cloudservice.state.userinfo;

import android.accounts.Account;
import android.content.Context;
import android.os.AsyncTask;

import com.xiaomi.micloudsdk.cloudinfo.utils.CloudInfoUtils;
import com.xiaomi.opensdk.exception.AuthenticationException;
import com.xiaomi.opensdk.exception.RetriableException;
import com.xiaomi.opensdk.exception.UnretriableException;

import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import miui.accounts.ExtraAccountManager;
import miui.cloud.common.XLogger;
import miui.cloud.sync.VipInfo;

public class QueryMemberInfoTask extends AsyncTask<Boolean, Void, Boolean> {

    public static final ExecutorService executor = Executors.newSingleThreadExecutor();
    private static final long ONE_DAY_MILLIS = 24L * 1000 * 3600;

    public final Context appContext;

    public QueryMemberInfoTask(Context context) {
        appContext = context.getApplicationContext();
    }

    @Override
    protected Boolean doInBackground(Boolean... params) {
        // The first parameter is the force flag, so execute must be given one;
        // UserInfoQueryLauncher passes true.
        if (params == null || params.length == 0) {
            throw new IllegalArgumentException("param 'force' can not be empty");
        }
        Account xiaomiAccount = ExtraAccountManager.getXiaomiAccount(appContext);
        if (xiaomiAccount == null) {
            XLogger.logi("no account while query member info");
            return true;
        }

        final boolean force = params[0];
        long now = System.currentTimeMillis();
        String userId = xiaomiAccount.name;
        // Math.abs makes a stored time in the future count the same as one in the past. Example: a
        // query 23 h ago gives 23 h < 24 h, so this run is skipped; with no stored time, the
        // default of 0 gives a huge gap and the query runs.
        if (!force && Math.abs(now - MemberStatusPrefs.getLastQueryMemberInfoTime(appContext, userId, 0))
                < ONE_DAY_MILLIS) {
            XLogger.logi("no need query");
            return true;
        }

        // The current locale is passed to the query and stored with the tier name, so the saved
        // name is tied to the language it was requested in.
        String language = Locale.getDefault().toString();
        VipInfo queryRet;
        try {
            queryRet = CloudInfoUtils.getBrivaTorMemberStatusInfo(userId, language);
            XLogger.logi("query ret=" + queryRet);
        } catch (UnretriableException | RetriableException | AuthenticationException e) {
            XLogger.loge(e);
            return false;
        }
        if (queryRet == null) {
            return false;
        }

        // The time is recorded only after the status is saved, so a failed query leaves the old
        // time in place and the next run tries again.
        MemberStatusPrefs.saveMemberStatus(appContext, userId, queryRet, language);
        MemberStatusPrefs.setLastQueryMemberInfoTime(appContext, userId, now);

        return true;
    }
}
