/*
 * A headless activity that reports a card tap and then closes. It reads the "cardId" string extra
 * from the launching intent, reports a CLICK_CARD event for that id through
 * GoogleOneBannerManager, and finishes without showing any UI.
 */
package com.miui.cloudservice.google;

import googleone.GoogleOneBannerManager;

import logging.Logger;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public final class GoogleOneDeeplinkActivity extends Activity {
    /**
     * The companion has no fields or methods, so it holds no state.
     */
    public static final DeeplinkCompanion companion = new DeeplinkCompanion(null);

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        String TAG = "GoogleOneDeeplinkActivity";

        Logger.info(TAG, "#onCreate");
        Intent intent = getIntent();
        if (intent != null) {
            String cardId = intent.getStringExtra("cardId");
            if (cardId != null) {
                Logger.info(TAG, "#onCreate: cardId=" + cardId);
                GoogleOneBannerManager.INSTANCE.reportEvent(cardId, "CLICK_CARD");
            }
        }
        // Runs on every path, so the activity finishes even when the intent or cardId is missing
        // and no event is sent.
        finish();
    }

    public static final class DeeplinkCompanion {
        public DeeplinkCompanion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }

        private DeeplinkCompanion() {
        }
    }
}
