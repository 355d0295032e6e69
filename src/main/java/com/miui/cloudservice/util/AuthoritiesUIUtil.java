/*
 * Resolves a content provider authority to its display label, returning the authority string
 * itself when no provider resolves or the label is empty.
 */
package com.miui.cloudservice.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.text.TextUtils;

public class AuthoritiesUIUtil {
    public static String getAuthorityLabel(Context context, String authority) {
        PackageManager pm = context.getPackageManager();
        ProviderInfo ai = pm.resolveContentProvider(authority, 0);
        if (ai == null) {
            return authority;
        }
        CharSequence title = ai.loadLabel(pm);
        return TextUtils.isEmpty(title) ? authority : title.toString();
    }
}
