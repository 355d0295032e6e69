/*
 * Runs first-time setup once sync is turned on, in this order: enable sync for the given
 * authorities, notify the change with true, record the activation source for analytics, and start
 * SIM activation on every slot.
 */
package com.miui.cloudservice.util;

import android.accounts.Account;
import android.content.Context;

import com.xiaomi.accountsdk.activate.ActivateManager;

import java.util.List;

import miui.cloud.CloudSyncUtils;
import miui.cloud.common.XLogger;
import miui.cloud.finddevice.FindDeviceStatusManagerProvider;
import miui.telephony.CloudTelephonyManager;

public class InitialEnableSyncUtil {
    public static void initEnableSync(Context context, Account account, List<String> authorities, String source) {
        SyncSettingUtil.enableSyncForAuthorities(context, account, authorities, source);
        notifyInitialEnableSyncStatusChanged(context);
        initialAnalyseActivateSource(context);
        initialActivateAllSims(context);
    }

    private static void notifyInitialEnableSyncStatusChanged(Context context) {
        SyncSettingUtil.notifyEnableSyncStatusChanged(context, true);
    }

    private static void initialAnalyseActivateSource(Context context) {
        XLogger.logd("InitialEnableSyncUtil", "analytics");
        // The event name, the true flag and the provision package name are passed as fixed values.
        CloudSyncUtils.analyseActivateSource(context, "event_value_brivator_activate_source_account", true, "com.android.provision");
    }

    private static void initialActivateAllSims(Context context) {
        int activateFlag;
        // The flag given to activation depends on the last find-device status: 14 when it was
        // open, otherwise 6.
        if (FindDeviceStatusManagerProvider.isLastStatusOpen(context)) {
            XLogger.debug("InitialEnableSyncUtil", "find device is opened");
            activateFlag = 14;
        } else {
            activateFlag = 6;
        }
        ActivateManager activateManager = ActivateManager.get(context);
        // The slot count is read again on each pass; with zero slots, no activation starts.
        for (int simIndex = 0; simIndex < CloudTelephonyManager.getMultiSimCount(); simIndex++) {
            activateManager.startActivateSim(simIndex, 2, null, null, activateFlag, false);
        }
    }
}
