/*
 * Turns on sync for a caller-supplied list of authorities once privacy consent is confirmed for
 * the signed-in Xiaomi account. It runs as a foreground intent service. startSync packs the list
 * into the intent, and onCreate goes to the foreground before onHandleIntent runs. International
 * builds first run a termination check. They then try to record sync consent on the server with up
 * to three attempts, and show a privacy notification if consent is not obtained. Other builds only
 * query one consent key and log when it is off.
 */
package com.miui.cloudservice.cloudcontrol;

import logging.Logger;

import android.accounts.Account;
import android.app.IntentService;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.miui.cloudservice.R;
import com.miui.cloudservice.network.error.HttpResponseException;
import com.miui.cloudservice.notification.NotificationCenter;
import com.miui.cloudservice.privacy.PrivacyApi;
import com.miui.cloudservice.privacy.PrivacyHelper;
import com.miui.cloudservice.util.ActivationSyncSetup;
import com.miui.cloudservice.util.NotificationChannelUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import miui.accounts.ExtraAccountManager;
import miui.os.Build;

import org.json.JSONException;

import sdk.SdkInitializer;
import sdk.cloud.base.crypto.EncryptionException;
import termination.ServiceTerminationHelper;

public class InitialPrivacyCheckAndEnableSyncService extends IntentService {

    private static final String TAG = "InitialPrivacyCheckAndEnableSyncService";
    private static final int INITIAL_PRIVACY_CHECK_NOTIFY_ID = 100;

    /**
     * Intent extra that carries the authority list from startSync to onHandleIntent.
     */
    private final static String EXTRA_KEY_ENABLE_SYNC_AUTHORITIES =
            "key_enable_sync_authorities";


    public InitialPrivacyCheckAndEnableSyncService() {
        super(TAG);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Android stops an app whose service was started with startForegroundService, as startSync
        // does, if it does not call startForeground in time, so this runs before any work.
        showForegroundNotification();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        ArrayList<String> enableItems =
                intent.getStringArrayListExtra(EXTRA_KEY_ENABLE_SYNC_AUTHORITIES);
        Account account = ExtraAccountManager.getXiaomiAccount(this);
        boolean isInternationalBuild = Build.IS_INTERNATIONAL_BUILD;

        // The SDK is set up whenever an account exists, even when the list extra is missing and
        // nothing else follows.
        if (account != null) {
            SdkInitializer.init(this);
        }

        // A null account or a missing extra ends the work with only a log line, while an empty
        // list still goes through the consent checks.
        if (account != null && enableItems != null) {
            if (isInternationalBuild) {
                ServiceTerminationHelper.checkTermination(this, account);
                // This call can block for several seconds, because each I/O failure adds a 1
                // second sleep before the next of its three attempts.
                if (requestGdprPermission()) {
                    ActivationSyncSetup.enableSyncAfterActivation(this, account, enableItems, TAG);
                } else {
                    showPrivacyNotification();
                }
            } else if (isPrivacyAgreed()) {
                ActivationSyncSetup.enableSyncAfterActivation(this, account, enableItems, TAG);
            } else {
                Logger.log(TAG, "privacy status is not on,close all syncs");
            }
        } else {
            Logger.log("mAccount or enable items is null, terminated");
        }
    }

    /**
     * Asks the server to set sync status on and returns whether consent was given. Example: two
     * IOExceptions and then a success give two 1 second sleeps and return the server's answer.
     * Three IOExceptions in a row, or a single parse or crypto error, drop to the stored-state
     * check at the end.
     */
    private boolean requestGdprPermission() {
        // Only I/O failures are retried; any other failure falls back to the stored state
        for (int retryPeriod = 0; retryPeriod < 3; ++retryPeriod) {
            try {
                boolean agreed = PrivacyHelper.setSyncStatus(this, true);
                // The answer is saved locally before returning, so later reads of the stored state
                // match it whether consent was granted or refused.
                PrivacyHelper.setPrivacyGranted(this, agreed);
                return agreed;
            } catch (IOException e) {
                Logger.log(TAG, e);
                Logger.log("request gdpr permission failed, sleep 1s and retry=" + retryPeriod);
                SystemClock.sleep(1000);
            } catch (HttpResponseException | JSONException
                    | EncryptionException | BadPaddingException | IllegalBlockSizeException e) {
                Logger.log(TAG, e);
                break;
            }
        }
        // Returns true unless the stored state reports a denial, so consent counts as given when
        // no denial was recorded.
        return !PrivacyHelper.isCloudPrivacyDenied(this);
    }

    private void showPrivacyNotification() {
        NotificationCenter.showNotificationNoExtras(this, "BrivaTorPrivacyNotification");
    }

    /**
     * Consent check for non-international builds: any network, response or crypto failure counts
     * as not agreed, so sync stays off.
     */
    private boolean isPrivacyAgreed() {
        try {
            return PrivacyApi.checkPrivacyKey("BRIVATOR_ALL");
        } catch (HttpResponseException | PrivacyApi.BadResponseException
                | EncryptionException | BadPaddingException | IllegalBlockSizeException | IOException e) {
            Logger.log(TAG, e);
            return false;
        }
    }

    private void showForegroundNotification() {
        Notification.Builder builder = new Notification.Builder(this)
                .setSmallIcon(R.drawable.normal_notification_small_icon)
                .setContentTitle(getString(R.string.enable_sync_setting_title));
        // Attaches the notification to a channel so it can be shown on Android versions that
        // require channels.
        NotificationChannelUtils.setNotificationChannelId(builder, "CloudServiceChannelId");
        startForeground(INITIAL_PRIVACY_CHECK_NOTIFY_ID,
                builder.build());
    }

    /**
     * The list is copied into an ArrayList because the extra needs that type. A null enableItems
     * throws here, before the service is started.
     */
    public static void startSync(Context context, List<String> enableItems) {
        Intent intent = new Intent(context, InitialPrivacyCheckAndEnableSyncService.class);
        intent.putStringArrayListExtra(EXTRA_KEY_ENABLE_SYNC_AUTHORITIES, new ArrayList<>(enableItems));
        androidx.core.content.ContextCompat.startForegroundService(context, intent);
    }
}
