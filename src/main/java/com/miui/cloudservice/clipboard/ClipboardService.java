/*
 * Handles queued intents on the IntentService worker thread, and only DOWNLOAD_CLIPBOARD does
 * anything. For that action it downloads the clipboard through the shared ClipboardSyncManager
 * when that manager reports sync enabled.
 */
package com.miui.cloudservice.clipboard;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.xiaomi.opensdk.exception.UnretriableException;

public class ClipboardService extends IntentService {
    public ClipboardService() {
        super("ClipboardService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        String action = intent.getAction();
        Log.d("ClipboardConstant", "ClipboardService action:" + action);
        if ("DOWNLOAD_CLIPBOARD".equals(action)) {
            try {
                boolean isEnable = ClipboardSyncManager.getInstance(this).isEnabled();
                Log.d("ClipboardConstant", "handleClipBoardPush isEnable:" + isEnable);

                if (isEnable) {
                    ClipboardSyncManager.getInstance(this).downloadClipboard();
                }
            } catch (UnretriableException e) {
                // An UnretriableException from either call ends handling for this intent; it is
                // logged, and nothing is rethrown, retried or rescheduled here.
                Log.e("ClipboardConstant", "UnretriableException in onReceive()", e);
            }
        }
    }
}
