/*
 * Runs the device-verification prompt that a push opens with the OPEN_DEVICE_VERIFICATION action.
 * Each open restarts a five-minute auto-close timer, posts a warning notification and fetches an
 * auth code on a background ShowAuthCodeTask. Once the fetch returns, the code is stored in
 * verifyNumber and a warning dialog appears. Confirming it opens the code dialog, which reads
 * verifyNumber, and starts a DismissAuthCodeTask; declining finishes the activity and starts the
 * same task. A CLOSE_DEVICE_VERIFICATION broadcast, the timer or destruction tears down both
 * dialogs, and the dialog and task fields shared by these paths are nulled when their work ends.
 */
package com.miui.cloudservice.keybox.ui.deviceVerify;

import base.BaseActivity;
import base.DialogBuilder;
import base.StatsHelper;

import account.AccountHelper;
import com.miui.cloudservice.util.MainHandler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.TextView;

import async.BaseAsyncTask;
import async.OperationException;

import com.miui.cloudservice.R;

import e2ee.TrustedDeviceClient;

import miuix.appcompat.app.AlertDialog;

import notification.NotificationHelper;

import logging.Logger;

import request.RequestException;

public class DeviceVerifyDialogActivity extends BaseActivity {
    private AlertDialog warningDialog;
    private AlertDialog verifyCodeDialog;
    private TextView verifyNumberView;
    private String warningDialogTitle;
    private String warningDialogMessage;
    /**
     * Auth code from the last fetch, or null when the fetch failed; showVerifyDialog then leaves
     * the number view unset.
     */
    private String verifyNumber;
    private String userId;
    /**
     * Registered in onCreate before any early finish and unregistered in onDestroy.
     */
    private CloseReceiver closeReceiver;
    /**
     * Created in the constructor, so it posts to the constructing thread's looper; it only carries
     * the auto-close runnable.
     */
    private Handler handler;
    private Runnable dismissRunnable;
    private String codeDialogTitle;
    private String codeDialogMessage;
    /**
     * Running background tasks, or null. Each start cancels the previous task, and each task
     * clears its own field in its post-execute step.
     */
    private ShowAuthCodeTask showTask;
    private DismissAuthCodeTask dismissTask;

