/*
 * Reads and writes one named preferences file in one of two modes fixed at construction. In
 * auto-commit mode each setter gets a fresh editor and commits it at once. Otherwise all writes
 * pile up on one cached editor that commitEditor leaves uncommitted. The getters read the file
 * directly, so in that mode they do not see pending writes, and getDefaultBoolean reads the app's
 * default preferences file instead of prefName.
 */
package com.miui.cloudservice.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceHelper {
    private final boolean autoCommit;
    private SharedPreferences.Editor editor;
    private String prefName;

    public PreferenceHelper(String prefName) {
        this(prefName, true);
    }

    public PreferenceHelper(String prefName, boolean autoCommit) {
        this.prefName = prefName;
        this.autoCommit = autoCommit;
    }

    public boolean isAutoCommit() {
        return this.autoCommit;
    }

    // Auto-commit mode hands out a fresh editor per call; otherwise one shared editor is reused.
    private SharedPreferences.Editor getEditor(Context context) {
        if (isAutoCommit() && this.editor != null) {
            throw new IllegalStateException("mEditor should not be set when auto commit, to keep thread-safe in auto commit moce");
        }
        if (isAutoCommit()) {
            return context.getSharedPreferences(this.prefName, Context.MODE_PRIVATE).edit();
        }
        // The cached editor is bound to the first context's preferences object and reused for
        // every later context.
        if (this.editor == null) {
            this.editor = context.getSharedPreferences(this.prefName, Context.MODE_PRIVATE).edit();
        }
        return this.editor;
    }

    public void setString(Context context, String key, String value) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putString(key, value);
        commitEditor(editor);
    }

    public void setBoolean(Context context, String key, boolean value) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putBoolean(key, value);
        commitEditor(editor);
    }

    public void setInt(Context context, String key, int value) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putInt(key, value);
        commitEditor(editor);
    }

    public void setLong(Context context, String key, long value) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putLong(key, value);
        commitEditor(editor);
    }

    /**
     * Reads the file directly, never the cached editor.
     */
    public String getString2(Context context, String key, String fallBack) {
        return context.getSharedPreferences(this.prefName, Context.MODE_PRIVATE).getString(key, fallBack);
    }

    public boolean getBoolean2(Context context, String key, boolean fallBack) {
        return context.getSharedPreferences(this.prefName, Context.MODE_PRIVATE).getBoolean(key, fallBack);
    }

    public boolean getDefaultBoolean(Context context, String key, boolean fallBack) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, fallBack);
    }

    public int getInt2(Context context, String key, int fallBack) {
        return context.getSharedPreferences(this.prefName, Context.MODE_PRIVATE).getInt(key, fallBack);
    }

    public long getLong2(Context context, String key, long fallBack) {
        return context.getSharedPreferences(this.prefName, Context.MODE_PRIVATE).getLong(key, fallBack);
    }

    private void commitEditor(SharedPreferences.Editor editor) {
        if (isAutoCommit()) {
            // commit() is synchronous, so a write is on disk when the setter returns.
            editor.commit();
        }
    }

    public void remove(Context context, String key) {
        // Follows the same commit rule as the setters.
        SharedPreferences.Editor editor = getEditor(context);
        editor.remove(key);
        commitEditor(editor);
    }
}
