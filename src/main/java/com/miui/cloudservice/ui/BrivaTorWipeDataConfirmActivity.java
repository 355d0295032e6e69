/*
 * An activity that decides whether to remove or keep local data, and returns that choice as result
 * extras. On creation, a background scan runs on its own executor and reports each authority that
 * has synced data through a callback. The buttons share one click listener. An unsynced-data scan
 * and a gallery backup-strategy query run one after another on a second executor. An empty
 * unsynced result finishes with REMOVE_DATA; otherwise a confirmation dialog lists at most three
 * counts. A backup query that returns true shows a photo warning; otherwise the activity finishes
 * with RETAIN_DATA. onDestroy dismisses every dialog, cancels every task and shuts down both
 * executors.
 */
package com.miui.cloudservice.ui;

import android.accounts.Account;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;
import com.miui.cloudservice.R;
import com.miui.cloudservice.stat.StatAppCompatActivity;
import com.miui.cloudservice.util.SyncAuthorityUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import miui.accounts.ExtraAccountManager;
import miui.cloud.common.CloudLog;
import miui.cloud.sync.SyncInfoHelper;
import miui.cloud.sync.SyncInfoUnavailableException;
import miuix.appcompat.app.AlertDialog;
import miuix.appcompat.app.ProgressDialog;

public class BrivaTorWipeDataConfirmActivity extends StatAppCompatActivity {
    /**
     * Each task field holds the running instance, so a new start can cancel the old one, and
     * onDestroy can cancel whatever is still running.
     */
    private AsyncTask<Void, String, Void> syncedTask;
    private AsyncTask<Void, Void, Void> unsyncedTask;
    private BackupStrategyTask backupTask;
    private AlertDialog confirmDialog;
    private AlertDialog photoWarningDialog;
    Button removeButton;
    Button retainButton;
    FlexboxLayout flexLayout;
    ProgressDialog progressDialog;

    /**
     * The synced scan gets this executor to itself, so it runs alongside the later queries instead
     * of queuing behind them.
     */
    private final ExecutorService queryExecutor = Executors.newSingleThreadExecutor();
    /**
     * Shared by the unsynced scan and the backup query, so the two run one after another, never at
     * the same time.
     */
    private final ExecutorService taskExecutor = Executors.newSingleThreadExecutor();

    /**
     * The callbacks are kept in fields because the tasks hold them only through weak references;
     * without these strong references they could be collected, and the results would be dropped.
     */
    private View.OnClickListener clickListener = new WipeDataClickListener(this);
    private SyncedCountTask.SyncedCallback syncedCallback = new WipeDataConfirmCallback(this);
    private UnsyncedCountTask.UnsyncedCallback unsyncedCallback = new WipeDataProgressCallback(this);

    /**
     * finishWithResult sets extras only for RETAIN_DATA and REMOVE_DATA; CANCEL finishes with
     * whatever result was set before, by default RESULT_CANCELED.
     */
    enum WipeResult {
        RETAIN_DATA, REMOVE_DATA, CANCEL
    }

    @Override
    public String getPageName() {
        return "BrivaTorWipeDataConfirmActivity";
    }

    @Override
    public boolean needRecordStats() {
        return true;
    }

    /**
     * Unchecked, so the background loops can throw it from doInBackground to stop a scan once the
     * worker thread is interrupted; a null message is replaced by a default text.
     */
    private static class CanceledException extends RuntimeException {
        public CanceledException() {
            this(null);
        }

        public CanceledException(String message) {
            super(message == null ? "The operation has been canceled." : message);
        }
    }

    /**
     * Counts unsynced items per authority on a background thread, and hands back up to three pairs
     * of (plurals resource ID, count) plus a flag saying whether more authorities had unsynced
     * data.
     */
    static class UnsyncedCountTask extends AsyncTask<Void, Void, Void> {
        private final Context appContext;
        private final WeakReference<UnsyncedCallback> callbackRef;
        /**
         * Volatile because it is written on the worker thread and read in onPostExecute on the
         * main thread.
         */
        private volatile boolean limitReached = false;
        private List<Pair<Integer, Integer>> unsyncedCounts = new ArrayList<>();

