package com.miui.cloudservice.securitypush;

import android.content.Context;
import android.text.TextUtils;

import com.miui.cloudservice.securitypush.PseudoDeviceIdStore.PseudoDeviceId;
import com.xiaomi.mipush.sdk.O;

import java.util.List;

import miui.cloud.common.l;

public class PushAliasUpdater {
    public static void updateAliases(Context context, PseudoDeviceId pseudoDeviceId) {
        l.d("called");
        resetAliases(context, pseudoDeviceId);
    }

    /**
     * Keeps only the two aliases made from the current id, the id alone and account:id, and unsets
     * every other alias. With a null id, every alias is removed.
     */
    private static void resetAliases(Context context, PseudoDeviceId pseudoDeviceId) {
        String pseudoDeviceIdOnlyAlias = null;
        String pseudoDeviceIdWithAccountAlias = null;
        if (pseudoDeviceId != null) {
            pseudoDeviceIdOnlyAlias = pseudoDeviceId.id;
            pseudoDeviceIdWithAccountAlias = pseudoDeviceId.account + ":" + pseudoDeviceId.id;
        }
        List<String> aliases = O.g(context);
        if (aliases != null) {
            for (String alias : aliases) {
                if (TextUtils.isEmpty(alias)) {
                    l.d("empty alias");
                } else if (alias.equals(pseudoDeviceIdOnlyAlias)) {
                    l.d("alias simple here");
                } else if (alias.equals(pseudoDeviceIdWithAccountAlias)) {
                    l.d("alias complex here");
                } else {
                    l.d("unset a alias");
                    O.g(context, alias, null);
                }
            }
        }
        if (!TextUtils.isEmpty(pseudoDeviceIdOnlyAlias)) {
            l.d("set alias simple");
            // Both aliases are set again even when they already exist.
            O.d(context, pseudoDeviceIdOnlyAlias, null);
        }
        if (!TextUtils.isEmpty(pseudoDeviceIdWithAccountAlias)) {
            l.d("set alias complex");
            O.d(context, pseudoDeviceIdWithAccountAlias, null);
        }
    }
}
