package com.miui.cloudservice.ui.quota;

import cloud.sdk.space.CloudSpaceStatus;

import java.util.Comparator;

/**
 * Orders two {@link CloudSpaceStatus.CloudSpaceItem} by their byte size, largest first.
 */
final class QuotaSizeComparator implements Comparator<CloudSpaceStatus.CloudSpaceItem> {
    /**
     * Descending by bytes. Equal sizes return 0, so a stable sort keeps their input order.
     * Compares directly without subtraction, so no long overflow.
     */
    @Override
    public int compare(CloudSpaceStatus.CloudSpaceItem lhs, CloudSpaceStatus.CloudSpaceItem rhs) {
        if (lhs.getBytes() > rhs.getBytes()) {
            return -1;
        } else if (lhs.getBytes() < rhs.getBytes()) {
            return 1;
        } else {
            return 0;
        }
    }
}