    /**
     * Closes both dialogs and the activity when the close broadcast arrives while the activity is
     * registered.
     */
    private class CloseReceiver extends BroadcastReceiver {
        private CloseReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.brivator.e2ee.action.CLOSE_DEVICE_VERIFICATION".equals(intent.getAction())) {
                Logger.d("DeviceVerifyDialogActivity", "miui push notice activity finish.");
                dismissAllDialogs(DeviceVerifyDialogActivity.this);
                finish();
            }
        }
    }

    /**
     * The auto-close runnable is built once so that showWarningDialog and onDestroy remove the
     * exact instance that was posted.
     */
    public DeviceVerifyDialogActivity() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                dismissAllDialogs(DeviceVerifyDialogActivity.this);
                finish();
                Logger.d("DeviceVerifyDialogActivity", "DismissDialogTask Done.");
            }
        };
        dismissRunnable = runnable;
        handler = new Handler();
    }

    /**
     * Cancels any earlier dismiss request, with interruption, before starting a new one on the
     * thread pool, so dismissTask only ever tracks the newest request.
     */
    private void startDismissTask() {
        cancelDismissTask();
        dismissTask = new DismissAuthCodeTask(this);
        dismissTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /**
     * Each dialog is dismissed and forgotten only while it is showing; a dialog that was created
     * but is hidden keeps its reference.
     */
    private void dismissDialogs() {
        if (warningDialog != null && warningDialog.isShowing()) {
            warningDialog.dismiss();
            warningDialog = null;
            Logger.d("DeviceVerifyDialogActivity", "dismissDialog! mWarningDialog is null.");
        }
        if (verifyCodeDialog != null && verifyCodeDialog.isShowing()) {
            verifyCodeDialog.dismiss();
            verifyCodeDialog = null;
            Logger.d("DeviceVerifyDialogActivity", "dismissDialog! mVerifyCodeDialog is null.");
        }
    }

    /**
     * A stale fetch is cancelled before the new one starts, so the newest listener is the one
     * expected to receive a code.
     */
    private void startShowTask(Context context, OnCodeGeneratedListener onCodeGeneratedListener) {
        cancelShowTask();
        showTask = new ShowAuthCodeTask(context, onCodeGeneratedListener);
        showTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /**
     * Removes the notification that showWarningNotification posted, matched by the same tag
     * string.
     */
    private void cancelNotification() {
        NotificationHelper.cancel(getBaseContext(), "BrivaTorDeviceVerifyNotification");
    }

    /**
     * All four texts are replaced together: if any one extra is missing or empty, every title and
     * message falls back to the string resources, so pushed and default wording never mix. For
     * example, an intent that carries only the two warning texts still shows the default warning
     * texts.
     */
    private void readIntentExtras(Intent intent) {
        codeDialogTitle = intent.getStringExtra("code_dialog_title");
        warningDialogTitle = intent.getStringExtra("warning_dialog_title");
        codeDialogMessage = intent.getStringExtra("code_dialog_message");
        warningDialogMessage = intent.getStringExtra("warning_dialog_message");
        if (TextUtils.isEmpty(codeDialogTitle) || TextUtils.isEmpty(codeDialogMessage) || TextUtils.isEmpty(warningDialogTitle) || TextUtils.isEmpty(warningDialogMessage)) {
            codeDialogTitle = getString(R.string.deviceVerifyCodeTitle);
            codeDialogMessage = getString(R.string.deviceVerifyCodeMessage);
            warningDialogTitle = getString(R.string.deviceVerifyWarningTitle);
            warningDialogMessage = getString(R.string.deviceVerifyWarningMessage);
        }
    }

    private void registerCloseReceiver() {
        // On API 33 and later the flags overload is used. Older releases use the plain overload.
        closeReceiver = new CloseReceiver();
        // The filter holds only the close action, which onReceive checks again.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.brivator.e2ee.action.CLOSE_DEVICE_VERIFICATION");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(closeReceiver, intentFilter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(closeReceiver, intentFilter);
        }
    }

    /**
     * Spaces out the digits: split("") breaks "1234" into one-character strings and the join gives
     * "1 2 3 4". verifyNumberView must already be found, which showVerifyDialog does before
     * posting here.
     */
    private void updateVerifyNumberView(String number) {
        TextView textView = verifyNumberView;
        textView.setText(String.join(" ", number.split("")));
        Logger.i("DeviceVerifyDialogActivity", "updateUIWithVerifyNumber!");
    }

    /**
     * Does nothing once the activity is finishing or destroyed, so no dialog is attached to a
     * window that is going away.
     */
    private void showVerifyDialog() {
        if (!isFinishing() && !isDestroyed()) {
            Logger.d("DeviceVerifyDialogActivity", "showDeviceVerify!");
            // Not cancelable, so only the confirm button closes it; confirm starts another dismiss
            // request and finishes the activity.
            verifyCodeDialog = new AlertDialog.Builder(this).setHapticFeedbackEnabled(true).setEnableEnterAnim(true).setCancelable(false).setTitle(codeDialogTitle).setView(R.layout.device_verify_code_dialog).setPositiveButton(R.string.deviceVerifyCodeConfirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    Logger.d("DeviceVerifyDialogActivity", "VerifyCodeDialog positive button click.");
                    runDismissTask(DeviceVerifyDialogActivity.this);
                    finish();
                }
            }).create();
            verifyCodeDialog.show();
            StatsHelper.trackEvent("e2ee_device_push_code_dialog", null, null);
            // The views are looked up after show(), once the dialog's content is in place.
            verifyNumberView = (TextView) verifyCodeDialog.findViewById(R.id.verifyNumberText);
            ((TextView) verifyCodeDialog.findViewById(R.id.verifyMessageText)).setText(codeDialogMessage);
            // The number is set through a main-thread post, so it lands after the current click
            // handling has finished.
            postVerifyNumber(verifyNumber);
            Logger.d("DeviceVerifyDialogActivity", "showDeviceVerify! mVerifyNumber empty:" + TextUtils.isEmpty(verifyNumber));
        }
    }

    /**
     * Puts the warning title and message into the notification under the same tag that
     * cancelNotification later removes.
     */
    private void showWarningNotification() {
        Bundle bundle = new Bundle();
        bundle.putString("extra_device_content_title", warningDialogTitle);
        bundle.putString("extra_device_content_text", warningDialogMessage);
        NotificationHelper.show(getBaseContext(), "BrivaTorDeviceVerifyNotification", bundle);
    }

    /**
     * Starts the prompt with the OPEN action so that onCreate or onNewIntent shows the warning;
     * empty texts fall back to resources in readIntentExtras.
     */
    public static void launch(Context context, String warningTitle, String warningMessage, String codeTitle, String codeMessage) {
        Intent intent = new Intent(context, DeviceVerifyDialogActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is needed because callers may pass a
        // non-activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction("com.brivator.e2ee.action.OPEN_DEVICE_VERIFICATION");
        intent.putExtra("warning_dialog_title", warningTitle);
        intent.putExtra("warning_dialog_message", warningMessage);
        intent.putExtra("code_dialog_title", codeTitle);
        intent.putExtra("code_dialog_message", codeMessage);
        context.startActivity(intent);
    }

    /**
     * A null or empty number is only logged, which leaves the number view in the code dialog as
     * the layout defines it.
     */
    private void postVerifyNumber(String number) {
        if (number == null || number.isEmpty()) {
            Logger.e("DeviceVerifyDialogActivity", "verifyNumber is empty!");
        } else {
            MainHandler.getMainHandler().post(() -> updateVerifyNumberView(number));
        }
    }

    /**
     * The extras are read before the restore check. The OPEN action starts the flow and CLOSE
     * finishes; a null or other action shows nothing and starts no timer.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Logger.d("DeviceVerifyDialogActivity", "DeviceVerifyDialogActivity onCreate.");
        userId = AccountHelper.getUserId(getApplicationContext());
        if (TextUtils.isEmpty(userId)) {
            Logger.w("DeviceVerifyDialogActivity", "UserId is null! finish activity");
            finish();
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        registerCloseReceiver();
        readIntentExtras(getIntent());
        // A saved state means the system recreated the activity; the flow is not resumed and the
        // activity finishes instead of showing stale dialogs.
        if (bundle != null) {
            Logger.d("DeviceVerifyDialogActivity", "The DeviceVerifyDialogActivity has been rebuilt");
            finish();
            return;
        }
        String action = getIntent().getAction();
        Logger.d("DeviceVerifyDialogActivity", "onCreate ACTION: " + action);
        if (action != null) {
            if (!action.equals("com.brivator.e2ee.action.OPEN_DEVICE_VERIFICATION")) {
                if (action.equals("com.brivator.e2ee.action.CLOSE_DEVICE_VERIFICATION")) {
                    finish();
                }
            } else {
                showWarningDialog(this);
                showWarningNotification();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelNotification();
        // Stops the pending auto-close so it cannot run against the destroyed activity.
        handler.removeCallbacks(dismissRunnable);
        dismissDialogs();
        if (closeReceiver != null) {
            // Unregistered here because onCreate registers the receiver on every creation path,
            // including those that finish early.
            unregisterReceiver(closeReceiver);
        }
        // The dismiss request is left to complete, so the server is still told to dismiss the code.
        dismissTask = null;
        // The fetch is cancelled, and its listener also checks isDestroyed, so no warning dialog
        // is built after destruction.
        cancelShowTask();
        Logger.d("DeviceVerifyDialogActivity", "DeviceVerifyDialogActivity onDestroy");
    }

    /**
     * Reuses the running instance: fresh extras replace the texts, and an OPEN action restarts the
     * timer, the fetch and the notification.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        readIntentExtras(intent);
        String action = intent.getAction();
        Logger.e("DeviceVerifyDialogActivity", "onNewIntent ! action:" + action);
        if (action != null && action.equals("com.brivator.e2ee.action.OPEN_DEVICE_VERIFICATION")) {
            showWarningDialog(this);
            showWarningNotification();
        }
    }

    /**
     * cancel(true) may interrupt the worker thread. The field is cleared at once so a new task can
     * be stored.
     */
    public void cancelDismissTask() {
        DismissAuthCodeTask dismissAuthCodeTask = dismissTask;
        if (dismissAuthCodeTask != null) {
            dismissAuthCodeTask.cancel(true);
            dismissTask = null;
        }
    }

    /**
     * Same pattern as cancelDismissTask, applied to the code fetch.
     */
    public void cancelShowTask() {
        ShowAuthCodeTask showAuthCodeTask = showTask;
        if (showAuthCodeTask != null) {
            showAuthCodeTask.cancel(true);
            showTask = null;
        }
    }

    /**
     * The dialog is not shown here. It is built in the fetch listener once the code returns,
     * including a null code, so a failed fetch still shows the warning.
     */
    public void showWarningDialog(Context context) {
        // Removing before posting restarts the five-minute window on each open instead of stacking
        // timers.
        handler.removeCallbacks(dismissRunnable);
        // Closes the dialogs and the activity after five minutes.
        handler.postDelayed(dismissRunnable, 300000);
        Logger.d("DeviceVerifyDialogActivity", "DeviceVerifyDialogActivity showDialog and post delayed DismissDialogTask.");
        startShowTask(context, new OnCodeGeneratedListener() {
            @Override
            public void onCodeGenerated(String code) {
                // Skips everything if the activity is going away by the time the fetch returns.
                if (!DeviceVerifyDialogActivity.this.isFinishing() && !DeviceVerifyDialogActivity.this.isDestroyed()) {
                    Logger.d("DeviceVerifyDialogActivity", "DeviceVerifyDialogActivity onCodeGenerated, empty: " + TextUtils.isEmpty(code));
                    // The code is stored before any dialog is built, because showVerifyDialog
                    // reads it later when the user confirms.
                    setVerifyNumber(DeviceVerifyDialogActivity.this, code);
                    // Clears dialogs left by an earlier open so only the new warning is showing.
                    dismissAllDialogs(DeviceVerifyDialogActivity.this);
                    DialogBuilder builder = new DialogBuilder(context);
                    builder.setDialogKey("dialog_device_code");
                    builder.setTitle(getWarningTitle(DeviceVerifyDialogActivity.this));
                    builder.setMessage(getWarningMessage(DeviceVerifyDialogActivity.this));
                    builder.setCancelable(false);
                    builder.setPositiveButton(R.string.deviceVerifyWarningConfirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Logger.d("DeviceVerifyDialogActivity", "positive button clicked");
                            // Order: the code dialog appears, the notification is removed, and the
                            // dismiss request is sent right away while the code stays on screen.
                            dialog.dismiss();
                            runShowVerifyDialog(DeviceVerifyDialogActivity.this);
                            runCancelNotification(DeviceVerifyDialogActivity.this);
                            runDismissTask(DeviceVerifyDialogActivity.this);
                        }
                    });
                    builder.setNegativeButton(R.string.deviceVerifyWarningCancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Logger.d("DeviceVerifyDialogActivity", "negative button clicked");
                            dialog.dismiss();
                            // Finish is requested first; the dismiss request still runs, because
                            // onDestroy drops the reference without cancelling it.
                            finish();
                            runDismissTask(DeviceVerifyDialogActivity.this);
                        }
                    });
                    setWarningDialog(DeviceVerifyDialogActivity.this, builder.create());
                    getWarningDialog(DeviceVerifyDialogActivity.this).show();
                    StatsHelper.trackEvent("e2ee_device_push_warning_dialog", null, null);
                    Logger.d("DeviceVerifyDialogActivity", "DeviceVerifyDialogActivity showDialog:" + getWarningDialog(DeviceVerifyDialogActivity.this));
                }
            }
        });
    }

    /**
     * Calls TrustedDeviceClient.dismissAuthCode in the background. Request and operation errors
     * are logged and swallowed, so callers never learn of a failure.
     */
    public class DismissAuthCodeTask extends BaseAsyncTask<Void, Void, Void> {
        private final Context appContext;

        public DismissAuthCodeTask(Context context) {
            appContext = context.getApplicationContext();
        }

        @Override
        protected Void doInBackground(Void... params) {
            return dismissAuthCode(params);
        }

        protected Void dismissAuthCode(Void... params) {
            try {
                StatsHelper.trackSdkEvent("e2ee_sdk_device_code_dissmiss", "DeviceVerifyDialogActivity", null, null, null);
                new TrustedDeviceClient(appContext).dismissAuthCode();
                Logger.w("DeviceVerifyDialogActivity", "dismissAuthCodeDialog!");
            } catch (RequestException e) {
                Logger.e("DeviceVerifyDialogActivity", "dismissAuthCodeDialog ERROR! Reason:" + e);
            } catch (OperationException e) {
                Logger.e("DeviceVerifyDialogActivity", "dismissAuthCodeDialog ERROR! Reason:" + e);
            }
            return null;
        }

        protected void finishDismiss(Void result) {
            super.onPostExecute(result);
            // Clears the activity's reference once done, so cancelDismissTask has nothing left to
            // cancel.
            setDismissTask(DeviceVerifyDialogActivity.this, null);
        }

        @Override
        protected void onPostExecute(Void result) {
            finishDismiss(result);
        }
    }

    /**
     * Receives the fetched code, or null when the fetch failed.
     */
    public interface OnCodeGeneratedListener {
        void onCodeGenerated(String code);
    }

    /**
     * Fetches the auth code from TrustedDeviceClient in the background and hands it to the
     * listener, or hands over null on a request or operation error.
     */
    public class ShowAuthCodeTask extends BaseAsyncTask<Void, Void, String> {
        private final Context appContext;
        private final OnCodeGeneratedListener callback;

        public ShowAuthCodeTask(Context context, OnCodeGeneratedListener onCodeGeneratedListener) {
            appContext = context.getApplicationContext();
            callback = onCodeGeneratedListener;
        }

        @Override
        protected String doInBackground(Void... params) {
            return fetchAuthCode(params);
        }

        protected String fetchAuthCode(Void... params) {
            try {
                TrustedDeviceClient client = new TrustedDeviceClient(appContext);
                StatsHelper.trackSdkEvent("e2ee_sdk_device_code_show", "DeviceVerifyDialogActivity", null, null, null);
                return client.showAuthCode();
            } catch (RequestException e) {
                Logger.e("DeviceVerifyDialogActivity", "trustedDeviceShowAuthCode ERROR! Reason:" + e);
                return null;
            } catch (OperationException e) {
                Logger.e("DeviceVerifyDialogActivity", "trustedDeviceShowAuthCode ERROR! Reason:" + e);
                return null;
            }
        }

        protected void deliverAuthCode(String code) {
            super.onPostExecute(code);
            OnCodeGeneratedListener onCodeGeneratedListener = callback;
            if (onCodeGeneratedListener != null) {
                // The listener runs even for a null code, which is how a failed fetch still
                // reaches the warning dialog.
                onCodeGeneratedListener.onCodeGenerated(code);
                Logger.d("DeviceVerifyDialogActivity", "generateCode! mVerifyNumber empty:" + TextUtils.isEmpty(code));
            }
            // Cleared after delivery so cancelShowTask no longer targets a finished task.
            setShowTask(DeviceVerifyDialogActivity.this, null);
        }

        @Override
        protected void onPostExecute(String code) {
            deliverAuthCode(code);
        }
    }

    /**
     * Static accessors through which the inner tasks and anonymous listeners read and write this
     * activity's private fields and call its private methods.
     */
    static AlertDialog getWarningDialog(DeviceVerifyDialogActivity deviceVerifyDialogActivity) {
        return deviceVerifyDialogActivity.warningDialog;
    }

    static String getWarningMessage(DeviceVerifyDialogActivity deviceVerifyDialogActivity) {
        return deviceVerifyDialogActivity.warningDialogMessage;
    }

    static String getWarningTitle(DeviceVerifyDialogActivity deviceVerifyDialogActivity) {
        return deviceVerifyDialogActivity.warningDialogTitle;
    }

    static void setDismissTask(DeviceVerifyDialogActivity deviceVerifyDialogActivity, DismissAuthCodeTask dismissAuthCodeTask) {
        deviceVerifyDialogActivity.dismissTask = dismissAuthCodeTask;
    }

    static void setShowTask(DeviceVerifyDialogActivity deviceVerifyDialogActivity, ShowAuthCodeTask showAuthCodeTask) {
        deviceVerifyDialogActivity.showTask = showAuthCodeTask;
    }

    static void setVerifyNumber(DeviceVerifyDialogActivity deviceVerifyDialogActivity, String number) {
        deviceVerifyDialogActivity.verifyNumber = number;
    }

    static void setWarningDialog(DeviceVerifyDialogActivity deviceVerifyDialogActivity, AlertDialog dialog) {
        deviceVerifyDialogActivity.warningDialog = dialog;
    }

    static void runDismissTask(DeviceVerifyDialogActivity deviceVerifyDialogActivity) {
        deviceVerifyDialogActivity.startDismissTask();
    }

    static void dismissAllDialogs(DeviceVerifyDialogActivity deviceVerifyDialogActivity) {
        deviceVerifyDialogActivity.dismissDialogs();
    }

    static void runCancelNotification(DeviceVerifyDialogActivity deviceVerifyDialogActivity) {
        deviceVerifyDialogActivity.cancelNotification();
    }

    static void runShowVerifyDialog(DeviceVerifyDialogActivity deviceVerifyDialogActivity) {
        deviceVerifyDialogActivity.showVerifyDialog();
    }
}
