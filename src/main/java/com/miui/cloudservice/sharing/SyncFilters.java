/*
 * Holds the provider ordering and the shared filter and sorter instances that are applied to lists
 * of sync provider names. A static block turns the providers array into a name-to-position map,
 * which ProviderComparator reads when PrioritySorter sorts a list in place. Each filter removes
 * entries from the caller's list directly: the autofill entry, the excluded wifi entry, providers
 * failing a permission check, or providers the cloud config disables. The list passed to any apply
 * call must therefore be mutable.
 */
package com.miui.cloudservice.sharing;

import android.content.Context;

import com.miui.cloudservice.cloudcontrol.ConfigManager;
import com.miui.cloudservice.util.PermissionUtils;

import app.sync.util.ProviderFilters;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class SyncFilters {
    // Sort order: earlier entries come first.
    private static final String[] providers = {
            "com.miui.gallery.cloud.provider",
            "sms",
            "com.android.contacts",
            "records",
            "miui.autofill",
            "call_log",
            "com.miui.player",
            "com.miui.browser",
            "com.miui.browser.global",
            "notes",
            "antispam",
            "personal_assistant",
            "com.android.calendar",
            "wifi",
            "miui.phrase",
            "com.android.bluetooth.ble.app.headsetdata.provider"
    };

    /**
     * Maps each provider name to its array position, e.g. "sms" to 1 and "wifi" to 13. It is
     * package-private so that ProviderComparator can read it.
     */
    static final HashMap<String, Integer> providerIndex = new HashMap<>();

    static {
        for (int i = 0; i < providers.length; i++) {
            String provider = providers[i];
            providerIndex.put(provider, i);
        }
    }

    /**
     * Names removed by WifiFilter; removeAll drops every occurrence of each one.
     */
    private static final String[] excludedProviders = new String[]{
            "wifi",
    };

    public static final ProviderFilters.Sorter prioritySorter = new PrioritySorter();

    public static final ProviderFilters.Filter wifiFilter = new WifiFilter();

    public static final ProviderFilters.Filter installedFilter = new InstalledFilter();

    public static final ProviderFilters.Filter cloudControlFilter = new CloudControlFilter();

    public static final ProviderFilters.Filter autofillFilter = new AutofillFilter();

    /**
     * The private constructor is still usable by SyncFilters itself, which creates the single
     * shared prioritySorter.
     */
    static class PrioritySorter implements ProviderFilters.Sorter {
        private PrioritySorter() {
        }

        @Override
        public void apply(Context context, List<String> allProviders) {
            // Sorts in place. Collections.sort is stable, so unlisted names, which all rank as
            // MAX_VALUE, keep their incoming order.
            Collections.sort(allProviders, new ProviderComparator(this));
        }
    }

    private static class AutofillFilter implements ProviderFilters.Filter {
        @Override
        public void apply(Context context, List<String> allProviders) {
            // List.remove(Object) drops only the first occurrence and does nothing if the name is
            // absent.
            allProviders.remove("miui.autofill");
        }
    }

    private static class InstalledFilter implements ProviderFilters.Filter {
        @Override
        public void apply(Context context, List<String> allProviders) {
            // Matches are gathered first and removed afterwards, because removing inside the
            // for-each loop would throw ConcurrentModificationException.
            List<String> uninstalled = new ArrayList<>();
            for (String provider : allProviders) {
                // A provider stays in the list only when needsPermission returns true for it.
                if (!PermissionUtils.needsPermission(context, provider)) {
                    uninstalled.add(provider);
                }
            }
            allProviders.removeAll(uninstalled);
        }
    }

    private static class WifiFilter implements ProviderFilters.Filter {
        @Override
        public void apply(Context context, List<String> allProviders) {
            allProviders.removeAll(Arrays.asList(excludedProviders));
        }
    }

    private static class CloudControlFilter implements ProviderFilters.Filter {
        @Override
        public void apply(Context context, List<String> allProviders) {
            List<String> excluded = new ArrayList<>();
            // The config is loaded once per apply call and then checked for every provider.
            // Matches are collected and removed after the loop, for the same reason as in
            // InstalledFilter.
            ConfigManager.CloudConfig cloudConfig = ConfigManager.getInstance().loadConfig(context);
            for (String provider : allProviders) {
                if (!cloudConfig.isProviderEnabled(provider)) {
                    excluded.add(provider);
                }
            }
            allProviders.removeAll(excluded);
        }
    }
}
