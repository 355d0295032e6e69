/*
 * Handles the synced-count task for BrivaTorWipeDataConfirmActivity. Each reported provider type
 * adds its view to the flex layout when a view is built. A completed empty list finishes the
 * activity with RETAIN_DATA.
 */
package com.miui.cloudservice.ui;

import android.view.View;

import java.util.List;

class WipeDataConfirmCallback implements BrivaTorWipeDataConfirmActivity.SyncedCountTask.SyncedCallback {

    final BrivaTorWipeDataConfirmActivity activity;

    WipeDataConfirmCallback(BrivaTorWipeDataConfirmActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgress(String providerType) {
        // Both callbacks return early once the activity is finishing or destroyed, so a closing
        // screen gets no new views or result.
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        View spot = activity.loadProviderView(providerType);
        if (spot != null) {
            activity.flexLayout.addView(spot);
        }
    }

    @Override
    public void onComplete(List<String> availableTypes) {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        if (availableTypes.isEmpty()) {
            activity.finishWithResult(BrivaTorWipeDataConfirmActivity.WipeResult.RETAIN_DATA);
        }
    }
}
