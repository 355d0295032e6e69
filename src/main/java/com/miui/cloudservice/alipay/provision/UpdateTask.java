/*
 * Runs a key update off the UI thread for KeyDetailFragment. Progress goes through
 * ProgressReporter, and the progress dialog is dismissed once the update returns.
 */
package com.miui.cloudservice.alipay.provision;

import android.os.AsyncTask;

import com.miui.cloudservice.util.UiUtils;

import miuix.appcompat.app.ProgressDialog;

class UpdateTask extends AsyncTask<Void, Void, Void> {
    final boolean available;
    final ProgressDialog dialog;
    final KeyDetailFragment fragment;

    UpdateTask(KeyDetailFragment fragment, boolean available, ProgressDialog dialog) {
        this.fragment = fragment;
        this.available = available;
        this.dialog = dialog;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Blocks this pool thread for the whole update, with a retry count of 3.
        this.fragment.keyInfo.updateKey(3, new ProgressReporter(this));
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // Runs whether the update succeeded or not, so the dialog never outlives the task.
        UiUtils.dismissOnMainThread(this.dialog);
    }
}