        public interface UnsyncedCallback {
            void onResult(List<Pair<Integer, Integer>> list, boolean ignoreMoreWarning);
        }

        public UnsyncedCountTask(Context context, UnsyncedCallback callback) {
            this.appContext = context.getApplicationContext();
            this.callbackRef = new WeakReference<>(callback);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            collectUnsynced();
            return null;
        }

        private void collectUnsynced() {
            Account xiaomiAccount = ExtraAccountManager.getXiaomiAccount(this.appContext);
            if (xiaomiAccount != null) {
                List<String> authorities = SyncAuthorityUtils.getSyncAuthorities(this.appContext, xiaomiAccount);
                // Supplies the plurals resource for each authority; it becomes pair.first and is
                // later used in buildSummaryMessage.
                ArrayMap<String, Integer> pluralsByAuthority = SyncAuthorityUtils.getDirtyCounts(this.appContext);
                for (String authority : authorities) {
                    // cancel(true) interrupts the worker, and this check stops the loop before the
                    // next provider call; a cancelled task never reaches onPostExecute.
                    if (Thread.currentThread().isInterrupted()) {
                        throw new CanceledException();
                    }
                    try {
                        int unsyncedCount = SyncInfoHelper.getUnsyncedDataCount(this.appContext, authority);
                        CloudLog.logDebug(authority + " : unsynced data count = " + unsyncedCount);
                        if (unsyncedCount > 0) {
                            // At most three entries are listed; the flag marks that more exist.
                            if (this.unsyncedCounts.size() == 3) {
                                this.limitReached = true;
                                return;
                            }
                            this.unsyncedCounts.add(new Pair<>(pluralsByAuthority.get(authority), unsyncedCount));
                        }
                    } catch (SyncInfoUnavailableException e) {
                        CloudLog.logError("get unsynced data failed, authority: " + authority + ", IGNORE. ", e);
                    }
                }
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            // The callback may already be collected; in that case the result is dropped without
            // any error.
            UnsyncedCallback onUnsyncedCallback = this.callbackRef.get();
            if (onUnsyncedCallback != null) {
                onUnsyncedCallback.onResult(this.unsyncedCounts, this.limitReached);
            }
        }
    }

    /**
     * Collects, in order, each authority with at least one synced item. Each one is published as
     * it is found, so the callback can react per authority, and onComplete then receives the full
     * list.
     */
    static class SyncedCountTask extends AsyncTask<Void, String, Void> {
        private final Context appContext;
        private final WeakReference<SyncedCallback> callbackRef;
        private List<String> syncedAuthorities = new ArrayList<>();

        public interface SyncedCallback {
            void onProgress(String authority);

            void onComplete(List<String> authorities);
        }

        public SyncedCountTask(Context context, SyncedCallback callback) {
            this.appContext = context.getApplicationContext();
            this.callbackRef = new WeakReference<>(callback);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            collectSynced();
            return null;
        }

        private void collectSynced() {
            Account xiaomiAccount = ExtraAccountManager.getXiaomiAccount(this.appContext);
            if (xiaomiAccount != null) {
                for (String authority : SyncAuthorityUtils.getSyncAuthorities(this.appContext, xiaomiAccount)) {
                    if (Thread.currentThread().isInterrupted()) {
                        throw new CanceledException();
                    }
                    try {
                        int syncedCount = SyncInfoHelper.getSyncedDataCount(this.appContext, authority);
                        CloudLog.logDebug(authority + " : synced data count = " + syncedCount);
                        if (syncedCount > 0) {
                            this.syncedAuthorities.add(authority);
                            publishProgress(authority);
                        }
                    } catch (SyncInfoUnavailableException e) {
                        CloudLog.logError("get synced data failed, authority: " + authority + ", IGNORE. ", e);
                    }
                }
            }
        }

