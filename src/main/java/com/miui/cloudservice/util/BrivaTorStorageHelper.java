/*
 * Reads the account's cloud status from user data, caches it and its quota in one shared holder,
 * and answers the space-full and space-low checks from that cache. It also turns byte counts into
 * display strings. The status and quota are loaded on first query and kept until refresh clears
 * them, and refresh then reloads them at once. When no status can be read, the space checks report
 * false and getQuotaInfo returns null.
 */
package com.miui.cloudservice.util;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import com.miui.cloudservice.R;

import miui.cloud.sync.MiCloudStatusInfo;
import miui.cloud.sync.MiCloudStatusInfo.QuotaInfo;

import java.util.Locale;

public class BrivaTorStorageHelper {
    /**
     * Single cache for all the static methods. Only the two ensure methods fill its fields, and
     * only clear empties them.
     */
    private static final StatusInfoHolder STATUS_INFO = StatusInfoHolder.getInstance();

    public static void refresh(Context context) {
        // Clearing first makes ensureQuotaInfo read the status from user data again instead of
        // returning the cached one.
        STATUS_INFO.clear();
        ensureQuotaInfo(context);
    }

    public static boolean isSpaceFull(Context context) {
        QuotaInfo ensureQuotaInfo = ensureQuotaInfo(context);
        if (ensureQuotaInfo == null) {
            return false;
        }
        return ensureQuotaInfo.isSpaceFull();
    }

    public static boolean isSpaceLow(Context context) {
        QuotaInfo ensureQuotaInfo = ensureQuotaInfo(context);
        if (ensureQuotaInfo == null) {
            return false;
        }
        return ensureQuotaInfo.isSpaceLowPercent();
    }

    public static QuotaInfo getQuotaInfo(Context context) {
        return ensureQuotaInfo(context);
    }

    private static MiCloudStatusInfo ensureStatusInfo(Context context) {
        // A null from fromUserData is stored as null, so the next call tries the read again.
        if (STATUS_INFO.mStatusInfo == null) {
            STATUS_INFO.mStatusInfo = MiCloudStatusInfo.fromUserData(context);
        }
        return STATUS_INFO.mStatusInfo;
    }

    private static QuotaInfo ensureQuotaInfo(Context context) {
        // A null quota from the status is likewise not kept, so it is fetched again on each call
        // until one is returned.
        if (STATUS_INFO.mQuotaInfo == null) {
            MiCloudStatusInfo ensureStatusInfo = ensureStatusInfo(context);
            if (ensureStatusInfo == null) {
                return null;
            }
            STATUS_INFO.mQuotaInfo = ensureStatusInfo.getQuotaInfo();
        }
        return STATUS_INFO.mQuotaInfo;
    }

    public static String getQuantityStringWithUnit(Context context, long size) {
        String sizeText;
        Log.d("BrivaTorStorageHelper", "getQuantity!");
        float bytes = (float) size;
        String unitFormat = context.getString(R.string.brivator_storage_unit_mb);
        // Above 0.1 GB the value is shown in GB, otherwise in MB
        if (bytes > 1.07374184E8f) {
            sizeText = String.format("%1$.2f", Float.valueOf(((bytes / 1024.0f) / 1024.0f) / 1024.0f));
            unitFormat = context.getString(R.string.brivator_storage_unit_gb);
        } else if (bytes > 104857.6f) {
            sizeText = String.format("%1$.2f", Float.valueOf((bytes / 1024.0f) / 1024.0f));
        } else {
            // Sizes at or below 0.1 MB (104857.6 bytes) show as "0.1", or as "0" when the size is
            // zero or negative. For example, 52428800 bytes falls in the MB branch and gives
            // "50.00".
            String smallSizeText = "0";
            if (bytes > 0.0f) {
                smallSizeText = "0.1";
            }
            sizeText = smallSizeText;
        }
        Log.d("BrivaTorStorageHelper", "the unit is " + unitFormat);
        return String.format(unitFormat, sizeText);
    }

    private static final String[] SIZE_UNITS = {"B", "KB", "MB", "GB", "TB"};

    /**
     * The size in the largest unit (B to TB, steps of 1024) that keeps it at least 1, as the number
     * with the given decimals and the format that puts the unit after it ("%s GB").
     */
    public static Pair<String, String> getStorageSizeParts(Context context, long size, int decimals) {
        // Negative sizes count as 0. For example, 1536 bytes with 1 decimal is divided once to 1.5
        // and gives ("1.5", "%s KB").
        double value = Math.max(0, size);
        int unit = 0;
        // The loop stops at TB, so larger sizes stay in TB with values of 1024 or more.
        while (value >= 1024 && unit < SIZE_UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        // The default locale sets the decimal separator, which is a comma in some locales.
        return new Pair<>(String.format(Locale.getDefault(), "%." + decimals + "f", value), "%s " + SIZE_UNITS[unit]);
    }

    public static String formatStorageSize(Context context, long size, int decimals) {
        Pair<String, String> parts = getStorageSizeParts(context, size, decimals);
        // Fills the number into the unit format, giving for example "1.5 KB".
        return String.format(parts.second, parts.first);
    }

    public static String formatStorageSize(Context context, long size) {
        return formatStorageSize(context, size, 1);
    }

    /**
     * Holds the cached status and quota. The nested holder class creates the one instance the
     * first time getInstance is called.
     */
    private static class StatusInfoHolder {
        private MiCloudStatusInfo mStatusInfo;

        public static StatusInfoHolder getInstance() {
            return StatusInfoInstanceHolder.INSTANCE;
        }

        private StatusInfoHolder() {
            this.mStatusInfo = null;
            this.mQuotaInfo = null;
        }

        private static class StatusInfoInstanceHolder {
            private static final StatusInfoHolder INSTANCE = new StatusInfoHolder();

            private StatusInfoInstanceHolder() {
            }
        }

        private QuotaInfo mQuotaInfo;

        public void clear() {
            this.mStatusInfo = null;
            this.mQuotaInfo = null;
        }
    }
}
