/*
 * Shows a recycle bin entry that can be clicked at any time and opens the trash page URL from
 * CloudHelper inside WXEntryActivity.
 */
package com.miui.cloudservice.ui.preference;

import android.content.Context;
import android.content.Intent;

import com.miui.cloudservice.R;
import com.miui.cloudservice.stat.StatHelper;
import com.miui.cloudservice.util.CloudHelper;
import com.miui.cloudservice.wxapi.WXEntryActivity;

import miui.preference.ValuePreference;

public class RecycleBinPreference extends ValuePreference {

    public RecycleBinPreference(Context context) {
        super(context);
        setShowRightArrow(true);
        setIcon(R.drawable.icon_delete_items);
        setTitle(R.string.brivator_main_head_menu_recycle_bin_title);
        setSummary(R.string.brivator_main_head_menu_recycle_bin_summary);
    }

    @Override
    protected void onClick() {
        super.onClick();
        // Recorded on every click, before the URL is read and the activity is started.
        StatHelper.recordCountEvent("category_storage_manage_page",
                "key_recycle_bin_pref_clicked");
        String recycleBinUrl = CloudHelper.getTrashUrl(getContext());
        Intent intent = new Intent(getContext(), WXEntryActivity.class);
        // The URL is passed under this extra key as returned, without any check.
        intent.putExtra("com.miui.sdk.hybrid.extra.URL", recycleBinUrl);
        getContext().startActivity(intent);
    }
}
