/*
 * Looks up this package's resources by name at runtime through getIdentifier. When the name is
 * unknown it returns a fixed fallback: an empty array, R.drawable.icon, an empty string or false.
 * The package name comes from the passed context, so a context for another package reads that
 * package's resources.
 */
package com.miui.cloudservice.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.miui.cloudservice.R;

/**
 * Utility class to retrieve resources by name.
 */
public class ResourceUtils {
    /**
     * retrieve string array resources by name.
     */
    public static String[] getStringArrayByName(Context context, String name) {
        Resources res = context.getResources();
        // getIdentifier returns 0 when no resource of that name and type exists.
        int resId = res.getIdentifier(name, "array", context.getPackageName());
        if (resId == 0) {
            return new String[0];
        } else {
            return res.getStringArray(resId);
        }
    }

    /**
     * retrieve {@link Drawable} by name.
     */
    public static Drawable getDrawableByName(Context context, String resName) {
        Resources res = context.getResources();
        int id = res.getIdentifier(resName, "drawable", context.getPackageName());
        // An unknown name yields R.drawable.icon instead of failing.
        return res.getDrawable(id != 0 ? id : R.drawable.icon);
    }

    /**
     * retrieve string by name.
     */
    public static String getStringByName(Context context, String name) {
        Resources res = context.getResources();
        int resId = res.getIdentifier(name, "string", context.getPackageName());
        if (resId == 0) {
            return "";
        } else {
            return res.getString(resId);
        }
    }

    public static boolean getBooleanByName(Context context, String name) {
        Resources res = context.getResources();
        int resId = res.getIdentifier(name, "bool", context.getPackageName());
        if (resId == 0) {
            return false;
        } else {
            return res.getBoolean(resId);
        }
    }
}
