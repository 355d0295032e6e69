/*
 * Foreground IntentService that enables sync for a list of authorities on the device account;
 * start packs the list into the intent. On an international build it first calls
 * PrivacyHelper.setSyncStatus, retrying I/O failures, and stores the returned grant. It then
 * enables sync if consent is granted and otherwise posts a privacy notification. Other builds
 * enable sync directly. onCreate goes to foreground before any intent is handled, as the
 * startForegroundService call in start requires.
 */
package com.miui.cloudservice.cloudcontrol;

import android.accounts.Account;
import android.app.IntentService;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import androidx.core.content.ContextCompat;

import com.miui.cloudservice.R;
import com.miui.cloudservice.network.error.HttpResponseException;
import com.miui.cloudservice.notification.NotificationCenter;
import com.miui.cloudservice.privacy.PrivacyHelper;
import com.miui.cloudservice.util.ActivationSyncSetup;
import com.miui.cloudservice.util.NotificationChannelUtils;

import sdk.cloud.base.crypto.EncryptionException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import miui.accounts.ExtraAccountManager;
import miui.cloud.common.XLogger;
import miui.os.Build;

import org.json.JSONException;

public class InitialGDPRPrivacyCheckAndEnableSyncService extends IntentService {
    public InitialGDPRPrivacyCheckAndEnableSyncService() {
        super("InitialGDPRPrivacyCheckAndEnableSyncService");
    }

    /**
     * Returns the grant from the first successful call after storing it. Each IOException sleeps
     * one second and retries, for three attempts at most. Parsing, crypto and HTTP errors stop the
     * loop at once.
     */
    private boolean checkPrivacyWithRetry() {
        for (int i = 0; i < 3; i++) {
            try {
                boolean granted = PrivacyHelper.setSyncStatus(this, true);
                PrivacyHelper.setPrivacyGranted(this, granted);
                return granted;
            } catch (IOException e) {
                XLogger.loge("InitialGDPRPrivacyCheckAndEnableSyncService", e);
                XLogger.loge("request gdpr permission failed, sleep 1s and retry=" + i);
                SystemClock.sleep(1000);
            } catch (BadPaddingException
                    | EncryptionException
                    | JSONException
                    | IllegalBlockSizeException
                    | HttpResponseException e) {
                XLogger.loge("InitialGDPRPrivacyCheckAndEnableSyncService", e);
                break;
            }
        }
        // Reached after all attempts failed or a non-retried error occurred; the locally stored
        // privacy state decides.
        return !PrivacyHelper.isPrivacyNotAgreed(this);
    }

    private void showPrivacyNotification() {
        NotificationCenter.showNotificationNoExtras(this, "BrivaTorPrivacyNotification");
    }

    private void startForegroundNotification() {
        Notification.Builder builder =
                new Notification.Builder(this)
                        .setSmallIcon(R.drawable.normal_notification_small_icon)
                        .setContentTitle(getString(R.string.enable_sync_setting_title));
        NotificationChannelUtils.setNotificationChannelId(builder, "CloudServiceChannelId");
        // The platform requires startForeground soon after startForegroundService. The fixed id
        // 100 means repeated starts reuse one notification.
        startForeground(100, builder.build());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        startForegroundNotification();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        ArrayList<String> authorities = intent.getStringArrayListExtra("key_enable_sync_authorities");
        Account account = ExtraAccountManager.getXiaomiAccount(this);
        boolean isInternationalBuild = Build.IS_INTERNATIONAL_BUILD;
        // Missing account or list ends the work after a log, without changing sync.
        if (account == null || authorities == null) {
            XLogger.loge("mAccount or enable items is null, terminated");
            return;
        }
        if (isInternationalBuild) {
            if (checkPrivacyWithRetry()) {
                ActivationSyncSetup.enableSyncAfterActivation(
                        this,
                        account,
                        authorities,
                        "InitialGDPRPrivacyCheckAndEnableSyncService");
            } else {
                showPrivacyNotification();
            }
        } else {
            ActivationSyncSetup.enableSyncAfterActivation(
                    this, account, authorities, "InitialGDPRPrivacyCheckAndEnableSyncService");
        }
    }

    public static void start(Context context, List<String> list) {
        Intent intent = new Intent(context, InitialGDPRPrivacyCheckAndEnableSyncService.class);
        // The list is copied into an ArrayList because the extra needs that type. Each start
        // queues one intent, and IntentService handles queued intents one at a time.
        intent.putStringArrayListExtra(
                "key_enable_sync_authorities", new ArrayList<String>(list));
        ContextCompat.startForegroundService(context, intent);
    }
}
