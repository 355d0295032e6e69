/*
 * Builds a package's base content URI from the content scheme, the package name and a fixed
 * provider suffix; the Intrinsics checks throw on a null name or a null parsed result.
 */
package com.xiaomi.cloudkit.dbsync.utils;

import kotlin.jvm.internal.Intrinsics;

import android.net.Uri;

public final class UriUtils {
    public static final UriUtils INSTANCE = new UriUtils() ;
    private UriUtils() {
    }

    public static Uri getBaseUri(String pkgName) {
        Intrinsics.checkNotNullParameter(pkgName, "pkgName");
        Uri uri = Uri.parse("content://"+pkgName+".cloudkit.provider/");
        Intrinsics.checkNotNullExpressionValue(uri, "parse(...)");
        return uri;
    }
}
