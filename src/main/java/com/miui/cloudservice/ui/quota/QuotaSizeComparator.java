/*
 * Supplies the descending order by used bytes that QuotaInfoHelper.sortBySize uses to rank quota
 * items.
 */
package com.miui.cloudservice.ui.quota;

import miui.cloud.sync.MiCloudStatusInfo;

import java.util.Comparator;

/**
 * Orders two {@link MiCloudStatusInfo.ItemInfo} by their byte size, largest first.
 */
final class QuotaSizeComparator implements Comparator<MiCloudStatusInfo.ItemInfo> {
    @Override
    public int compare(MiCloudStatusInfo.ItemInfo lhs, MiCloudStatusInfo.ItemInfo rhs) {
        // Explicit comparisons avoid the int overflow that subtracting two long sizes would cause,
        // and equal sizes return 0.
        if (lhs.getUsed() > rhs.getUsed()) {
            return -1;
        } else if (lhs.getUsed() < rhs.getUsed()) {
            return 1;
        } else {
            return 0;
        }
    }
}