        @Override
        protected void onProgressUpdate(String... authorities) {
            super.onProgressUpdate(authorities);
            SyncedCallback onSyncedCallback = this.callbackRef.get();
            if (onSyncedCallback != null) {
                // publishProgress is always called with one authority, so only the first element
                // is read.
                onSyncedCallback.onProgress(authorities[0]);
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            SyncedCallback onSyncedCallback = this.callbackRef.get();
            if (onSyncedCallback != null) {
                onSyncedCallback.onComplete(this.syncedAuthorities);
            }
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.brivator_wipe_data_confirm);
        this.retainButton = (Button) findViewById(R.id.retain_button);
        this.removeButton = (Button) findViewById(R.id.remove_button);
        this.retainButton.setOnClickListener(this.clickListener);
        this.removeButton.setOnClickListener(this.clickListener);
        this.flexLayout = (FlexboxLayout) findViewById(R.id.flex_layout);
        startSyncedQuery();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissDialog(this.confirmDialog);
        dismissDialog(this.photoWarningDialog);
        dismissDialog(this.progressDialog);
        cancelSyncedQuery();
        cancelUnsyncedQuery();
        cancelBackupQuery();
        this.queryExecutor.shutdown();
        this.taskExecutor.shutdown();
    }

    void dismissDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Returns null when the authority resolves to no provider, so callers must check for it. A
     * missing label becomes "" rather than null.
     */
    View loadProviderView(String authority) {
        ProviderInfo providerInfo = getPackageManager().resolveContentProvider(authority, 0);
        if (providerInfo == null) {
            CloudLog.logError("no provider info for authority:" + authority);
            return null;
        }
        Drawable icon = providerInfo.loadIcon(getPackageManager());
        CharSequence label = providerInfo.loadLabel(getPackageManager());
        if (TextUtils.isEmpty(label)) {
            CloudLog.logWarning("Provider needs a label for authority '" + authority + "'");
            label = "";
        }
        // attachToRoot is false, so the view only takes flexLayout's layout params, and the caller
        // decides whether to add it.
        View itemView = LayoutInflater.from(this).inflate(R.layout.brivator_wipe_data_confirm_item, this.flexLayout, false);
        ImageView imageView = (ImageView) itemView.findViewById(R.id.image);
        TextView textView = (TextView) itemView.findViewById(R.id.text);
        imageView.setImageDrawable(icon);
        textView.setText(label);
        // The TextView must be selected for its marquee to scroll; a repeat limit of -1 makes it
        // scroll without end.
        textView.setSelected(true);
        textView.setMarqueeRepeatLimit(-1);
        return itemView;
    }

    /**
     * The dialog is built once and reused. The cancel button only closes it, and the positive
     * button goes to WipeRetainDataListener. It is not shown while the activity is finishing or
     * while it is already visible.
     */
    private void showPhotoWarningDialog() {
        if (this.photoWarningDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.retain_data_high_quality_photo_waring_title);
            builder.setMessage(R.string.retain_data_high_quality_photo_waring_message);
            builder.setNegativeButton(R.string.button_cancel, null);
            builder.setPositiveButton(R.string.brivator_alert_dialog_positive, new WipeRetainDataListener(this));
            this.photoWarningDialog = builder.create();
        }
        if (!isFinishing() && !this.photoWarningDialog.isShowing()) {
            this.photoWarningDialog.show();
        }
    }

    /**
     * Holds the activity weakly, so a pending query does not keep a destroyed activity alive; when
     * the activity is gone, both doInBackground and onPostExecute do nothing useful.
     */
    private static class BackupStrategyTask extends AsyncTask<Void, Void, Boolean> {
        private WeakReference<BrivaTorWipeDataConfirmActivity> activityRef;

