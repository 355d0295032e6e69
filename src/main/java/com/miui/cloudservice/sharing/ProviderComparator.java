/*
 * Orders provider names by their position in the SyncFilters providerIndex table, so a sorted list
 * follows that table's order and unlisted names go last.
 */
package com.miui.cloudservice.sharing;

import java.util.Comparator;

class ProviderComparator implements Comparator<String> {
    final SyncFilters.PrioritySorter sorter;

    ProviderComparator(SyncFilters.PrioritySorter sorter) {
        this.sorter = sorter;
    }

    @Override
    public int compare(String lhs, String rhs) {
        int i = SyncFilters.providerIndex.containsKey(lhs)
                ? SyncFilters.providerIndex.get(lhs)
                : Integer.MAX_VALUE; // Unknown providers sort last.
        int j = SyncFilters.providerIndex.containsKey(rhs)
                ? SyncFilters.providerIndex.get(rhs)
                : Integer.MAX_VALUE;
        // Indices are never negative, so this difference cannot overflow. For example, index 1
        // against MAX_VALUE gives a negative result.
        return i - j;
    }
}
