/*
 * Trampoline screen opened from a settings search result. onCreate reads the "proxied_type" extra
 * and checks for a Xiaomi account, then hands the type to dispatchProxiedType. That method
 * forwards to a sync settings page, the find-device screen or a hybrid web page, and the activity
 * then finishes. Sync targets go through startProviderActivity, which throws
 * ProxyActivityException when the authority has no provider or no settings intent. onCreate
 * catches that exception and opens BrivaTorMainActivity instead.
 */
package com.miui.cloudservice.ui;

import android.accounts.Account;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.miui.cloudservice.util.CloudHelper;
import com.miui.cloudservice.util.DisplayUtils;
import com.miui.cloudservice.util.IntentUtils;
import com.miui.cloudservice.wxapi.WXEntryActivity;

import app.sync.util.SyncSettingsIntent;

import miui.accounts.ExtraAccountManager;

public class SettingsSearchProxyActivity extends miuix.appcompat.app.AppCompatActivity {
    /**
     * Signals that a sync settings page could not be opened. onCreate catches it and falls back to
     * the main cloud screen.
     */
    private static class ProxyActivityException extends Exception {
        public ProxyActivityException(String message) {
            super(message);
        }
    }

    /**
     * Maps the type string to its target. For example, "sms" reaches startProviderActivity with
     * authority "sms". An unknown type matches no branch, so nothing starts and onCreate just
     * finishes.
     */
    private void dispatchProxiedType(String proxiedType, Account account) throws ProxyActivityException {
        if (TextUtils.equals("contacts", proxiedType)) {
            syncContacts(account);
        } else if (TextUtils.equals("sms", proxiedType)) {
            syncSms(account);
        } else if (TextUtils.equals("gallery", proxiedType)) {
            syncGallery(account);
        } else if (TextUtils.equals("call_log", proxiedType)) {
            syncCallLog(account);
        } else if (TextUtils.equals("recorder", proxiedType)) {
            syncRecorder(account);
        } else if (TextUtils.equals("find_device", proxiedType)) {
            openFindDevice();
        } else if (TextUtils.equals("recycle_bin", proxiedType)) {
            openRecycleBin();
        } else if (TextUtils.equals("subscribe_vip", proxiedType)) {
            openSubscribeVip();
        }
    }

    private void syncContacts(Account account) throws ProxyActivityException {
        startProviderActivity(account, "com.android.contacts");
    }

    private void syncSms(Account account) throws ProxyActivityException {
        startProviderActivity(account, "sms");
    }

    private void syncGallery(Account account) throws ProxyActivityException {
        startProviderActivity(account, "com.miui.gallery.cloud.provider");
    }

    private void syncRecorder(Account account) throws ProxyActivityException {
        startProviderActivity(account, "records");
    }

    private void openFindDevice() {
        Intent intent;
        // Tablets or multi-display devices open the device status screen directly. Other devices
        // go through the share-location entrance intent, tagged with source "settings_search".
        if (DisplayUtils.isTabletOrMultiDisplay()) {
            intent = new Intent(this, BrivaTorFindDeviceStatusActivity.class);
            IntentUtils.prepareIntent(intent);
        } else {
            intent = ShareLocationProxyActivity.createEntranceIntent("settings_search");
        }
        startActivity(intent);
    }

    /**
     * Fallback used when no Xiaomi account is signed in, since the sync pages need one.
     */
    private void openBrivaTorEntrance() {
        Intent intent = new Intent(this, BrivaTorMainActivity.class);
        IntentUtils.prepareIntent(intent);
        startActivity(intent);
    }

    private void openRecycleBin() {
        Intent webActivityIntent = new Intent(this, WXEntryActivity.class);
        // The trash page opens in WXEntryActivity, with its URL passed in the hybrid URL extra.
        webActivityIntent.putExtra("com.miui.sdk.hybrid.extra.URL", CloudHelper.getTrashUrl(this));
        IntentUtils.prepareIntent(webActivityIntent);
        startActivity(webActivityIntent);
    }

    private void syncCallLog(Account account) throws ProxyActivityException {
        startProviderActivity(account, "call_log");
    }

    private void openSubscribeVip() {
        Intent webActivityIntent = new Intent(this, WXEntryActivity.class);
        webActivityIntent.putExtra("com.miui.sdk.hybrid.extra.URL", CloudHelper.getVipUrl(this));
        IntentUtils.prepareIntent(webActivityIntent);
        startActivity(webActivityIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String proxiedType = getIntent().getStringExtra("proxied_type");
        // Both a null and an empty extra end here without starting anything.
        if (TextUtils.isEmpty(proxiedType)) {
            miui.cloud.common.XLogger.loge("Proxied type is null, exit proxy activity");
            finish();
            return;
        }
        Account account = ExtraAccountManager.getXiaomiAccount(this);
        if (account == null) {
            miui.cloud.common.XLogger.loge("Account is null, redirect login activity");
            // Without an account the sync targets cannot be built, so the main entry is opened
            // instead of dispatching.
            openBrivaTorEntrance();
            finish();
            return;
        }
        try {
            dispatchProxiedType(proxiedType, account);
        } catch (ProxyActivityException e) {
            // Any sync type whose provider or settings intent is missing lands here and opens the
            // main cloud screen instead.
            miui.cloud.common.XLogger.loge(e + " redirect to sync manage page");
            startActivity(new Intent(this, BrivaTorMainActivity.class));
        }
        finish();
    }

    private void startProviderActivity(Account account, String authority) throws ProxyActivityException {
        // Checks that the authority is installed before building the intent. An uninstalled
        // provider therefore throws instead of opening a settings page for it.
        if (getPackageManager().resolveContentProvider(authority, 0) == null) {
            throw new ProxyActivityException("Error find activity with authority: " + authority);
        }
        Intent intent = SyncSettingsIntent.createSyncSettingsIntent(this, account, authority);
        IntentUtils.prepareIntent(intent);
        // A null intent is treated like a missing provider and also throws, so onCreate can fall
        // back.
        if (intent != null) {
            startActivity(intent);
            return;
        }
        throw new ProxyActivityException("Error find activity with authority: " + authority);
    }
}
