/*
 * Turns a content provider authority into a user-visible name, falling back to the authority
 * string itself when no provider resolves or its label is empty.
 */
package com.miui.cloudservice.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.text.TextUtils;

public class AuthorityDisplayNameHelper {

    public static String getProviderLabel(Context context, String authority) {
        final PackageManager pm = context.getPackageManager();
        ProviderInfo info = pm.resolveContentProvider(authority, 0);
        if (info == null) {
            return authority;
        }

        CharSequence label = info.loadLabel(pm);
        // An empty label also falls back to the raw authority, so a blank name is not shown.
        if (TextUtils.isEmpty(label)) {
            return authority;
        } else {
            return label.toString();
        }
    }
}
