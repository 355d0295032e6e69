/*
 * Reacts to a broadcast that withdraws privacy consent by turning off automatic sync for the cloud
 * account. If consent had been given, it also tells other apps and records the grant as off.
 * onReceive calls goAsync and hands the work to an AsyncTask, whose onPostExecute finishes the
 * pending result so the broadcast stays alive until the work is done.
 */
package com.miui.cloudservice.privacy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import lib.cloud.core.privacy.PrivacyAgreement;

public class PrivacyDeniedReceiver extends BroadcastReceiver {
    private static class PrivacyDeniedTask extends AsyncTask<Void, Void, Void> {
        private final Context context;

        private final PendingResult pendingResult;

        public PrivacyDeniedTask(Context context, PendingResult pendingResult) {
            this.context = context.getApplicationContext();
            this.pendingResult = pendingResult;
        }

        @Override
        protected Void doInBackground(Void... params) {
            final String TAG = "PrivacyDeniedReceiver";

            Log.w(TAG, "WARNING: You canceled the privacy authorization");

            // Runs whether or not consent was recorded, so sync is switched off in every case.
            PrivacyHelper.closeAllSyncs(this.context);
            if (PrivacyAgreement.isAgreed(this.context)) {
                PrivacyHelper.sendPrivacyDeniedBroadcast(this.context);
                // Comes after the broadcast; once this writes 0, isCloudPrivacyDenied returns
                // true.
                PrivacyHelper.setPrivacyGranted(this.context, false);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);
            this.pendingResult.finish();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final PendingResult pendingResult = goAsync();
        final PrivacyDeniedTask privacyDeniedTask = new PrivacyDeniedTask(context, pendingResult);
        privacyDeniedTask.execute();
    }
}
