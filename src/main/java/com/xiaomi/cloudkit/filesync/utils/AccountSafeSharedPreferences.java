/*
 * Wraps a named SharedPreferences so its contents belong to the current account. Before every read
 * or write it compares the account stored in the file with MiDriveAccountManager's active account,
 * and on a mismatch it wipes the file and records the new account. All wrappers for the same name
 * share one lock, so the account check and the access that follows are atomic. No other thread can
 * wipe the file between them.
 */
package com.xiaomi.cloudkit.filesync.utils;

import android.accounts.Account;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.xiaomi.cloudkit.filesync.manager.MiDriveAccountManager;

import java.util.HashMap;
import java.util.Map;

public class AccountSafeSharedPreferences {

    /**
     * Maps each preference file name to its lock object. Entries are never removed, and access
     * goes only through the synchronized getOrCreateLock.
     */
    private static final Map<String, Object> lockMap = new HashMap<>();

    static void ensureAccount(SharedPreferences sp) {
        updateAccountInfo(sp);
    }

    static Object lockFor(String spName) {
        return getOrCreateLock(spName);
    }

    /**
     * There are three cases. With no active account nothing is touched and existing values stay
     * readable. With no saved account the active one is recorded without clearing anything. With a
     * different saved account everything is cleared and the new account is recorded.
     */
    private static void updateAccountInfo(SharedPreferences sp) {
        Account savedAccount = readAccount(sp);
        Account activeAccount = MiDriveAccountManager.getInstance().getAccount();
        if (activeAccount == null) {
            return;
        }
        if (savedAccount == null) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("account_name", activeAccount.name);
            editor.putString("account_type", activeAccount.type);
            editor.commit();
        } else if (!savedAccount.equals(activeAccount)) {
            SharedPreferences.Editor editor = sp.edit();
            // SharedPreferences applies clear() before the puts in the same editor, so the new
            // account keys survive the wipe.
            editor.clear();
            editor.putString("account_name", activeAccount.name);
            editor.putString("account_type", activeAccount.type);
            editor.commit();
        }
    }

    private static Account readAccount(SharedPreferences sp) {
        // A missing name or type makes this return null, and the file is then treated as having no
        // owner.
        String name = sp.getString("account_name", "");
        String type = sp.getString("account_type", "");
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(type)) {
            return null;
        }
        return new Account(name, type);
    }

    /**
     * Synchronized on the class, so two threads asking for the same name always get the same lock
     * object.
     */
    private static synchronized Object getOrCreateLock(String spName) {
        if (!lockMap.containsKey(spName)) {
            lockMap.put(spName, new Object());
        }
        return lockMap.get(spName);
    }

    /**
     * Throws IllegalArgumentException for a null context or an empty name. Each call builds a new
     * wrapper, but wrappers with the same name share one lock.
     */
    public static ISharedPreferences get(final Context context, final String spName) {
        if (context == null) {
            throw new IllegalArgumentException("context == null");
        }
        if (TextUtils.isEmpty(spName)) {
            throw new IllegalArgumentException("spName can not be empty");
        }
        return new ISharedPreferences() {
            private final SharedPreferences sp;
            private final Object lock;

            {
                sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
                lock = lockFor(spName);
            }

            @Override
            public boolean getBoolean(String key, boolean fallbackValue) {
                boolean value;
                synchronized (lock) {
                    ensureAccount(sp);
                    value = sp.getBoolean(key, fallbackValue);
                }
                return value;
            }

            @Override
            public void putBoolean(String key, boolean value) {
                synchronized (lock) {
                    ensureAccount(sp);
                    // commit() writes synchronously while the lock is held, so the next locked
                    // read sees the value.
                    sp.edit().putBoolean(key, value).commit();
                }
            }
        };
    }
}