        public BackupStrategyTask(BrivaTorWipeDataConfirmActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            BrivaTorWipeDataConfirmActivity activity = this.activityRef.get();
            if (activity != null) {
                return queryBackupStrategy(activity);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean needsPhotoWarning) {
            BrivaTorWipeDataConfirmActivity activity = this.activityRef.get();
            if (activity != null) {
                activity.dismissProgressDialog();
                // true leads to the photo warning and lets the user confirm; false finishes at
                // once with RETAIN_DATA.
                if (needsPhotoWarning) {
                    activity.showPhotoWarningDialog();
                } else {
                    activity.finishWithResult(WipeResult.RETAIN_DATA);
                }
            }
        }

        /**
         * Returns true only when the first row has a string "is_upgrade" column that
         * Boolean.parseBoolean reads as true. For example, "TRUE" gives true, while "yes", a
         * missing column, a non-string value, an empty cursor or a missing client all give false.
         * Every exit closes the cursor and releases the client. The client is unstable, so a crash
         * of the provider's process does not take this process with it.
         */
        private boolean queryBackupStrategy(Context context) {
            Uri uri = Uri.parse("content://com.miui.gallery.open_api/backup_strategy");
            ContentProviderClient contentProviderClient = null;
            Cursor cursor = null;
            try {
                contentProviderClient = context.getContentResolver().acquireUnstableContentProviderClient(uri);
                if (contentProviderClient == null) {
                    CloudLog.logWarning("BrivaTorWipeDataConfirmActivity", "client not found");
                    if (cursor != null) {
                        cursor.close();
                    }
                    if (contentProviderClient != null) {
                        contentProviderClient.release();
                    }
                    return false;
                }
                cursor = contentProviderClient.query(uri, null, null, null, null, null);
                if (cursor == null || !cursor.moveToFirst()) {
                    CloudLog.logWarning("BrivaTorWipeDataConfirmActivity", "cursor is null or empty");
                } else {
                    int columnIndex = cursor.getColumnIndex("is_upgrade");
                    if (columnIndex == -1) {
                        CloudLog.logInfo("BrivaTorWipeDataConfirmActivity", "column is_upgrade not found");
                    } else if (cursor.getType(columnIndex) != Cursor.FIELD_TYPE_STRING) {
                        CloudLog.logWarning("BrivaTorWipeDataConfirmActivity", "get error type");
                    } else {
                        boolean isUpgrade = Boolean.parseBoolean(cursor.getString(columnIndex));
                        if (cursor != null) {
                            cursor.close();
                        }
                        if (contentProviderClient != null) {
                            contentProviderClient.release();
                        }
                        return isUpgrade;
                    }
                }
                if (cursor != null) {
                    cursor.close();
                }
                if (contentProviderClient != null) {
                    contentProviderClient.release();
                }
                return false;
            } catch (RemoteException | SecurityException e) {
                CloudLog.logWarning("BrivaTorWipeDataConfirmActivity", e);
                if (cursor != null) {
                    cursor.close();
                }
                if (contentProviderClient != null) {
                    contentProviderClient.release();
                }
                return false;
            } catch (Throwable e) {
                if (cursor != null) {
                    cursor.close();
                }
                if (contentProviderClient != null) {
                    contentProviderClient.release();
                }
                throw e;
            }
        }
    }

    /**
     * The query is queued on taskExecutor behind any unsynced scan. The progress dialog is
     * cancelable, and cancelling it goes to WipeDataCancelListener;
     * BackupStrategyTask.onPostExecute dismisses it.
     */
    final void startBackupQuery() {
        cancelBackupQuery();
        this.backupTask = new BackupStrategyTask(this);
        this.backupTask.executeOnExecutor(this.taskExecutor, new Void[0]);
        dismissProgressDialog();
        this.progressDialog = ProgressDialog.show(this, null,
                getString(R.string.wipe_data_query_progress_title), false, true, new WipeDataCancelListener(this));
    }

    private void startSyncedQuery() {
        cancelSyncedQuery();
        this.syncedTask = new SyncedCountTask(this, this.syncedCallback);
        this.syncedTask.executeOnExecutor(this.queryExecutor, new Void[0]);
    }

    /**
     * Same pattern as startBackupQuery, but cancelling the progress dialog goes to
     * WipeDataConfirmCancelListener. The results arrive through unsyncedCallback.
     */
    final void startUnsyncedQuery() {
        cancelUnsyncedQuery();
        this.unsyncedTask = new UnsyncedCountTask(this, this.unsyncedCallback);
        this.unsyncedTask.executeOnExecutor(this.taskExecutor, new Void[0]);
        dismissDialog(this.progressDialog);
        this.progressDialog = ProgressDialog.show(this,
                null, getString(R.string.wipe_data_query_progress_title),
                false, true, new WipeDataConfirmCancelListener(this));
    }

