package com.miui.cloudservice.alipay.provision;

import android.app.ProgressDialog;
import android.os.AsyncTask;

/**
 * Runs the key update of the key store screen on a background thread, hands the result to the
 * screen's handler and closes the progress dialog.
 */
class KeyStoreUpdateTask extends AsyncTask<Void, Void, Void> {
    final FingerprintKeyStoreActivity activity;
    final boolean isUpdate;
    final ProgressDialog progress;

    KeyStoreUpdateTask(FingerprintKeyStoreActivity activity, boolean isUpdate, ProgressDialog progress) {
        this.activity = activity;
        this.isUpdate = isUpdate;
        this.progress = progress;
    }

    @Override
    protected Void doInBackground(Void... params) {
        activity.keyStore.updateKey(3, result -> {
            activity.handler.removeMessages(100);
            activity.handler.obtainMessage(100, result, isUpdate ? 1 : 0).sendToTarget();
        });
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        if (progress.isShowing()) {
            progress.dismiss();
        }
    }
}
