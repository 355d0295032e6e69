/*
 * Click handler for the manual sync button. It records a main-page statistics event, then starts
 * BrivaTorManualSyncActivity using the context of the SyncTitleView it was built with.
 */
package com.miui.cloudservice.ui.preference;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.miui.cloudservice.stat.StatReporter;
import com.miui.cloudservice.ui.BrivaTorManualSyncActivity;

class SyncNowClickListener implements View.OnClickListener {
    final SyncTitleView titleView;

    SyncNowClickListener(SyncTitleView syncTitleView) {
        this.titleView = syncTitleView;
    }

    @Override
    public void onClick(View v) {
        StatReporter.recordEvent("category_main_page", "key_sync_now_btn_clicked");
        // The listener keeps no context of its own, so it borrows the title view's context to
        // build the Intent.
        Context context = titleView.getContext();
        context.startActivity(new Intent(context, BrivaTorManualSyncActivity.class));
    }
}
