/*
 * Shows one sync item as a row whose summary is an item count and whose text says whether sync is
 * on for the account; clicking it launches the given intent. refresh takes a map from sync key to
 * SyncInfo and updates the summary, the on/off text and the enabled state before asking for a
 * rebind.
 */
package com.miui.cloudservice.ui.preference;

import sync.SyncInfo;
import sync.SyncSettings;
import sync.SyncStatus;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;

import feature.FeatureUtils;

import com.miui.cloudservice.R;

import java.util.Map;

import miuix.preference.TextPreference;

public class SyncItemPreference extends TextPreference {
    private Context context;
    private String syncKey;
    private Account account;

    public SyncItemPreference(Context context, String syncKey, Intent intent, Account account) {
        super(context);
        this.syncKey = syncKey;
        this.context = context;
        this.account = account;
        setIntent(intent);
    }

    private void updateEnabledState() {
        // Disabled when the feature is unsupported or sync is restricted.
        setEnabled(FeatureUtils.isSupported() && !SyncSettings.isRestricted(getContext()));
    }

    /**
     * Null, empty or non-numeric counts become 0, e.g. "12" gives 12 and "n/a" gives 0, so a bad
     * field cannot break the summary.
     */
    private int parseCount(String value) {
        if (value == null || value.isEmpty()) {
            return 0;
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The map is raw; the value for this key must be a SyncInfo or the cast fails.
     */
    private void updateSummary(Map countMap) {
        if (countMap == null) {
            setSummary(null);
            return;
        }
        SyncInfo syncInfo = (SyncInfo) countMap.get(this.syncKey);
        if (syncInfo == null) {
            setSummary(null);
            return;
        }
        int totalCount;
        // This one key sums two counts, e.g. album "12" and video "3" give 15; every other key
        // uses the single count.
        if ("com.miui.gallery.cloud.provider".equals(this.syncKey)) {
            totalCount = parseCount(syncInfo.getAlbumCount())
                    + parseCount(syncInfo.getVideoCount());
        } else {
            totalCount = parseCount(syncInfo.getCount());
        }
        // The total both selects the plural form and is filled into the text.
        setSummary(this.context.getResources().getQuantityString(
                R.plurals.sync_item_count, totalCount, totalCount));
    }

    private void updateSwitchState() {
        setText(!SyncStatus.isEnabled(this.context, this.account, this.syncKey) ?
                R.string.sync_item_off : R.string.sync_item_on);
    }

    public String getSyncKey() {
        return this.syncKey;
    }

    public void refresh(Map countMap) {
        updateSummary(countMap);
        updateSwitchState();
        updateEnabledState();
        notifyChanged();
    }
}
