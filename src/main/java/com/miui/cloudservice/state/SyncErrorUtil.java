/*
 * Carries out follow-up actions for sync errors. A static map turns a raw authority name into the
 * package that owns it, and that package's main activity is opened only if it resolves. Other
 * helpers open the membership purchase screen or go through each SIM slot, starting SIM activation
 * or scheduling a single forced sync of the SIM-related authorities. All state is the package map,
 * filled once when the class loads and only read afterwards.
 */
package com.miui.cloudservice.state;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.miui.cloudservice.util.CloudHelper;
import com.miui.cloudservice.util.SimRelatedAuthorityUtil;
import com.miui.cloudservice.util.SimStateUtil;
import com.xiaomi.accountsdk.activate.ActivateManager;
import com.xiaomi.accountsdk.activate.ActivateStatusReceiver;
import com.xiaomi.micloudsdk.sync.MiCloudResolver;

import java.util.Map;

import miui.cloud.common.XLogger;
import miui.telephony.CloudTelephonyManager;

public class SyncErrorUtil {
    private static final String TAG = "SyncErrorUtil";
    /**
     * Keys are raw authority names and values are package names; several authorities share a
     * package, e.g. "call_log" and "com.android.contacts" both open the contacts package.
     */
    private static Map<String, String> sPackageMap = new ArrayMap<>();

    static {
        sPackageMap.put("com.android.contacts", "com.android.contacts");
        sPackageMap.put("sms", "com.android.mms");
        sPackageMap.put("com.miui.gallery.cloud.provider", "com.miui.gallery");
        sPackageMap.put("call_log", "com.android.contacts");
        sPackageMap.put("records", "com.android.soundrecorder");
        sPackageMap.put("com.miui.player", "com.miui.player");
        sPackageMap.put("notes", "com.miui.notes");
        sPackageMap.put("wifi", "com.android.settings");
        sPackageMap.put("favorite", "com.miui.personalassistant");
        sPackageMap.put("com.android.calendar", "com.android.calendar");
        sPackageMap.put("com.miui.browser", "com.android.browser");
        sPackageMap.put("antispam", "com.miui.securitycenter");
    }

    public static void grantCTAPermission(Context context, String errorRawAuthority) {
        // Empty authorities and authorities without a mapped package return silently without
        // starting anything.
        if (TextUtils.isEmpty(errorRawAuthority)) {
            return;
        }

        String pkgName = sPackageMap.get(errorRawAuthority);
        if (TextUtils.isEmpty(pkgName)) {
            return;
        }

        Intent intent = createCTATargetIntent(pkgName);
        // The activity is started only after it resolves, so a package that is not installed never
        // leads to a failed start.
        if (isCTATargetExist(context, intent)) {
            context.startActivity(intent);
        }
    }

    private static boolean isCTATargetExist(Context context, Intent intent) {
        // A null intent or one that matches no activity through the package manager gives false.
        return intent != null && intent.resolveActivity(context.getPackageManager()) != null;
    }

    /**
     * Public check with the same lookup as grantCTAPermission, so callers can ask before offering
     * the action; it returns false for empty or unmapped authorities.
     */
    public static boolean isCTATargetExist(Context context, String rawAuthority) {
        if (TextUtils.isEmpty(rawAuthority)) {
            return false;
        }

        String pkgName = sPackageMap.get(rawAuthority);
        if (TextUtils.isEmpty(pkgName)) {
            return false;
        }

        Intent intent = createCTATargetIntent(pkgName);
        return isCTATargetExist(context, intent);
    }

    private static Intent createCTATargetIntent(String pkgName) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_MAIN);
        // Only the sound recorder package gets FLAG_ACTIVITY_NEW_TASK; every other target is
        // started without added flags.
        if (TextUtils.equals(pkgName, "com.android.soundrecorder")) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.setPackage(pkgName);

        return intent;
    }

    public static void buyCloudServiceVip(Context context) {
        // Opens the membership screen with null as its second argument.
        CloudHelper.openMemberShip(context, null);
    }

    public static void reActivateOrSyncOnceIfActivated(Context context, Account account) {
        ActivateManager manager = ActivateManager.get(context);
        boolean shouldManualSyncOnce = false;
        // Each SIM slot is handled on its own, from slot 0 up to the count the telephony manager
        // reports.
        for (int i = 0; i < CloudTelephonyManager.getMultiSimCount(); i++) {
            int activateStatus = ActivateStatusReceiver.getActivateStatus(i);
            boolean isSimInserted = SimStateUtil.isSimInserted(i);
            XLogger.debug(TAG, "sim=%s, status=%s, isSimInserted=%s", i, activateStatus, isSimInserted);
            // Status 2 or an empty slot skips the slot; status 3 logs "already activated" and asks
            // for one sync; every other status starts activation.
            if (activateStatus == 2
                    || !isSimInserted) {
                // do nothing
                continue;
            } else if (activateStatus == 3) {
                XLogger.logi(TAG, "already activated, manual sync once");
                shouldManualSyncOnce = true;
            } else {
                // Feature bits come from the slot's auto-sync switches: sms adds 4 and call_log
                // adds 2, so both on gives 6 and both off gives 0.
                int activateFeature = 0;
                // sms feature bit
                if (SimRelatedAuthorityUtil.isSimAutoSyncOn(context, account, "sms", i)) {
                    activateFeature |= 4;
                }
                // call log feature bit
                if (SimRelatedAuthorityUtil.isSimAutoSyncOn(context, account, "call_log", i)) {
                    activateFeature |= 2;
                }
                XLogger.debug(TAG, "activateFeature=%s", activateFeature);
                manager.startActivateSim(i, 2,
                        null, null, activateFeature, false);
            }
        }
        // The forced sync runs once after the loop, even when several slots reported status 3.
        if (shouldManualSyncOnce) {
            manualSyncAllSimRelatedAuthoritiesOnce(context, account);
        }
    }

    private static void manualSyncAllSimRelatedAuthoritiesOnce(Context context, Account account) {
        // Asks for a forced sync of every SIM-related authority of the account, one request per
        // authority.
        for (String authority : SimRelatedAuthorityUtil.getSimRelatedAuthorities(context, account)) {
            MiCloudResolver.requestForceSync(context, account, authority);
        }
    }
}
