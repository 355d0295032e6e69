/*
 * Shows one account data type's sync state as a text row reading On or Off, rather than a
 * checkbox. The row keeps its own checked flag, and the intent passed to the constructor is what
 * it carries. refresh enables the row by the same rules as the check-box variant. It then always
 * runs the live account checks to set the flag, summary and text. There is no sync-status mode,
 * and release does nothing.
 */
package com.miui.cloudservice.ui.preference;

import com.miui.cloudservice.R;

import sync.SyncCheckHelper;
import sync.SyncTextFormatter;

import utils.AccountSyncChecker;
import utils.AccountUtils2;
import utils.SyncEnabledChecker;
import utils.SyncStateHelper;

import callbacks.Refreshable;

import logging.Logger;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;

import androidx.preference.PreferenceViewHolder;


import device.DeviceUtils;

import java.util.Map;

import miuix.preference.TextPreference;

public final class BrivaTorSettingTextPreference extends TextPreference implements Refreshable {
    private Account account;
    private String dataType;
    /**
     * Set only by the two apply helpers; read for the On/Off text and the bind log.
     */
    private boolean checked;
    private int order;

    public BrivaTorSettingTextPreference(Context context, Account account, String dataType, int order, Intent extraIntent) {
        super(context);
        this.account = account;
        this.dataType = dataType;
        this.order = order;
        this.setIntent(extraIntent);
    }

    private boolean isCloudAvailable() {
        return DeviceUtils.isSupported() && AccountUtils2.hasAccount(this.getContext());
    }

    /**
     * Both helpers keep the checked flag and the On/Off text in step, so the label always matches
     * the flag.
     */
    private void applyCheckedWithSummaryRes(boolean checked, int summary) {
        this.checked = checked;
        setSummary(summary);
        setText(checked ? R.string.status_on : R.string.status_off);
        notifyChanged();
    }

    private void applyCheckedWithSummary(boolean checked, String summary) {
        this.checked = checked;
        setSummary(summary);
        setText(checked ? R.string.status_on : R.string.status_off);
        notifyChanged();
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder v) {
        super.onBindViewHolder(v);
        Logger.log("BrivaTorSettingTextPreference", "onBindView(): " + this.dataType + " isChecked: " + this.checked);
    }

    @Override
    public void refresh(Map status) {
        // Example: a syncable type while sync is active gives active false and inactive true. The
        // row is then disabled, and updatePreferenceState shows summary_sync_active.
        boolean active = AccountSyncChecker.isSyncable(this.dataType) && !SyncStateHelper.isSyncAllowed();
        boolean inactive = AccountSyncChecker.isSyncable(this.dataType) && SyncStateHelper.isSyncActive();
        this.setEnabled(!inactive && !active && this.isCloudAvailable());
        this.updatePreferenceState(status, active, inactive);
    }

    @Override
    public boolean isSyncMode() {
        // Always false, so callers never treat this row as driven by stored sync status.
        return false;
    }

    @Override
    public void release() {
    }

    public void updatePreferenceState(Map status, boolean active, boolean inactive) {
        Context context = getContext();
        // The active and inactive flags are checked before the enabled setting, which is the
        // reverse of BrivaTorSettingPreference; active wins when both are set.
        if (active || inactive) {
            applyCheckedWithSummaryRes(false, active ? R.string.summary_sync_not_allowed : R.string.summary_sync_active);
            return;
        }
        if (!SyncEnabledChecker.isEnabled(context, account, dataType)) {
            applyCheckedWithSummary(false ,"");
            return;
        }
        // When reauth is needed the row still reads On; only the summary changes to the reauth
        // message.
        boolean reauthenticate = SyncCheckHelper.isReauthNeeded(getContext(), account, dataType);
        String summary = SyncTextFormatter.formatSummary(context, account, dataType);
        applyCheckedWithSummary(true, reauthenticate ? getContext().getString(R.string.summary_reauth_needed) : summary);
    }
}
