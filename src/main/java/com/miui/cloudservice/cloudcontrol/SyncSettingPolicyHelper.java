/*
 * Builds the ordered list of sync authorities, each with an on/off flag, that the settings screen
 * shows for an account. Both methods load every authority through AuthoritiesModel, drop
 * unavailable ones and sort by UI priority. Each then sets every authority's enabled state, from a
 * server policy or from a built-in off list. Last, both reorder the result with
 * SyncItemProcessor.sortItemsDepEnableStatus.
 */
package com.miui.cloudservice.cloudcontrol;

import android.accounts.Account;
import android.content.Context;

import com.miui.cloudservice.model.AuthoritiesModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import miui.os.Build;

public class SyncSettingPolicyHelper {
    private static final String[] LOCAL_POLICY_OFF_ITEM = {};
    /**
     * Authorities forced off on international builds; other builds use the empty list above, so
     * every authority starts on.
     */
    private static final String[] LOCAL_POLICY_OFF_ITEM_GLOBAL = {"com.miui.gallery.cloud.provider", "records", "com.miui.player"};

    public static List<AuthorityState> getOrderedConfigFromServerPolicy(Context context, Account account, List<AuthorityState> itemsServer) {
        AuthoritiesModel am = new AuthoritiesModel(context, account);
        am.getAllAuthorities();
        am.filterBy(AuthoritiesModel.UNAVAILABLE_AUTHORITIES_FILTER);
        am.sortBy(AuthoritiesModel.UI_PRIORITY_SORTER);
        List<String> authorities = am.toList();
        Map<String, AuthorityState> serverEnableMap = new HashMap<>();
        for (AuthorityState item : itemsServer) {
            // If the server list repeats an authority, the later entry wins; server entries for
            // authorities that are not available locally are never read.
            serverEnableMap.put(item.authority, item);
        }
        List<AuthorityState> items = new ArrayList<>();
        for (String authority : authorities) {
            // shown on by default if not in server policy
            AuthorityState serverItem = serverEnableMap.get(authority);
            boolean on = serverItem != null ? serverItem.enabled : true;
            items.add(new AuthorityState(authority, on));
        }
        SyncItemProcessor.sortItemsDepEnableStatus(items);
        return items;
    }

    /**
     * Provide sort and enable/disable sync item for ui
     */
    public static List<AuthorityState> getOrderedConfigFromLocalPolicy(Context context, Account account) {
        AuthoritiesModel am = new AuthoritiesModel(context, account);

        am.getAllAuthorities();

        am.filterBy(AuthoritiesModel.UNAVAILABLE_AUTHORITIES_FILTER);
        am.sortBy(AuthoritiesModel.UI_PRIORITY_SORTER);

        List<String> authorities = am.toList();

        List<AuthorityState> items = new ArrayList<>();

        // Example: on an international build an authority in the three-item list gets
        // enabled=false and any other authority gets true.
        String[] offItems = Build.IS_INTERNATIONAL_BUILD ? LOCAL_POLICY_OFF_ITEM_GLOBAL : LOCAL_POLICY_OFF_ITEM;
        Set<String> localItemOffSet = new HashSet<>();
        localItemOffSet.addAll(Arrays.asList(offItems));

        for (String authority : authorities) {
            items.add(new AuthorityState(authority, !localItemOffSet.contains(authority)));
        }
        SyncItemProcessor.sortItemsDepEnableStatus(items);

        return items;
    }
}
