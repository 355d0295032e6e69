package com.xiaomi.cloudkit.dbsync.utils;

import D4.i_2;

import android.net.Uri;

public final class UriUtils {
    public static final UriUtils INSTANCE = new UriUtils() ;
    private UriUtils() {
    }

    public final Uri getBaseUri(String pkgName) {
        // Rejects a null pkgName with the given parameter name before the string is built.
        i_2.e(pkgName, "pkgName");
        Uri uri = Uri.parse("content://"+pkgName+".cloudkit.provider/");
        i_2.d(uri, "parse(...)");
        return uri;
    }
}
