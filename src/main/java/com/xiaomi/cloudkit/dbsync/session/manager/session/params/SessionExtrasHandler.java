/*
 * Contract for reading and writing named extras of type long, boolean, String and int, each call
 * given a Context; getters take a default value alongside the name. SessionParams holds one
 * through setExtrasHandler.
 */
package com.xiaomi.cloudkit.dbsync.session.manager.session.params;

import android.content.Context;

public interface SessionExtrasHandler {

    long getLongExtra(Context context, String name, long defaultValue);

    boolean getBooleanExtra(Context context, String name, boolean defaultValue);

    String getStringExtra(Context context, String name, String defaultValue);

    int getIntExtra(Context context, String name, int defaultValue);

    void putLongExtra(Context context, String name, long value);

    void putBooleanExtra(Context context, String name, boolean value);

    void putStringExtra(Context context, String name, String value);

    void putIntExtra(Context context, String name, int value);
}
