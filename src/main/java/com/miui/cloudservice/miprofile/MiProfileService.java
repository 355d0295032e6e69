/*
 * Deletes a profile on the server when started with the DELETE action and an "id" extra;
 * IntentService handles each intent in turn on its worker thread, and any other action is ignored.
 */
package com.miui.cloudservice.miprofile;

import miui.cloud.common.XLogger;

import android.app.IntentService;
import android.content.Intent;

public class MiProfileService extends IntentService {
    private static final String TAG = "MiProfileService";

    public MiProfileService() {
        super("MiProfileService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            XLogger.error(TAG, "intent is null, which should never happen!");
            return;
        }
        XLogger.debug(TAG, "onHandleIntent(): intent = " + intent);

        if ("com.miui.cloudservice.miprofile.action.DELETE".equals(intent.getAction())) {
            String ssid = intent.getStringExtra("id");
            // The boolean result is discarded, so nothing reports back to the sender.
            MiProfileHttp.deleteMiProfile(this, ssid);
        }
    }
}
