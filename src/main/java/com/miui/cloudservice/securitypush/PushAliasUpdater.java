/*
 * Makes the device's MiPush aliases match the stored pseudo device id. Every alias other than the
 * bare id and the "account:id" form is unset, then both forms are set. With no pseudo device id,
 * every non-empty alias is removed and none is set.
 */
package com.miui.cloudservice.securitypush;

import android.content.Context;
import android.text.TextUtils;

import com.miui.cloudservice.securitypush.PseudoDeviceIdStore.PseudoDeviceId;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;

import miui.cloud.common.XLogger;

public class PushAliasUpdater {
    public static void updateAliases(Context context, PseudoDeviceId pseudoDeviceId) {
        XLogger.logi("called");
        resetAliases(context, pseudoDeviceId);
    }

    /**
     * For example, account "a" with id "V2_x" keeps aliases "V2_x" and "a:V2_x" and unsets any
     * other alias, such as one left from an earlier id.
     */
    private static void resetAliases(Context context, PseudoDeviceId pseudoDeviceId) {
        String pseudoDeviceIdOnlyAlias = null;
        String pseudoDeviceIdWithAccountAlias = null;
        if (pseudoDeviceId != null) {
            pseudoDeviceIdOnlyAlias = pseudoDeviceId.id;
            pseudoDeviceIdWithAccountAlias = pseudoDeviceId.account + ":" + pseudoDeviceId.id;
        }
        // A null list is skipped, so only the set calls below run.
        List<String> aliases = MiPushClient.getAllAlias(context);
        if (aliases != null) {
            for (String alias : aliases) {
                if (TextUtils.isEmpty(alias)) {
                    XLogger.logi("empty alias");
                } else if (alias.equals(pseudoDeviceIdOnlyAlias)) {
                    XLogger.logi("alias simple here");
                } else if (alias.equals(pseudoDeviceIdWithAccountAlias)) {
                    XLogger.logi("alias complex here");
                } else {
                    XLogger.logi("unset a alias");
                    MiPushClient.unsetAlias(context, alias, null);
                }
            }
        }
        // Both aliases are set even when they were already registered, so they are re-applied on
        // every sync.
        if (!TextUtils.isEmpty(pseudoDeviceIdOnlyAlias)) {
            XLogger.logi("set alias simple");
            MiPushClient.setAlias(context, pseudoDeviceIdOnlyAlias, null);
        }
        if (!TextUtils.isEmpty(pseudoDeviceIdWithAccountAlias)) {
            XLogger.logi("set alias complex");
            MiPushClient.setAlias(context, pseudoDeviceIdWithAccountAlias, null);
        }
    }
}
