/*
 * Shows one account data type's sync setting as a check-box row. refresh first enables the row
 * only when neither sync-blocking flag is set and cloud is available. It then takes the checked
 * state and summary from one of two sources. In sync mode it reads the stored status from
 * SyncStatusHub; otherwise it runs live account checks. onBindViewHolder then shows either the
 * checkbox or an On/Off label. release clears the main-thread handler's queue.
 */
package com.miui.cloudservice.ui.preference;

import com.miui.cloudservice.R;

import utils.AccountSyncChecker;
import utils.AccountUtils2;
import utils.PreferenceReleaser;
import utils.SyncEnabledChecker;
import utils.SyncStateHelper;

import sync.SyncCheckHelper;
import sync.SyncTextFormatter;

import components.SyncStatusHub;

import callbacks.Refreshable;

import logging.Logger;

import android.accounts.Account;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceViewHolder;

import com.xiaomi.cloudkit.service.SyncStatusResult;

import device.DeviceUtils;

import java.util.Map;

import miuix.preference.CheckBoxPreference;

public final class BrivaTorSettingPreference extends CheckBoxPreference implements Refreshable {
    private final Handler mainHandler;
    private String dataType;
    private Account account;
    private int order;
    private final boolean syncMode;

    /**
     * Every instance gets the same key, whatever its data type. The handler is bound to the main
     * looper so that release can drop anything queued on it.
     */
    public BrivaTorSettingPreference(Context context, Account account, String dataType, int order, boolean syncMode) {
        super(context);
        this.account = account;
        this.dataType = dataType;
        this.order = order;
        this.syncMode = syncMode;
        this.mainHandler = new Handler(Looper.getMainLooper());
        setKey("key_mi_cloud_setting");
    }

    private boolean isCloudAvailable() {
        // True only on a supported device where hasAccount reports true.
        return DeviceUtils.isSupported() && AccountUtils2.hasAccount(getContext());
    }

    /**
     * notifyChanged comes after both setters, so the bound row redraws once with the new checked
     * state and summary together.
     */
    private void applyCheckedWithSummaryRes(boolean checked, int summaryRes) {
        setChecked(checked);
        setSummary(summaryRes);
        notifyChanged();
    }

    private void applyCheckedWithSummary(boolean checked, String summary) {
        setChecked(checked);
        setSummary(summary);
        notifyChanged();
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        Logger.log("BrivaTorSettingPreference", "onBindViewHolder" + dataType);

        // With no intent the row is a plain toggle. With an intent the checkbox is hidden and
        // status_text shows On or Off, taken from isChecked at bind time.
        if (getIntent() == null) {
            holder.itemView.findViewById(android.R.id.checkbox).setVisibility(View.VISIBLE);
            holder.itemView.findViewById(R.id.status_text).setVisibility(View.GONE);
        } else {
            holder.itemView.findViewById(android.R.id.checkbox).setVisibility(View.GONE);
            TextView textView = (TextView) holder.itemView.findViewById(R.id.status_text);
            textView.setVisibility(View.VISIBLE);
            textView.setText(isChecked() ? R.string.status_on : R.string.status_off);
        }
    }

    @Override
    public void refresh(Map stateMap) {
        // active holds when the data type is syncable but sync is not allowed; inactive holds when
        // it is syncable and sync is active. Either one disables the row. Example: syncable,
        // allowed, not active, supported device with an account gives false, false, so the row is
        // enabled.
        boolean active = AccountSyncChecker.isSyncable(dataType) && !SyncStateHelper.isSyncAllowed();
        boolean inactive = AccountSyncChecker.isSyncable(dataType) && SyncStateHelper.isSyncActive();
        setEnabled(!inactive && !active && isCloudAvailable());
        // In sync mode stateMap is ignored and the stored status decides the row.
        if (syncMode) {
            refreshSyncStatus();
        } else {
            updatePreferenceState(stateMap, active, inactive);
        }
    }

    public String getDataType() {
        return dataType;
    }

    @Override
    public boolean isSyncMode() {
        return syncMode;
    }

    public int getSortOrder() {
        return order;
    }

    /**
     * applySyncState uses this as the summary of an unchecked row; here it is always empty.
     */
    public String getEmptySummary(String dataType) {
        return "";
    }

    /**
     * Only an unchecked row has its summary reset; a checked row keeps its old summary until the
     * caller sets a new one.
     */
    public void applySyncState(boolean checked) {
        setVisible(true);
        if (!checked) {
            String summary = getEmptySummary(dataType);
            setSummary(summary);
        }
        setChecked(checked);
        notifyChanged();
    }

    public void refreshSyncStatus() {
        SyncStatusResult status = SyncStatusHub.SyncStatusStore.getStatus(dataType);
        // A missing status counts the same as sync off. When sync is on but failed, the summary is
        // left as it was.
        if (status == null || !status.isSyncOn()) {
            applySyncState(false);
        } else {
            applySyncState(true);
            if (!status.isFail()) {
                // A negative success time is clamped, so -5 is formatted as 0.
                long syncSuccessTime = Math.max(status.getSuccessTime(), 0L);
                String summary = SyncTextFormatter.formatTime(getContext(), syncSuccessTime);
                setSummary(summary);
            }
        }
    }

    /**
     * Checks run in this order: sync disabled, then active, then inactive, each leaving the row
     * unchecked. Only when all pass is it checked, with the reauth message replacing the formatted
     * summary if reauth is needed. stateMap is not read.
     */
    public void updatePreferenceState(Map stateMap, boolean active, boolean inactive) {
        Context context = getContext();
        if (!SyncEnabledChecker.isEnabled(context, account, dataType)) {
            applyCheckedWithSummary(false, "");
            return;
        }
        if (active) {
            applyCheckedWithSummaryRes(false, R.string.summary_sync_not_allowed);
            return;
        }
        if (inactive) {
            applyCheckedWithSummaryRes(false, R.string.summary_sync_active);
            return;
        }
        boolean reauthenticate = SyncCheckHelper.isReauthNeeded(getContext(), account, dataType);
        String summary = SyncTextFormatter.formatSummary(context, account, dataType);
        applyCheckedWithSummary(true, reauthenticate ? getContext().getString(R.string.summary_reauth_needed) : summary);
    }

    @Override
    public void release() {
        PreferenceReleaser.releaseAll();
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
    }
}
