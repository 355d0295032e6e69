/*
 * Turns the market SDK's listener-based update check into a blocking call on the AsyncTask worker
 * thread. doInBackground registers an UpdateStatusCallback that writes into a one-element array
 * and counts down a latch. It then starts the check, waits on the latch and returns whatever the
 * callback stored. onPostExecute saves that result and sets finished for later polling.
 */
package com.miui.cloudservice.notify;

import android.content.Context;
import android.os.AsyncTask;

import com.market.sdk.MarketUpdateAgent;

import java.util.concurrent.CountDownLatch;

public class QueryUpdateTask extends AsyncTask<Void, Void, QueryUpdateTask.UpdateResult> {
    private final Context context;
    private UpdateResult result;
    private boolean finished;

    public static class UpdateInfo {
        public final int versionCode;
        public final String versionName;
        public final String description;

        public UpdateInfo(int versionCode, String versionName, String description) {
            this.versionCode = versionCode;
            this.versionName = versionName;
            this.description = description;
        }
    }

    public static class UpdateResult {
        /**
         * Null in a result built by the no-argument constructor, which UpdateStatusCallback uses
         * for status 1.
         */
        public UpdateInfo info;

        public UpdateResult() {
        }

        public UpdateResult(UpdateInfo updateInfo) {
            this.info = updateInfo;
        }
    }

    public QueryUpdateTask(Context context) {
        this.context = context.getApplicationContext();
    }

    public UpdateResult getResult() {
        return result;
    }

    public boolean isFinished() {
        return finished;
    }

    @Override
    protected UpdateResult doInBackground(Void... params) {
        if (!UpdateHelper.isUpdateEnabled()) {
            return null;
        }
        CountDownLatch latch = new CountDownLatch(1);
        com.market.sdk.b.ContextHolder.setContext(this.context);
        // A one-element array lets the callback hand back its result; it stays null for unexpected
        // statuses.
        UpdateResult[] resultArr = {null};
        MarketUpdateAgent.setWifiOnly(false);
        MarketUpdateAgent.setUpdateListener(new UpdateStatusCallback(this, resultArr, latch));
        MarketUpdateAgent.checkUpdate(false);
        // Wait until the update callback has reported a status
        try {
            latch.await();
        } catch (InterruptedException e) {
            miui.cloud.common.XLogger.logd("QueryUpdateTask", "InterruptedException, task thread has been interrupted.");
            // The interrupt flag is restored, and the method still returns the array slot, which
            // is null if the callback has not yet run.
            Thread.currentThread().interrupt();
        }
        return resultArr[0];
    }

    @Override
    protected void onPostExecute(UpdateResult updateResult) {
        super.onPostExecute(updateResult);
        this.result = updateResult;
        this.finished = true;
    }
}
