/*
 * Builds the user agent for requests. It starts from the given string or the system "http.agent"
 * property and adds an " APP/" marker followed by a short form of the package name. isAppUserAgent
 * checks for that marker.
 */
package net.jalvovia.util;

import android.content.Context;
import android.text.TextUtils;

public class UserAgent {

    private final Context context;
    private final String userAgent;

    public UserAgent(Context context, String userAgent) {
        this.userAgent = userAgent;
        this.context = context;
    }

    public final String getUserAgent() {

        // With no context, the given string is returned as-is, even null, and no suffix is added.
        if (context == null) {
            return userAgent;
        }

        String sysUA = userAgent;
        if (TextUtils.isEmpty(sysUA)) {
            sysUA = getSystemUserAgent();
        }
        // If neither the given string nor the system property has a value, it returns null.
        if (TextUtils.isEmpty(sysUA)) {
            return null;
        }

        StringBuilder sb = new StringBuilder();
        sb.append(sysUA);
        sb.append(" APP/");
        final String pkgName = context.getPackageName();
        // Keeps the last two package segments: "com.example.app" gives "example.app", while
        // "foo.bar" has only two parts and is appended whole.
        final String[] pns = pkgName.split("\\.");
        if (pns.length > 2) {
            sb.append(pns[pns.length - 2]).append(".").append(pns[pns.length - 1]);
        } else {
            sb.append(pkgName);
        }

        return sb.toString();
    }

    String getSystemUserAgent() {
        return System.getProperty("http.agent");
    }

    public static boolean isAppUserAgent(String ua) {
        return ua != null && ua.contains(" APP/");
    }
}
