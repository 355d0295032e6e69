/*
 * Identifies sync authorities that depend on SIM activation, lists those among an account's
 * authorities, and reads the per-slot auto-sync flag for one of them. The filter in
 * getSimRelatedAuthorities uses isSimRelatedAuthority, which MiCloudSyncUtils.needActivate
 * decides.
 */
package com.miui.cloudservice.util;

import android.accounts.Account;
import android.content.Context;

import com.miui.cloudservice.model.AuthoritiesModel;

import java.util.ArrayList;
import java.util.List;

import miui.cloud.CloudSyncUtils;
import miui.cloud.util.MiCloudSyncUtils;

public class SimRelatedAuthorityUtil {
    public static boolean isSimRelatedAuthority(String authority) {
        return MiCloudSyncUtils.needActivate(authority);
    }

    public static List<String> getSimRelatedAuthorities(Context context, Account account) {
        List<String> list = new ArrayList<>();
        AuthoritiesModel authoritiesModel = new AuthoritiesModel(context, account);
        authoritiesModel.getAllAuthorities();
        // Keeps the model's order and returns an empty list when no authority matches.
        for (String authority : authoritiesModel.toList()) {
            if (isSimRelatedAuthority(authority)) {
                list.add(authority);
            }
        }
        return list;
    }

    public static boolean isSimAutoSyncOn(Context context, Account account, String authority, int simIndex) {
        // Asks CloudSyncUtils for the sync-enabled state combined with activation for the given
        // slot.
        return CloudSyncUtils.getSyncEnabledWithActivation(context, account, authority, simIndex);
    }
}
