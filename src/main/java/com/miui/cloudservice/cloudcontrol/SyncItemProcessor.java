package com.miui.cloudservice.cloudcontrol;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SyncItemProcessor {
    public static int getSyncOnItemCount(List<SyncItem> items) {
        int count = 0;
        for (SyncItem item : items) {
            if (item.isOn) {
                count++;
            }
        }
        return count;
    }

    public static List<String> getSyncOnItemAuthorities(List<SyncItem> syncItems) {
        List<String> authorities = new ArrayList<>();
        for (SyncItem item : syncItems) {
            if (item.isOn) {
                authorities.add(item.authority);
            }
        }
        return authorities;
    }

    /**
     * Only the first gallery entry counts; if there is none, the result is false.
     */
    public static boolean hasGallerySyncAndOn(List<SyncItem> items) {
        for (SyncItem item : items) {
            if (item.authority.equals("com.miui.gallery.cloud.provider")) {
                return item.isOn;
            }
        }
        return false;
    }

    /**
     * Sorts the list in place with on items first. Collections.sort is stable, so the order within
     * each group is kept.
     */
    public static void sortItemsDepEnableStatus(List<SyncItem> syncItems) {
        Collections.sort(syncItems, new Comparator<SyncItem>() {
            @Override
            public int compare(SyncItem o1, SyncItem o2) {
                return (o1.isOn ? 0 : 1) - (o2.isOn ? 0 : 1);
            }
        });
    }
}
