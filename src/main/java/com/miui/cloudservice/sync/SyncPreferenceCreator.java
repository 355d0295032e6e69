/*
 * Builds settings-screen preference entries for the sync authorities of one account.
 * createPreference decides whether an authority gets a sync-settings intent and copies a
 * stat_key_source extra into it. It then resolves the authority's content provider to give the
 * entry its icon, label, key and a SIM-based sync type. createManualPreference does the same
 * lookup for a simpler manual-sync entry. Both return null when the authority resolves to no
 * provider.
 */
package com.miui.cloudservice.sync;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;

import com.miui.cloudservice.R;
import com.miui.cloudservice.util.PermissionUtils;
import com.miui.cloudservice.util.UiUtils;
import com.miui.cloudservice.ui.BrivaTorManualSyncPreference;
import com.miui.cloudservice.ui.BrivaTorSettingPreference;

import app.sync.util.FindDeviceSupport;
import app.sync.util.SyncSettingsIntent;

import java.util.ArrayList;
import java.util.List;

public class SyncPreferenceCreator {
    /**
     * Authorities listed here get no settings intent unless FindDeviceSupport reports support.
     */
    private static final List<String> restrictedAuthorities = new ArrayList<String>();
    private Account account;
    private Context context;

    static {
        restrictedAuthorities.add("com.android.contacts");
        restrictedAuthorities.add("records");
    }

    private SyncPreferenceCreator(Context context, Account account) {
        this.account = account;
        this.context = context;
    }

    /**
     * Returns null for a null account, so callers must check the result before use.
     */
    public static SyncPreferenceCreator of(Context context, Account account) {
        if (account == null) {
            return null;
        }
        return new SyncPreferenceCreator(context, account);
    }

    public BrivaTorSettingPreference createPreference(String authority, Intent intent) {
        Intent settingsIntent;
        // Example: "com.android.contacts" without find-device support gets a null intent, while
        // any unlisted authority always gets one; copySourceExtra and the preference accept the
        // null.
        if (!restrictedAuthorities.contains(authority) || FindDeviceSupport.isSupported()) {
            settingsIntent = SyncSettingsIntent.createSyncSettingsIntent(this.context, this.account, authority);
        } else {
            settingsIntent = null;
        }
        copySourceExtra(settingsIntent, intent);
        return buildPreference(this.account, authority, settingsIntent);
    }

    private BrivaTorSettingPreference buildPreference(Account account, String authority, Intent intent) {
        ProviderInfo resolveContentProvider = this.context.getPackageManager().resolveContentProvider(authority, 0);
        if (resolveContentProvider == null) {
            Log.w("SyncPreferenceCreator", "no provider info for authority:" + authority);
            return null;
        }
        int syncType = getSyncType(this.context, authority);
        BrivaTorSettingPreference brivaTorSettingPreference = new BrivaTorSettingPreference(this.context, account, authority, syncType, intent);
        // setPersistent(false) keeps the entry from writing its value into shared preferences.
        brivaTorSettingPreference.setPersistent(false);
        brivaTorSettingPreference.setIcon(getIcon(resolveContentProvider));
        brivaTorSettingPreference.setTitle(getLabel(resolveContentProvider, authority));
        brivaTorSettingPreference.setKey(authority);
        return brivaTorSettingPreference;
    }

    public BrivaTorManualSyncPreference createManualPreference(String authority) {
        // Unlike createPreference, no intent or sync type is attached, and a missing provider
        // gives null here too.
        ProviderInfo resolveContentProvider = this.context.getPackageManager().resolveContentProvider(authority, 0);
        if (resolveContentProvider == null) {
            Log.w("SyncPreferenceCreator", "no provider info for authority:" + authority);
            return null;
        }
        BrivaTorManualSyncPreference brivaTorManualSyncPreference = new BrivaTorManualSyncPreference(this.context);
        brivaTorManualSyncPreference.setKey(authority);
        brivaTorManualSyncPreference.setPersistent(false);
        brivaTorManualSyncPreference.setIcon(getIcon(resolveContentProvider));
        brivaTorManualSyncPreference.setTitle(getLabel(resolveContentProvider, authority));
        return brivaTorManualSyncPreference;
    }

    private String getLabel(ProviderInfo providerInfo, String authority) {
        // An empty or missing label falls back to the raw authority string, for example "records".
        CharSequence loadLabel = providerInfo.loadLabel(this.context.getPackageManager());
        if (TextUtils.isEmpty(loadLabel)) {
            Log.e("SyncPreferenceCreator", "Provider needs a label for authority '" + authority + "'");
            loadLabel = authority;
        }
        return loadLabel.toString();
    }

    private Drawable getIcon(ProviderInfo providerInfo) {
        Drawable loadIcon = providerInfo.loadIcon(this.context.getPackageManager());
        // Scaled to the preference_icon_img width and height dimensions so every entry shows the
        // same icon size.
        return UiUtils.scaleDrawable(this.context, loadIcon, this.context.getResources().getDimensionPixelSize(R.dimen.preference_icon_img_width), this.context.getResources().getDimensionPixelSize(R.dimen.preference_icon_img_height));
    }

    private void copySourceExtra(Intent intent, Intent sourceIntent) {
        String source;
        // Copies the extra only when both intents exist and the source is non-empty; otherwise the
        // target intent is left unchanged.
        if (!(intent == null || sourceIntent == null || (source = sourceIntent.getStringExtra("stat_key_source")) == null || source.isEmpty())) {
            intent.putExtra("stat_key_source", source);
        }
    }

    private int getSyncType(Context context, String authority) {
        // Gives -1 while READ_PHONE_STATE still needs to be requested; otherwise the default SIM
        // index for this authority is used.
        if (PermissionUtils.shouldRequestPermissions(context, new String[]{"android.permission.READ_PHONE_STATE"})) {
            return -1;
        }
        return miui.cloud.CloudSyncUtils.getSyncPrefDefaultSimIndex(context, authority);
    }
}
