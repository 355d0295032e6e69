/*
 * A checkbox preference that shows whether one sync authority is on for an account, and can be set
 * up in one of two ways: with a plain checkbox, or with an on/off text label when an intent is
 * attached. Two static maps link each authority to a summary string resource. The second map
 * overrides the first when the authority's provider is not the default one. The "notes" entry is
 * added to the first map lazily on the first construction, because it needs a Context. updateState
 * must be called to recompute the checked state, summary and enabled state. It then calls
 * notifyChanged so onBindViewHolder redraws the widget to match.
 */
package com.miui.cloudservice.ui;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.preference.CheckBoxPreference;
import androidx.preference.PreferenceViewHolder;

import com.miui.cloudservice.R;
import com.miui.cloudservice.util.AccountUtils;
import com.miui.cloudservice.util.AuthorityUtils;
import com.miui.cloudservice.util.ChainedHashMap;
import com.miui.cloudservice.util.DeviceUtils;
import com.miui.cloudservice.util.SyncEnabledChecker;
import com.miui.cloudservice.util.UiUtils;
import com.miui.cloudservice.sync2.SyncConditions;
import com.miui.cloudservice.sync2.SyncStatusMessages;
import app.sync.util.ProviderFilters;
import app.sync.util.SyncSettings;

import miui.os.Build;

public final class BrivaTorSettingPreference extends CheckBoxPreference {
    private static final ChainedHashMap<String, Integer> googleSummaryByAuthority;
    private static boolean initialized;
    private static final ChainedHashMap<String, Integer> summaryByAuthority;
    private Account account;
    private String authority;
    private int syncType;
    private Intent intent = new Intent();

    static {
        ChainedHashMap<String, Integer> summaries = new ChainedHashMap<>();
        summaryByAuthority = summaries;
        summaries.addEntry("com.miui.gallery.cloud.provider", R.string.brivator_setting_gallery_summary);
        summaries.addEntry("sms", R.string.brivator_setting_sms_summary);
        summaries.addEntry("com.android.contacts", R.string.brivator_setting_contact_summary);
        summaries.addEntry("call_log", R.string.brivator_setting_calllog_summary);
        summaries.addEntry("records", R.string.brivator_setting_recorder_summary);
        summaries.addEntry("com.miui.player", R.string.brivator_setting_music_summary);
        // The wifi summary is chosen once, at class load, from the build flag, so every instance
        // in the process shares that choice.
        summaries.addEntry("wifi", Build.IS_INTERNATIONAL_BUILD ? R.string.brivator_setting_wifi_summary : R.string.brivator_setting_wifi_summary_china);
        summaries.addEntry("com.android.calendar", R.string.brivator_setting_calendar_summary);
        summaries.addEntry("com.miui.browser", R.string.brivator_setting_browser_summary);
        summaries.addEntry("com.miui.browser.global", R.string.brivator_setting_browser_summary);
        summaries.addEntry("antispam", R.string.brivator_setting_antispam_summary);
        summaries.addEntry("personal_assistant", R.string.brivator_setting_personal_assistant_summary);
        summaries.addEntry("miui.phrase", R.string.brivator_setting_phrase_summary);
        summaries.addEntry("com.android.bluetooth.ble.app.headsetdata.provider", R.string.brivator_setting_bluetooth_summary);
        ChainedHashMap<String, Integer> googleSummaries = new ChainedHashMap<>();
        googleSummaryByAuthority = googleSummaries;
        // The contacts and call_log entries reuse the same resource IDs as the first map, so
        // swapping maps changes nothing for them; only "sms" actually gets different text when its
        // provider is not the default.
        googleSummaries.addEntry("com.android.contacts", summaries.get("com.android.contacts"));
        googleSummaries.addEntry("call_log", summaries.get("call_log"));
        googleSummaries.addEntry("sms", R.string.brivator_setting_sms_summary_for_google_csp);
    }

    public BrivaTorSettingPreference(Context context, Account account, String authority, int syncType, Intent intent) {
        super(context);
        this.account = account;
        this.authority = authority;
        this.syncType = syncType;
        // Must run before any getSummary call, or a "notes" preference would find no entry and
        // show an empty summary.
        initNotesSummary(context);
        // This widget layout supplies the R.id.sync_status TextView that onBindViewHolder shows or
        // hides.
        setWidgetLayoutResource(R.layout.preference_widget_setting);
        setIntent(intent);
    }

