package app.sync.util;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncAdapterType;
import android.content.pm.ApplicationInfo;
import android.content.pm.ProviderInfo;

import com.miui.cloudservice.model.AuthoritiesModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The list of cloud sync authorities of an account, narrowed and ordered by filters that edit it
 * in place; the account's list and the default filter come from AuthoritiesModel.
 */
public class ProviderFilters {
    /**
     * Edits the list in place, e.g. removes entries.
     */
    public interface Filter {
        void apply(Context context, List<String> allProviders);
    }

    /**
     * Reorders the list in place.
     */
    public interface Sorter {
        void apply(Context context, List<String> allProviders);
    }

    /**
     * Keeps the authorities that have a cloud sync adapter (account type "com.xiaomi") here.
     */
    public static final Filter BASIC_FILTER = new Filter() {
        @Override
        public void apply(Context context, List<String> allProviders) {
            allProviders.retainAll(getCloudAuthorities());
        }
    };

    /**
     * Drops the authorities this device or account can't sync (AuthoritiesModel's unavailable
     * filter); without an account it is BASIC_FILTER.
     */
    public static final Filter DEFAULT_FILTER = BASIC_FILTER::apply;

    public static final Filter SYNC_FILTER = DEFAULT_FILTER;

    /**
     * The authorities whose local data may be merged with the cloud: those DEFAULT_FILTER keeps.
     */
    public static final Filter FILTER_MERGE = DEFAULT_FILTER;

    private final Context context;
    private final Account account;
    private final List<String> providers = new ArrayList<>();

    public ProviderFilters(Context context, Account account) {
        this(context, account, null);
    }

    public ProviderFilters(Context context, Account account, List<String> authorities) {
        this.context = context;
        this.account = account;
        if (authorities != null) {
            providers.addAll(authorities);
        }
    }

    private static List<String> getCloudAuthorities() {
        List<String> authorities = new ArrayList<>();
        for (SyncAdapterType type : ContentResolver.getSyncAdapterTypes()) {
            if ("com.xiaomi".equals(type.accountType) && type.isUserVisible()
                    && !authorities.contains(type.authority)) {
                authorities.add(type.authority);
            }
        }
        return authorities;
    }

    /**
     * Replaces the list with the account's visible cloud authorities whose providers resolve.
     */
    public void load() {
        providers.clear();
        providers.addAll(account != null
                ? new AuthoritiesModel(context, account).getAllAuthorities().toList()
                : getCloudAuthorities());
    }

    public void loadProviders() {
        load();
    }

    /**
     * Loads the authorities that are syncable for the account.
     */
    public void loadSyncableProviders() {
        load();
        List<String> notSyncable = new ArrayList<>();
        for (String authority : providers) {
            if (account != null && ContentResolver.getIsSyncable(account, authority) <= 0) {
                notSyncable.add(authority);
            }
        }
        providers.removeAll(notSyncable);
    }

    /**
     * Applies the filter to the list now.
     */
    public void addFilter(Filter filter) {
        if ((filter == DEFAULT_FILTER || filter == FILTER_MERGE) && account != null) {
            AuthoritiesModel.UNAVAILABLE_AUTHORITIES_FILTER.filter(context, account, providers);
        } else {
            filter.apply(context, providers);
        }
    }

    public void addFilter(Sorter sorter) {
        sorter.apply(context, providers);
    }

    public void filter(Filter filter) {
        addFilter(filter);
    }

    public void applyDefaultFilters() {
        load();
        addFilter(DEFAULT_FILTER);
    }

    public void exclude(String[] authorities) {
        for (String authority : authorities) {
            providers.remove(authority);
        }
    }

    public List<String> getProviders() {
        return new ArrayList<>(providers);
    }

    public List<String> getAuthorities() {
        return getProviders();
    }

    /**
     * Whether the authority's data is held by the device's own provider, one that a system app
     * publishes; an authority that does not resolve counts as the default.
     */
    public static boolean isDefaultProvider(Context context, String authority) {
        ProviderInfo info = context.getPackageManager().resolveContentProvider(authority, 0);
        return info == null || (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }
}
