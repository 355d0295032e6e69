/*
 * Static helpers over AuthorityState lists that count or collect enabled entries, look up the
 * gallery authority, and reorder a list by enabled status.
 */
package com.miui.cloudservice.cloudcontrol;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SyncItemProcessor {
    public static int getSyncOnItemCount(List<AuthorityState> items) {
        int count = 0;
        for (AuthorityState item : items) {
            if (item.enabled) {
                count++;
            }
        }
        return count;
    }

    public static List<String> getSyncOnItemAuthorities(List<AuthorityState> syncItems) {
        List<String> authorities = new ArrayList<>();
        for (AuthorityState item : syncItems) {
            if (item.enabled) {
                authorities.add(item.authority);
            }
        }
        return authorities;
    }

    public static boolean hasGallerySyncAndOn(List<AuthorityState> items) {
        for (AuthorityState item : items) {
            // Only the first matching entry decides the answer; false when the authority is
            // absent.
            if (item.authority.equals("com.miui.gallery.cloud.provider")) {
                return item.enabled;
            }
        }
        return false;
    }

    public static void sortItemsDepEnableStatus(List<AuthorityState> syncItems) {
        Collections.sort(syncItems, new Comparator<AuthorityState>() {
            @Override
            public int compare(AuthorityState o1, AuthorityState o2) {
                // Enabled maps to 0 and disabled to 1, so enabled items come first;
                // Collections.sort is stable, so each group keeps its original order.
                return (o1.enabled ? 0 : 1) - (o2.enabled ? 0 : 1);
            }
        });
    }
}
