/*
 * Collects the user-visible sync authorities for one account, then narrows and orders them through
 * chained calls. Call getAllAuthorities first to fill the list; filterBy, filter and sortBy then
 * each change that same list in place, and toList hands it back. The sorter and filters are
 * stateless shared instances built once in the static initializer. Some filters ask other
 * components for live device state, such as installed packages, telephony support, the current
 * user and cloud config.
 */
package com.miui.cloudservice.model;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncAdapterType;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.miui.cloudservice.cloudcontrol.CloudConfigManager;
import com.miui.cloudservice.util.CloudHelper;
import com.miui.cloudservice.util.MultiuserUtils;
import com.miui.cloudservice.util.PermissionUtils;
import com.miui.cloudservice.util.TelephonyHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AuthoritiesModel {
    private final Context mContext;
    private final Account mAccount;
    private List<String> mAuthorities = new ArrayList<>();

    public AuthoritiesModel(Context context, Account account) {
        mContext = context;
        mAccount = account;
    }

    /**
     * Appends to the list and never clears it, so calling this twice adds every authority a second
     * time.
     */
    public AuthoritiesModel getAllAuthorities()
    {
        for (SyncAdapterType type : ContentResolver.getSyncAdapterTypes()) {
            // Keeps only adapters shown to the user and registered for this account's type.
            if (type.isUserVisible() && TextUtils.equals(mAccount.type, type.accountType)) {
                String authority = type.authority;
                // resolveContentProvider returns null when no installed provider serves the
                // authority, so adapters without a provider are skipped.
                if (mContext.getPackageManager().resolveContentProvider(authority, 0) != null) {
                    // This one authority is left out even when its provider resolves.
                    if ("com.blackshark.note.sync.provider".equals(authority)) {
                        continue;
                    }
                    mAuthorities.add(authority);
                }
            }
        }
        return this;
    }

    public AuthoritiesModel sortBy(ISorter sorter) {
        sorter.sort(mContext, mAccount, mAuthorities);
        return this;
    }

    public AuthoritiesModel filterBy(IFilter filter) {
        filter.filter(mContext, mAccount, mAuthorities);
        return this;
    }

    public AuthoritiesModel filter(String[] excepts) {
        // Arrays.asList throws NullPointerException on a null array; removeAll drops every copy of
        // each listed authority.
        List<String> exceptList = Arrays.asList(excepts);
        mAuthorities.removeAll(exceptList);
        return this;
    }

    public List<String> toList() {
        // Returns the live internal list rather than a copy, so changes made by the caller show up
        // in the model.
        return mAuthorities;
    }

    /**
     * Implementations change the given list in place; there is no return value.
     */
    public static interface IFilter
    {
        void filter(Context context, Account account, List<String> authorities);
    }

    public static interface ISorter
    {
        void sort(Context context, Account account, List<String> authorities);
    }

    /**
     * UI的展示优先级
     * 照片-短信-通讯录-通话记录-记录-笔记-音乐-WLAN-日历-浏览器-骚扰拦截
     */
    private static final String[] AUTHORITY_UI_DISPLAY = {"com.miui.gallery.cloud.provider", "sms",
            "com.android.contacts", "call_log", "records", "notes", "com.miui.player", "wifi",
            "com.android.calendar", "com.miui.browser", "antispam"};
    /**
     * Maps each authority to its index in AUTHORITY_UI_DISPLAY, for example "sms" to 1 and
     * "antispam" to 10.
     */
    private static final HashMap<String, Integer> AUTHORITY_UI_DISPLAY_PRIORITY_MAP = new HashMap<>();

    public static final ISorter UI_PRIORITY_SORTER;

    public static final IFilter REMOVE_ACCOUNT_EXCEPTED_FILTER;
    public static final IFilter PERMISSION_DENIED_FILTER;
    public static final IFilter UNAVAILABLE_AUTHORITIES_FILTER;
    public static final IFilter CLOUD_CONFIG_ACCOUNT_LOGIN_SYNC_OFF_FILTER;

    private static final String[] REMOVE_ACCOUNT_CHECK_EXCEPT_AUTHORITIES =
            {"wifi"};

    static {
        for (int i = 0; i < AUTHORITY_UI_DISPLAY.length; i++) {
            AUTHORITY_UI_DISPLAY_PRIORITY_MAP.put(AUTHORITY_UI_DISPLAY[i], i);
        }

        UI_PRIORITY_SORTER = new UiPrioritySorter();
        REMOVE_ACCOUNT_EXCEPTED_FILTER = new RemoveAccountExceptedAuthoritiesFilter();
        PERMISSION_DENIED_FILTER = new PermissionDeniedAuthoritiesFilter();
        UNAVAILABLE_AUTHORITIES_FILTER = new UnAvailableAuthoritiesFilter();
        CLOUD_CONFIG_ACCOUNT_LOGIN_SYNC_OFF_FILTER = new CloudConfigAccountLoginAuthoritiesSyncOffFilter();
    }

    private static class UiPrioritySorter implements ISorter
    {
        @Override
        public void sort(Context context, final Account account, List<String> authorities) {
            Collections.sort(authorities, new Comparator<String>() {
                @Override
                public int compare(String authority1, String authority2) {
                    // Authorities missing from the table get Integer.MAX_VALUE, so they sort after
                    // every listed one.
                    int priority1 = AUTHORITY_UI_DISPLAY_PRIORITY_MAP.containsKey(authority1)
                            ? AUTHORITY_UI_DISPLAY_PRIORITY_MAP.get(authority1) : Integer.MAX_VALUE;

                    int priority2 = AUTHORITY_UI_DISPLAY_PRIORITY_MAP.containsKey(authority2)
                            ? AUTHORITY_UI_DISPLAY_PRIORITY_MAP.get(authority2) : Integer.MAX_VALUE;

                    // Values are 0 to 10 or Integer.MAX_VALUE, so the subtraction cannot overflow.
                    // For example, "sms" (1) against "wifi" (7) gives -6, so "sms" comes first.
                    // Two unlisted authorities give 0, and because Collections.sort is stable they
                    // keep their original order.
                    return priority1 - priority2;
                }
            });
        }
    }

    private static class RemoveAccountExceptedAuthoritiesFilter implements IFilter
    {
        @Override
        public void filter(Context context, Account account, List<String> authorities) {
            // Only "wifi" is in the except list, so this filter removes just that authority.
            authorities.removeAll(Arrays.asList(REMOVE_ACCOUNT_CHECK_EXCEPT_AUTHORITIES));
        }
    }

    private static class PermissionDeniedAuthoritiesFilter implements IFilter
    {
        @Override
        public void filter(Context context, final Account account, List<String> authorities) {
            // Matches are gathered first and removed after the loop, because removing during a
            // for-each loop would throw ConcurrentModificationException.
            List<String> toRemovePermissionDeniedAuthorities = new ArrayList<>();
            for (String authority : authorities) {
                if (!PermissionUtils.isPermissionGrantedOrNeedNotCheck(context, authority)) {
                    toRemovePermissionDeniedAuthorities.add(authority);
                }
            }
            authorities.removeAll(toRemovePermissionDeniedAuthorities);
        }
    }

    private static class UnAvailableAuthoritiesFilter implements IFilter
    {
        /**
         * Each authority is kept only if the package it is paired with here is installed. Contacts
         * and call log both depend on the same package.
         */
        private static final HashMap<String, String> AUTHORITY_WITH_SPECIFIC_PKG_MAP = new HashMap<>();
        static {
            AUTHORITY_WITH_SPECIFIC_PKG_MAP.put("sms", "com.android.mms");
            AUTHORITY_WITH_SPECIFIC_PKG_MAP.put("com.android.contacts", "com.android.contacts");
            AUTHORITY_WITH_SPECIFIC_PKG_MAP.put("call_log", "com.android.contacts");
        }
        @Override
        public void filter(Context context, Account account, List<String> authorities) {
            // List.remove(Object) drops only the first matching entry, unlike removeAll.
            authorities.remove("com.xiaomi.mms.providers.SmsProvider");

            authorities.removeAll(getApplicationInfoNotExistAuthorities(context));

            // Call log is dropped on devices without voice service.
            if (!TelephonyHelper.isVoiceServiceAvailable(context)) {
                authorities.remove("call_log");
            }

            if (CloudHelper.isInternationalBuildOrAccount(context, account)) {
                authorities.remove("com.miui.player");
                authorities.remove("antispam");
            }

            // For users other than the owner, "sms" and "antispam" are removed. "antispam" may
            // already be gone after the international check, and a second remove does nothing.
            if (!MultiuserUtils.isOwnerUser()) {
                authorities.remove("antispam");
                authorities.remove("sms");
            }
        }
        private List<String> getApplicationInfoNotExistAuthorities(Context context) {
            List<String> result = new ArrayList<>();
            for (Map.Entry<String, String> entry : AUTHORITY_WITH_SPECIFIC_PKG_MAP.entrySet()) {
                String authority = entry.getKey();
                String pkg = entry.getValue();
                if (!isApplicationInfoExist(context, pkg)) {
                    result.add(authority);
                }
            }
            return result;
        }

        private boolean isApplicationInfoExist(Context context, String pkg) {
            try {
                // getApplicationInfo throws NameNotFoundException when the package is not
                // installed for this user, which is read as "not present".
                context.getPackageManager().getApplicationInfo(pkg, 0);
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
            return true;
        }
    }

    private static class CloudConfigAccountLoginAuthoritiesSyncOffFilter implements IFilter {

        @Override
        public void filter(Context context, final Account account, List<String> authorities) {
            List<String> needRemoveAccountLoginAuthorities = new ArrayList<>();
            // The config is read once per call, and an authority is dropped whenever the config
            // reports its account-login sync as off.
            CloudConfigManager.IConfigInfo configInfo = CloudConfigManager.getInstance().getConfig(context);
            for (String authority : authorities) {
                if (!configInfo.isAccountLoginAuthoritySyncOn(authority)) {
                    needRemoveAccountLoginAuthorities.add(authority);
                }
            }
            authorities.removeAll(needRemoveAccountLoginAuthorities);
        }
    }
}