    /**
     * The static flag makes this run once per process, so the resource picked from the first
     * constructing Context stays for all later instances.
     */
    private static void initNotesSummary(Context context) {
        if (!initialized) {
            summaryByAuthority.addEntry("notes", UiUtils.pickResIdForNoteVersion(context, R.string.brivator_setting_notes_summary, R.string.brivator_setting_notes_summary_v2));
            initialized = true;
        }
    }

    /**
     * Returns an empty string when neither map knows the authority. For example, "sms" on a
     * non-default provider yields the google_csp text, while an unknown "foo" yields "".
     */
    private String getSummary(String authority) {
        Integer summaryRes = summaryByAuthority.get(authority);
        if (!ProviderFilters.isDefaultProvider(getContext(), authority)) {
            Integer googleSummaryRes = googleSummaryByAuthority.get(authority);
            if (googleSummaryRes != null) {
                summaryRes = googleSummaryRes;
            }
        }
        return summaryRes != null ? getContext().getString(summaryRes) : "";
    }

    public String getAuthority() {
        return this.authority;
    }

    public int getSyncType() {
        return this.syncType;
    }

    /**
     * Only the first matching branch sets the checked state and summary, in this priority: no SIM,
     * activating, sync disabled, syncing, then idle. Master sync does not affect the checked
     * state, only the enabled state. For example, an enabled, idle authority with master sync off
     * stays checked and shows its last-sync text, but is disabled.
     */
    public void updateState() {
        // Both SIM checks apply only to authorities that need activation; for all other
        // authorities, noSim and activating are false.
        boolean noSim = AuthorityUtils.needsActivation(this.authority) && !DeviceUtils.hasInsertedSim();
        boolean activating = AuthorityUtils.needsActivation(this.authority) && DeviceUtils.isAnySimActivating();
        boolean syncDisabled = !SyncEnabledChecker.isSyncEnabled(getContext(), this.account, this.authority);
        boolean isSyncing = SyncConditions.isSyncing(getContext(), this.account, this.authority);
        boolean masterSyncOff = !SyncSettings.isMasterSyncAutomatically();
        boolean isSameAccountOnSecondaryUser = AccountUtils.isSameAccountOnSecondaryUser(getContext());
        if (noSim) {
            setChecked(false);
            setSummary(R.string.no_sim);
        } else if (activating) {
            setChecked(false);
            setSummary(R.string.activating);
        } else if (syncDisabled) {
            setChecked(false);
            setSummary(getSummary(this.authority));
        } else if (isSyncing) {
            setChecked(true);
            setSummary(R.string.brivator_preference_syncing);
        } else {
            setChecked(true);
            String lastSyncTextForAccount = SyncStatusMessages.getLastSyncTextForAccount(getContext(), this.account, this.authority);
            // Falls back to the static summary when no last-sync text exists, so the row is never
            // left with an empty summary when a map entry exists.
            if (TextUtils.isEmpty(lastSyncTextForAccount)) {
                lastSyncTextForAccount = getSummary(this.authority);
            }
            setSummary((CharSequence) lastSyncTextForAccount);
        }
        if (!activating && !noSim && !masterSyncOff && !isSameAccountOnSecondaryUser) {
            setEnabled(true);
        } else {
            setEnabled(false);
        }
        // Forces a rebind, so the sync on/off label in onBindViewHolder follows the new checked
        // state.
        notifyChanged();
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        Log.v("BrivaTorSettingPref", "onBindView(): " + this.authority);
        // Without an intent the plain checkbox is shown, otherwise a sync on/off label.
        if (getIntent() == null) {
            holder.itemView.findViewById(android.R.id.checkbox).setVisibility(View.VISIBLE);
            holder.itemView.findViewById(R.id.sync_status).setVisibility(View.GONE);
            return;
        }
        holder.itemView.findViewById(android.R.id.checkbox).setVisibility(View.GONE);
        TextView textView = (TextView) holder.itemView.findViewById(R.id.sync_status);
        textView.setVisibility(View.VISIBLE);
        // The label reflects the checked state that updateState last set.
        textView.setText(isChecked() ? R.string.sync_on : R.string.sync_off);
    }
}
