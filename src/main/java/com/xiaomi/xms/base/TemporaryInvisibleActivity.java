/*
 * Shows a confirmation dialog for a caller-supplied PendingIntent from a short-lived activity.
 * launch puts the PendingIntent in an extra and starts the activity in a new task. onCreate
 * schedules the dialog 100 ms later, the positive button sends the PendingIntent, and any
 * dismissal of the dialog finishes the activity.
 */
package com.xiaomi.xms.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.miui.cloudservice.R;

import logging.Logger;

/**
 * 临时不可见Activity
 */
public class TemporaryInvisibleActivity extends Activity {
    private static final String TAG = "TemporaryInvisibleActivity";

    private static final String JUMP_MARKET_INTENT_KEY = "jump_market_intent";

    /**
     * A null PendingIntent returns without starting anything; FLAG_ACTIVITY_NEW_TASK lets a
     * non-activity context start the activity.
     */
    public static synchronized void launch(Context context, PendingIntent pendingIntent) {
        if (pendingIntent == null) {
            return;
        }
        Intent intent = new Intent(context, TemporaryInvisibleActivity.class);
        intent.putExtra(JUMP_MARKET_INTENT_KEY, pendingIntent);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.info(TAG, "onCreate");
        // The dialog is posted 100 ms later on this thread's Handler, so it appears after onCreate
        // has returned.
        new Handler().postDelayed(this::showJumpMarketDialog, 100L);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.info(TAG, "onDestroy");
    }

    /**
     * Both buttons dismiss the dialog, and cancelling it also dismisses it, so the activity
     * finishes in every case.
     */
    private void finishOnDismiss(DialogInterface dialog) {
        finish();
    }

    private void showJumpMarketDialog() {
        try {
            final PendingIntent pendingIntent = getIntent().getParcelableExtra(JUMP_MARKET_INTENT_KEY);
            // With no extra there is nothing to confirm, so the activity ends without showing a
            // dialog.
            if (pendingIntent == null) {
                finish();
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putParcelable("pending_intent_jump_market", pendingIntent);
            new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert)
                    .setTitle(R.string.jump_market_title)
                    .setMessage(R.string.jump_market_message)
                    .setPositiveButton(R.string.jump_market_confirm, (dialog, which) -> onPositiveClicked(pendingIntent, dialog, which))
                    .setNegativeButton(R.string.jump_market_cancel, (dialog, which) -> onNegativeClicked(dialog, which))
                    .setOnDismissListener(dialog -> finishOnDismiss(dialog)).create().show();
        } catch (Throwable e) {
            // Any failure while building or showing the dialog is logged and the activity finishes
            // rather than staying open with nothing shown.
            Logger.error(TAG, "showJumpMarketDialog error", e);
            finish();
        }
    }

    /**
     * If send fails, for example on a cancelled PendingIntent, the error is only logged and the
     * dialog is still dismissed.
     */
    private static void onPositiveClicked(PendingIntent pendingIntent, DialogInterface dialog, int which) {
        try {
            pendingIntent.send();
        }catch (Exception e) {
            Logger.error(TAG, "showJumpMarketDialog intent send error", e);
        }
        dialog.dismiss();
    }

    private static void onNegativeClicked(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
