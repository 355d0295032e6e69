/*
 * Keeps merge state in the private "pref_data_merge" preferences through a lazily created
 * singleton: the name of the account last checked, and a set of authorities marked as not merged.
 * getMergeState marks manual and auto merge when the account differs from the stored one or when
 * that set is not empty. In every case it asks for the tablet flag, which the builder sets only on
 * tablets.
 */
package com.miui.cloudservice.merge;

import android.accounts.Account;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DataMergeManager {
    private static final String PREF_NAME = "pref_data_merge";
    private static final String KEY_ACCOUNT = "account";
    private static final String KEY_NO_MERGED_AUTHORITIES = "no_merged_authorities";

    private static DataMergeManager instance;
    private DataMergeManager() {
    }

    public static DataMergeManager getInstance() {
        if (instance == null) {
            instance = new DataMergeManager();
        }
        return instance;
    }

    private String getAccount(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // Defaults to "", so for any account with a non-empty name the first call counts as an
        // account change.
        return pref.getString(KEY_ACCOUNT, "");
    }

    public void removeNoMergeAuthority(Context context, String authority) {
        removeFromNoMerged(context, authority);
    }

    private void saveAccount(Context context, Account account) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        pref.edit().putString(KEY_ACCOUNT, account.name).commit();
    }

    private void removeFromNoMerged(Context context, String authority) {
        Set<String> from = getNoMergeAuthorities(context);
        // An empty or missing set writes nothing.
        if (!from.isEmpty()) {
            // Copies before removing, since the set from getStringSet must not be changed in
            // place.
            Set<String> recorder = new HashSet<>(from);
            recorder.remove(authority);
            SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            pref.edit().putStringSet(KEY_NO_MERGED_AUTHORITIES, recorder).commit();
        }
    }

    public MergeRequirements getMergeState(Context context, Account account) {
        MergeRequirements.Builder builder;

        // account changed since the last check
        if (!TextUtils.equals(getAccount(context), account.name)) {
            // Stores the new name right away, so the next call for the same account skips this
            // branch.
            saveAccount(context, account);
            builder = new MergeRequirements.Builder();
            builder.setManual();
            builder.setAutoMerge();
            builder.setTablet();
            return builder.build();
        }

        // Authorities still marked as not merged keep manual and auto merge required, even for the
        // same account.
        if (!getNoMergeAuthorities(context).isEmpty()) {
            builder = new MergeRequirements.Builder();
            builder.setManual();
            builder.setAutoMerge();
            builder.setTablet();
            return builder.build();
        }

        // Only the tablet flag is asked for, so on a phone the result's isNone is true.
        builder = new MergeRequirements.Builder();
        builder.setTablet();
        return builder.build();
    }

    private void saveNoMergeAuthorities(Context context, List<String> authorities) {
        // Replaces the whole stored set; duplicate names in the list collapse into one entry.
        Set<String> noMergedSet = new HashSet<>(authorities);
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        pref.edit().putStringSet(KEY_NO_MERGED_AUTHORITIES, noMergedSet).commit();
    }

    private Set<String> getNoMergeAuthorities(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // Returns a fresh empty set when nothing is stored, so callers never get null.
        return pref.getStringSet(KEY_NO_MERGED_AUTHORITIES, new HashSet<>());
    }

    public void setNoMergeAuthorities(Context context, List<String> authorities) {
        saveNoMergeAuthorities(context, authorities);
    }

    public void clearNoMergeAuthorities(Context context) {
        saveNoMergeAuthorities(context, new ArrayList<>());
    }

    public boolean isNoMerge(Context context, String authority) {
        Set<String> noMergedSet = getNoMergeAuthorities(context);
        return noMergedSet.contains(authority);
    }
}
