/*
 * Logs a view-more event on the storage manage page and opens cloud data management. Returning
 * true marks the preference click as handled, so no default handling follows.
 */
package com.miui.cloudservice.ui;

import androidx.preference.Preference;

import com.miui.cloudservice.stat.StatReporter;
import com.miui.cloudservice.util.CloudHelper;

class ViewMoreClickListener implements Preference.OnPreferenceClickListener {
    final StorageManageFragment fragment;

    ViewMoreClickListener(StorageManageFragment storageManageFragment) {
        fragment = storageManageFragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        StatReporter.recordEvent("category_storage_manage_page", "key_view_more_clicked");
        CloudHelper.openManageCloudData(fragment.getContext());
        return true;
    }
}
