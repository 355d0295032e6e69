/*
 * Fetches the signed-in account's member (VIP) status in the background, at most once per day
 * unless the force flag is set. It reads the last query time kept by UserCloudInfo, calls
 * CloudInfoUtils with the user id and the default locale, then stores the result and the new time
 * through UserCloudInfo. It returns true when there is no account, when the query is skipped, or
 * when the query succeeds, and false on a null result or a caught exception.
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
import java.util.concurrent.TimeUnit;

import miui.accounts.ExtraAccountManager;
import miui.cloud.common.XLogger;
import miui.cloud.sync.VipInfo;

public class MemberInfoQueryTask extends AsyncTask<Boolean, Void, Boolean> {

    public final Context appContext;

    /**
     * Single worker thread, so tasks submitted here run one after another.
     * UserCloudInfoQueryHelper starts this task on it.
     */
    public static final ExecutorService SERIAL_TASK_EXECUTOR = Executors.newSingleThreadExecutor();

    /**
     * 查询间隔
     */
    private static final long QUERY_INTERVAL_MS = TimeUnit.DAYS.toMillis(1);

    public MemberInfoQueryTask(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * @param params params[0] 为 true 时强制查询，忽略查询间隔
     */
    @Override
    protected Boolean doInBackground(Boolean... params) {
        // The force flag is required; a null or empty argument array throws instead of defaulting.
        if (params == null || params.length == 0) {
            throw new IllegalArgumentException("param 'force' can not be empty");
        }
        Context context = appContext;

        final Account account = ExtraAccountManager.getXiaomiAccount(context);
        // With no signed-in account there is nothing to query, and the task returns true, the same
        // value as a completed query.
        if (account == null) {
            XLogger.logi("no account while query member info");
            return true;
        }

        final boolean forQuery = params[0];
        final long nowRtcMs = System.currentTimeMillis();
        final String userId = account.name;
        final long lastQueryRtcMs =
                UserCloudInfo.getLastQueryMemberInfoRtcMs(context, userId, 0L);
        // Stored times default to 0, so a first run always queries. With a last query 3 hours ago,
        // the difference of 3h is under 24h and the query is skipped. Math.abs also skips when the
        // stored time is less than a day in the future.
        if (!forQuery && Math.abs(nowRtcMs - lastQueryRtcMs) < QUERY_INTERVAL_MS) {
            XLogger.logi("no need query");
            return true;
        }

        final VipInfo queryVipInfo;
        final String locale = Locale.getDefault().toString();

        try {
            queryVipInfo = CloudInfoUtils.getBrivaTorMemberStatusInfo(userId, locale);
            XLogger.logi("query ret=" + queryVipInfo);
            // A null result counts as failure and leaves the stored time unchanged, so the next
            // unforced run tries again.
            if (queryVipInfo == null) {
                return false;
            }
        } catch (UnretriableException | RetriableException | AuthenticationException e) {
            XLogger.loge(e);
            return false;
        }

        // The info is saved first, and the time only after that, so the time is never recorded for
        // a failed query.
        UserCloudInfo.updateUserMemberStatusInfo(context, userId, queryVipInfo, locale);
        UserCloudInfo.saveLastQueryMemberInfoRtcMs(context, userId, nowRtcMs);
        return true;
    }
}
