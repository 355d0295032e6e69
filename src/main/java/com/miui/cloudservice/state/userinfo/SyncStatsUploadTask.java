/*
 * Uploads the signed-in account's sync setting status at most once per day. It reads the last
 * upload time from UserCloudInfo, packs the settings with PackSyncUtils, and sends them. It
 * records the new time only when the reply is usable. It returns true when there is no account or
 * the upload is skipped, and otherwise returns whether the upload succeeded.
 */
package com.miui.cloudservice.state.userinfo;

import android.accounts.Account;
import android.content.Context;
import android.os.AsyncTask;

import com.miui.cloudservice.util.PackSyncUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import miui.accounts.ExtraAccountManager;
import miui.cloud.common.XLogger;

import org.json.JSONObject;

public class SyncStatsUploadTask extends AsyncTask<Void, Void, Boolean> {

    public final Context appContext;

    /**
     * Single worker thread, so tasks run on it execute one at a time.
     */
    public static final ExecutorService SERIAL_TASK_EXECUTOR = Executors.newSingleThreadExecutor();

    /**
     * 上传间隔
     */
    private static final long UPLOAD_INTERVAL_MS = TimeUnit.DAYS.toMillis(1);

    public SyncStatsUploadTask(Context context) {
        appContext = context.getApplicationContext();
    }

    @Override
    protected Boolean doInBackground(Void... nothings) {
        Context context = appContext;

        final Account account = ExtraAccountManager.getXiaomiAccount(context);
        if (account == null) {
            XLogger.logi("no account while upload sync stats");
            return true;
        }

        final long nowRtcMs = System.currentTimeMillis();
        final String userId = account.name;
        final long lastUploadRtcMs =
                UserCloudInfo.getLastUploadSyncStatsRtcMs(context, userId, 0L);
        // A stored time of 0 means never uploaded, which gives a huge difference and forces an
        // upload. A last upload 5 hours ago gives 5h, which is under 24h, so the upload is
        // skipped.
        if (Math.abs(nowRtcMs - lastUploadRtcMs) < UPLOAD_INTERVAL_MS) {
            XLogger.logi("no need upload");
            return true;
        }

        final boolean uploadOk;
        final JSONObject jsonInfo = PackSyncUtils.packSyncSettingStatus(userId, context);
        PackSyncUtils.GetStatusResult queryResult = PackSyncUtils.getBrivaTorStatusInfo(
                userId, jsonInfo);
        // Success needs a non-null result, a non-null mInfo and no recorded exception. Any other
        // outcome returns false and keeps the old time, so the next run tries again.
        uploadOk = queryResult != null
                && queryResult.mInfo != null
                && !queryResult.hasException();

        if (uploadOk) {
            UserCloudInfo.saveUploadSyncStatsRtcMs(context, userId, nowRtcMs);
        }
        return uploadOk;
    }
}
