/*
 * URL gate for hybrid views: isTrustedUrl accepts https addresses whose host ends with a listed
 * suffix or equals a listed host, or any address on a userdebug build, and shouldIntercept applies
 * the same test to block navigation to anything else.
 */
package com.miui.cloudservice.hybrid;

import android.content.Context;
import android.net.Uri;
import android.widget.Toast;

import com.miui.cloudservice.R;

import java.util.ArrayList;
import java.util.List;

import miui.os.Build;

public class UrlWhitelistHandler implements UrlInterceptor {
    private static final List<String> TRUSTED_SUFFIXES = new ArrayList<>();
    private static final List<String> TRUSTED_HOSTS = new ArrayList<>();

    static {
        TRUSTED_SUFFIXES.add(".vendor-a.example");
        TRUSTED_SUFFIXES.add(".vendor-b.example");

        TRUSTED_HOSTS.add("www.os-portal.example");
        TRUSTED_HOSTS.add("www.reader.example");
        TRUSTED_HOSTS.add("www.chat.example");
        TRUSTED_HOSTS.add("m.community.os-portal.example");
    }

    /**
     * Returning true blocks the load: null blocks, javascript: URLs pass, and an untrusted address
     * is blocked, with an error toast only when UrlSafetyChecker also reports it unsafe.
     */
    @Override
    public boolean shouldIntercept(Context context, String url) {
        if (url == null) {
            return true;
        }

        Uri uri = Uri.parse(url);
        if (!url.startsWith("javascript:") && !isTrustedUri(uri)) {
            if (!UrlSafetyChecker.isSafe(context, uri)) {
                Toast.makeText(context, R.string.error_unknown, Toast.LENGTH_LONG).show();
            }
            return true;
        }

        return false;
    }

    @Override
    public boolean isTrustedUrl(String url) {
        if (url == null) {
            return false;
        }

        return isTrustedUri(Uri.parse(url));
    }

    private boolean isTrustedUri(Uri uri) {
        // Debug builds trust every URL
        if ("userdebug".equals(Build.TYPE)) {
            return true;
        }

        // Suffixes start with a dot, so subdomains match but the bare domain does not; plain http
        // or a missing host is not trusted outside userdebug builds.
        if ("https".equals(uri.getScheme()) && uri.getHost() != null) {
            for (String suffix : TRUSTED_SUFFIXES) {
                if (uri.getHost().endsWith(suffix)) {
                    return true;
                }
            }

            if (TRUSTED_HOSTS.contains(uri.getHost())) {
                return true;
            }
        }

        return false;
    }
}
