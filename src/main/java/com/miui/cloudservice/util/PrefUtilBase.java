/*
 * Stores and reads typed values in one private SharedPreferences file named at construction, and
 * reads one boolean from the app's default preferences. Every save goes through getEditor. In
 * auto-commit mode getEditor returns a fresh editor, which autoCommitIfNeed commits at once. In
 * batched mode it creates one editor on first use, keeps it in mEditor, and that editor collects
 * writes until commit is called. Reads always open the file directly, so in batched mode they do
 * not see saves that are not yet committed.
 */
package com.miui.cloudservice.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Wraps one named SharedPreferences file. In auto-commit mode each write gets its own editor and
 * is committed at once. Otherwise every write goes into one shared editor, written by commit.
 */
public class PrefUtilBase {
    private final boolean mAutoCommit;
    /**
     * Only assigned in batched mode, on the first save, and reused for every later save. commit()
     * never resets it, so one editor serves the object's whole life.
     */
    private SharedPreferences.Editor mEditor;
    private String mPrefFileName;

    public PrefUtilBase(String prefFileName) {
        this(prefFileName, true);
    }

    public PrefUtilBase(String prefFileName, boolean autoCommit) {
        this.mPrefFileName = prefFileName;
        this.mAutoCommit = autoCommit;
    }

    public boolean isAutoCommit() {
        return this.mAutoCommit;
    }

    /**
     * commit() writes synchronously and its result is dropped. In batched mode nothing is written
     * here, and the change stays pending in mEditor until commit.
     */
    private void autoCommitIfNeed(SharedPreferences.Editor editor) {
        if (isAutoCommit()) {
            editor.commit();
        }
    }

    /**
     * Writes the changes pending in batched mode; in auto-commit mode none are pending.
     */
    public boolean commit() {
        // A null mEditor means auto-commit mode or no save yet, and both report true without
        // touching storage. Otherwise the result is the synchronous commit's success flag.
        return this.mEditor == null || this.mEditor.commit();
    }

    public void saveString(Context context, String key, String value) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putString(key, value);
        autoCommitIfNeed(editor);
    }

    public void remove(Context context, String key) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.remove(key);
        autoCommitIfNeed(editor);
    }

    public String getString(Context context, String key, String defValue) {
        // Reads bypass mEditor, so pending batched changes are invisible here.
        return context.getSharedPreferences(this.mPrefFileName, Context.MODE_PRIVATE).getString(key, defValue);
    }

    public void saveLong(Context context, String key, long value) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putLong(key, value);
        autoCommitIfNeed(editor);
    }

    public long getLong(Context context, String key, long defValue) {
        return context.getSharedPreferences(this.mPrefFileName, Context.MODE_PRIVATE).getLong(key, defValue);
    }

    public void saveBoolean(Context context, String key, boolean value) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putBoolean(key, value);
        autoCommitIfNeed(editor);
    }

    public boolean getBoolean(Context context, String key, boolean defValue) {
        return context.getSharedPreferences(this.mPrefFileName, Context.MODE_PRIVATE).getBoolean(key, defValue);
    }

    public void saveInt(Context context, String key, int value) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putInt(key, value);
        autoCommitIfNeed(editor);
    }

    public int getInt(Context context, String key, int defValue) {
        return context.getSharedPreferences(this.mPrefFileName, Context.MODE_PRIVATE).getInt(key, defValue);
    }

    /**
     * Reads the app's default preferences file, not the file named mPrefFileName.
     */
    public boolean getBooleanFromDefaultSP(Context context, String key, boolean defValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defValue);
    }

    private SharedPreferences.Editor getEditor(Context context) {
        // mAutoCommit is final and mEditor is only assigned in the batched branch below, so this
        // throws only if that pairing breaks. It keeps auto-commit mode from sharing one editor
        // across callers.
        if (isAutoCommit() && this.mEditor != null) {
            throw new IllegalStateException("mEditor should not be set when auto commit, to keep thread-safe in auto commit moce");
        } else if (isAutoCommit()) {
            return context.getSharedPreferences(this.mPrefFileName, Context.MODE_PRIVATE).edit();
        } else {
            // Created lazily from the Context of the first save. Later saves reuse it even when
            // they pass a different Context.
            if (this.mEditor == null) {
                this.mEditor = context.getSharedPreferences(this.mPrefFileName, Context.MODE_PRIVATE).edit();
            }
            return this.mEditor;
        }
    }
}
