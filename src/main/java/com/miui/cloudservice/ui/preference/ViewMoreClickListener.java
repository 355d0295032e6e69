/*
 * Click handler for the more-data button of PreferenceStorageManageTitle. It records a
 * storage-page statistics event, then opens cloud data management through CloudHelper with the
 * preference's context.
 */
package com.miui.cloudservice.ui.preference;

import android.view.View;

import com.miui.cloudservice.util.CloudHelper;
import com.miui.cloudservice.stat.StatReporter;

class ViewMoreClickListener implements View.OnClickListener {
    final PreferenceStorageManageTitle title;

    ViewMoreClickListener(PreferenceStorageManageTitle title) {
        this.title = title;
    }

    @Override
    public void onClick(View view) {
        StatReporter.recordEvent("category_storage_manage_page", "key_view_more_clicked");
        CloudHelper.openManageCloudData(title.getContext());
    }
}
