/*
 * Click listener created for a storage management fragment. Each click passes the fragment's
 * current context to the helper.
 */
package com.miui.cloudservice.ui;

import android.view.View;

import com.miui.cloudservice.util.CloudHelper;

/**
 * Opens the quota page from the fragment's context.
 */
class QuotaPageClickListener implements android.view.View.OnClickListener {
    final StorageManageFragment fragment;

    QuotaPageClickListener(StorageManageFragment storageManageFragment) {
        fragment = storageManageFragment;
    }

    @Override
    public void onClick(View view) {
        // The context is read at click time, so a fragment that is no longer attached passes null
        // here.
        CloudHelper.openQuotaPage(fragment.getContext());
    }
}
