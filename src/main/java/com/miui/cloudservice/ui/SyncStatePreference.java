/*
 * Checkbox preference that shows the sync state of one account, optionally tied to a SIM slot and
 * ICC id. Callers set the account and SIM info, then call refreshState. It derives the checked
 * state, summary and enabled state from SIM presence, activation, the per-slot or general sync
 * switch, virtual SIM use and the master sync setting.
 */
package com.miui.cloudservice.ui;

import android.accounts.Account;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.preference.CheckBoxPreference;
import androidx.preference.PreferenceViewHolder;

import com.miui.cloudservice.R;
import com.miui.cloudservice.sync2.SyncStatusMessages;
import com.miui.cloudservice.util.CloudHelper;
import com.miui.cloudservice.util.DeviceUtils;
import com.miui.cloudservice.util.SyncEnabledChecker;

import app.sync.util.SyncSettings;

import miui.cloud.provider.MiuiSettings;

public class SyncStatePreference extends CheckBoxPreference {
    private Account account;
    private CharSequence defaultSummary;
    private String iccId;
    // -1 means the preference is not bound to a SIM slot.
    private int slotId;

    public SyncStatePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Keeps the summary given in XML so refreshState can restore it when sync is off or there
        // is no last-sync text.
        this.defaultSummary = getSummary();
    }

    public int getSlotId() {
        return this.slotId;
    }

    public void refreshState() {
        boolean simSlotAvailable;
        boolean needActive;
        // slotId stays 0 until setSimInfo is called, so the unbound value -1 must be set
        // explicitly.
        if (this.slotId != -1) {
            simSlotAvailable = true;
        } else {
            simSlotAvailable = false;
        }
        boolean missSim = simSlotAvailable && !DeviceUtils.isSimInserted(this.slotId);
        if (!simSlotAvailable || !DeviceUtils.isSimActivating(this.slotId)) {
            needActive = false;
        } else {
            needActive = true;
        }
        boolean syncDisabled;
        if (simSlotAvailable) {
            syncDisabled = !SyncEnabledChecker.isSyncEnabledForSlot(getContext(), this.account, this.iccId, this.slotId);
        } else {
            syncDisabled = !SyncEnabledChecker.isSyncEnabled(getContext(), this.account, this.iccId);
        }
        // True only when this slot holds a virtual SIM of the DC-only type; such a slot is
        // disabled, but its checked state still follows the sync flags.
        boolean virtualOnly = simSlotAvailable && CloudHelper.isMiuiUi() && MiuiSettings.VirtualSim.isVirtualSimEnabled(getContext()) && MiuiSettings.VirtualSim.getVirtualSimType(getContext()) == MiuiSettings.VirtualSim.get_DC_ONLY_VIRTUAL_SIM() && MiuiSettings.VirtualSim.getVirtualSimSlotId(getContext()) == this.slotId;
        boolean syncUnavailable = !SyncSettings.isMasterSyncAutomatically();
        // Priority order: a missing SIM wins over activation, which wins over sync being off; for
        // example, a slot with no SIM but sync on still shows no_sim and is unchecked.
        if (missSim) {
            setSummary(R.string.no_sim);
            setChecked(false);
        } else if (needActive) {
            setSummary(R.string.activating);
            setChecked(false);
        } else if (syncDisabled) {
            setSummary(this.defaultSummary);
            setChecked(false);
        } else {
            CharSequence lastSyncTime = SyncStatusMessages.getLastSyncTextForAccount(getContext(), this.account, this.iccId);
            setSummary(TextUtils.isEmpty(lastSyncTime) ? this.defaultSummary : lastSyncTime);
            setChecked(true);
        }
        // Enabling is decided apart from checking: with master sync off the box can still show
        // checked but cannot be toggled.
        if (needActive || missSim || virtualOnly || syncUnavailable) {
            setEnabled(false);
        } else {
            setEnabled(true);
        }
        notifyChanged();
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // Forces the checkbox widget visible on every bind.
        holder.itemView.findViewById(android.R.id.checkbox).setVisibility(View.VISIBLE);
    }

    public void setAccount(Account account) {
        this.account = account;
    }

    public void setSimInfo(String iccId, int slotId) {
        this.iccId = iccId;
        this.slotId = slotId;
    }
}
