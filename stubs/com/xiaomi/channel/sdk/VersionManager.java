// Stand-in for the MiLiao share SDK's version check: the installed MiLiao app takes SDK shares.
package com.xiaomi.channel.sdk;

import android.content.Context;

public class VersionManager {
    public static boolean isMiliaoVersionAvailable(Context context) {
        return MLShareApiFactory.shareIntent().resolveActivity(context.getPackageManager()) != null;
    }
}
