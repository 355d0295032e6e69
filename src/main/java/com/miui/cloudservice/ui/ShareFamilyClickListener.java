package com.miui.cloudservice.ui;

import android.view.View;

import com.miui.cloudservice.stat.StatReporter;
import com.miui.cloudservice.util.CloudHelper;

/**
 * The storage page's share-with-family button: opens the cloud quota page, where the space is shared.
 */
class ShareFamilyClickListener implements View.OnClickListener {
    final StorageManageFragment fragment;

    ShareFamilyClickListener(StorageManageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        StatReporter.recordEvent("category_storage_manage_page", "key_share_family_clicked");
        CloudHelper.openQuotaPage(fragment.getContext());
    }
}
