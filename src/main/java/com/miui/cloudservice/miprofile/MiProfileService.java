package com.miui.cloudservice.miprofile;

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
            MpLog.e(TAG, "intent is null, which should never happen!");
            return;
        }
        MpLog.d(TAG, "onHandleIntent(): intent = " + intent);

        if ("com.miui.cloudservice.miprofile.action.DELETE".equals(intent.getAction())) {
            String ssid = intent.getStringExtra("id");
            MiProfileHttp.deleteMiProfile(this, ssid);
        }
    }
}