    /**
     * Clearing the field after cancel(true) makes repeated calls, such as a restart followed by
     * onDestroy, harmless.
     */
    final void cancelBackupQuery() {
        BackupStrategyTask backupStrategyTask = this.backupTask;
        if (backupStrategyTask != null) {
            backupStrategyTask.cancel(true);
            this.backupTask = null;
        }
    }

    private void cancelSyncedQuery() {
        AsyncTask<Void, String, Void> asyncTask = this.syncedTask;
        if (asyncTask != null) {
            asyncTask.cancel(true);
            this.syncedTask = null;
        }
    }

    final void cancelUnsyncedQuery() {
        AsyncTask<Void, Void, Void> asyncTask = this.unsyncedTask;
        if (asyncTask != null) {
            asyncTask.cancel(true);
            this.unsyncedTask = null;
        }
    }

    /**
     * The dialog is built once, and only its message is replaced on later calls, so a repeated
     * scan updates the text of the same dialog.
     */
    private void showWipeConfirmDialog(List<Pair<Integer, Integer>> collection, boolean ignoreMoreWarning) {
        String message = buildSummaryMessage(collection, ignoreMoreWarning);
        CloudLog.logInfo("msg:" + message);
        if (this.confirmDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.wipe_data_dialog_title);
            builder.setNegativeButton(R.string.wipe_data_dialog_button_check_sync, new WipeDataConfirmClickListener(this));
            builder.setPositiveButton(R.string.confirm_save, new WipeRemoveDataListener(this));
            this.confirmDialog = builder.create();
        }
        this.confirmDialog.setMessage(message);
        if (!isFinishing() && !this.confirmDialog.isShowing()) {
            this.confirmDialog.show();
        }
    }

    /**
     * Example: pairs (P, 3) and (N, 1) with the flag set give P's plural form for 3, the
     * separator, N's plural form for 1, then the "and on" text, all placed into
     * wipe_data_dialog_msg. The count is used both to choose the plural form and as its format
     * argument.
     */
    private String buildSummaryMessage(List<Pair<Integer, Integer>> collection, boolean ignoreMoreWarning) {
        Resources resources = getResources();
        StringBuilder sb = new StringBuilder();
        for (Pair<Integer, Integer> pair : collection) {
            if (sb.length() > 0) {
                sb.append(getString(R.string.wipe_data_dialog_msg_separator));
            }
            sb.append(resources.getQuantityString(pair.first, pair.second,
                    pair.second));
        }
        if (ignoreMoreWarning) {
            sb.append(getString(R.string.wipe_data_dialog_msg_and_on));
        }
        return getString(R.string.wipe_data_dialog_msg, sb.toString());
    }

    public void dismissProgressDialog() {
        dismissDialog(this.progressDialog);
    }

    final void handleUnsyncedResult(List<Pair<Integer, Integer>> dirtyCounts, boolean ignoreMoreWarning) {
        // With no unsynced data there is nothing to warn about, so the activity finishes with
        // REMOVE_DATA without showing a dialog.
        if (dirtyCounts.isEmpty()) {
            CloudLog.logInfo("No dirty data.");
            finishWithResult(WipeResult.REMOVE_DATA);
            return;
        }
        showWipeConfirmDialog(dirtyCounts, ignoreMoreWarning);
    }

    /**
     * Both extras always carry the same value: true for remove, false for retain.
     */
    void finishWithResult(WipeResult wipeResult) {
        // A CANCEL value matches neither branch, so only finish() runs, and no extras are
        // returned.
        CloudLog.logInfo("ReturnType:" + wipeResult);
        if (wipeResult.equals(WipeResult.REMOVE_DATA)) {
            Intent intent = new Intent();
            intent.putExtra("extra_wipe_data", true);
            intent.putExtra("extra_wipe_synced_data", true);
            setResult(Activity.RESULT_OK, intent);
        } else if (wipeResult.equals(WipeResult.RETAIN_DATA)) {
            Intent intent = new Intent();
            intent.putExtra("extra_wipe_data", false);
            intent.putExtra("extra_wipe_synced_data", false);
            setResult(Activity.RESULT_OK, intent);
        }
        finish();
    }
}
