/*
 * Boolean-only preference store; AccountSafeSharedPreferences.get returns an account-checking
 * implementation.
 */
package com.xiaomi.cloudkit.filesync.utils;

public interface ISharedPreferences {

    boolean getBoolean(String key, boolean defValue);

    void putBoolean(String key, boolean value);

}
