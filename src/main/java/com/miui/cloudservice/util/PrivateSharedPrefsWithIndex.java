/*
 * Keeps a private SharedPreferences file whose entries count only for the value stored under an
 * index key. compareIndexValueAndGet* return a stored value only when the caller's index value
 * equals the stored one, and return the default otherwise. Writes are collected in a
 * SharedPrefsValues from editBatchedSharedPrefsValues.
 * clearFirstIfIndexValueMismatchAndSaveAllAtOnce applies them, wiping the file first when the
 * batch carries a different index value, and commits everything with one editor. Reads and that
 * save both lock mSharedPrefs, so a check and its get cannot interleave with a save.
 */
package com.miui.cloudservice.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class PrivateSharedPrefsWithIndex {
    private final String mIndexKey;
    private final SharedPreferences mSharedPrefs;

    public static class IndexValueMismatchException extends Exception {
        public IndexValueMismatchException(String message) {
            super(message);
        }
    }

    /**
     * Caller must hold the mSharedPrefs lock. Stored and passed both null match; stored null with
     * a non-null argument mismatches. A non-null stored value is compared with equals, so a stored
     * Long 5 against a passed Integer 5 is a mismatch.
     */
    private void checkIndexValueLocked(Object indexValue) throws IndexValueMismatchException {
        Object storedIndexValue = this.mSharedPrefs.getAll().get(this.mIndexKey);
        if (storedIndexValue == null && indexValue != null) {
            throw new IndexValueMismatchException("Sp index=" + storedIndexValue + " and passed in " + indexValue);
        } else if (storedIndexValue != null && !storedIndexValue.equals(indexValue)) {
            throw new IndexValueMismatchException("Sp index=" + storedIndexValue + " and passed in " + indexValue);
        }
    }

    /**
     * On a match this returns the stored value, or defValue when the key is absent. On a mismatch
     * it returns defValue without reading the key.
     */
    private Object compareIndexValueAndGetAny(Object indexValue, String key, Object defValue) {
        synchronized (this.mSharedPrefs) {
            try {
                checkIndexValueLocked(indexValue);
                return getAny(key, defValue);
            } catch (IndexValueMismatchException e) {
                return defValue;
            }
        }
    }

    public class SharedPrefsValues {
        /**
         * A later put or remove for the same key replaces the earlier one, so only the last change
         * per key is saved.
         */
        private Map<String, Object> mModifiedMap = new HashMap<>();

        private SharedPrefsValues putAnyInternal(String key, Object value) {
            synchronized (this) {
                this.mModifiedMap.put(key, value);
            }
            return this;
        }

        /**
         * The long is boxed as Long, which saveAllAtOnceLocked writes with putLong.
         */
        public SharedPrefsValues put(String key, long value) {
            putAnyInternal(key, value);
            return this;
        }

        public SharedPrefsValues put(String key, String value) {
            putAnyInternal(key, value);
            return this;
        }

        // Storing this instance as the value marks the key for removal.
        public SharedPrefsValues remove(String key) {
            putAnyInternal(key, this);
            return this;
        }

        /**
         * A value that is none of the listed types, including a null String from put, throws
         * IllegalStateException. In that case nothing is committed and the map is not cleared.
         */
        private boolean saveAllAtOnceLocked(SharedPreferences.Editor editor) {
            if (!this.mModifiedMap.isEmpty()) {
                for (Map.Entry<String, Object> entry : this.mModifiedMap.entrySet()) {
                    String key = entry.getKey();
                    Object value = entry.getValue();
                    if (value == this) {
                        editor.remove(key);
                    } else if (value instanceof Boolean) {
                        editor.putBoolean(key, (Boolean) value);
                    } else if (value instanceof Integer) {
                        editor.putInt(key, (Integer) value);
                    } else if (value instanceof Long) {
                        editor.putLong(key, (Long) value);
                    } else if (value instanceof Float) {
                        editor.putFloat(key, (Float) value);
                    } else if (value instanceof String) {
                        editor.putString(key, (String) value);
                    } else {
                        throw new IllegalStateException("Error type value:" + value);
                    }
                }
            }
            // Cleared after the loop so the same batch can be reused. An empty batch still
            // commits, which matters when the editor carries a clear.
            this.mModifiedMap.clear();
            return editor.commit();
        }

        public boolean clearFirstIfIndexValueMismatchAndSaveAllAtOnce() {
            synchronized (PrivateSharedPrefsWithIndex.this.mSharedPrefs) {
                SharedPreferences.Editor editor = PrivateSharedPrefsWithIndex.this.mSharedPrefs.edit();
                // The batch's own index value, or this batch as the removal marker when the index
                // key was removed, which never equals a stored value.
                Object indexValue = this.mModifiedMap.get(PrivateSharedPrefsWithIndex.this.mIndexKey);
                // The check runs only when the batch touches the index key. For example, a batch
                // setting the index to 7 while the file holds 6 triggers editor.clear(). Editor
                // applies clear before puts, so the new entries survive the wipe.
                if (this.mModifiedMap.containsKey(PrivateSharedPrefsWithIndex.this.getIndexKey())) {
                    try {
                        PrivateSharedPrefsWithIndex.this.checkIndexValueLocked(indexValue);
                    } catch (IndexValueMismatchException e) {
                        editor.clear();
                    }
                }
                return saveAllAtOnceLocked(editor);
            }
        }
    }

    private Object getAny(String key, Object defValue) {
        // getAll returns each value with its stored type, so the caller's cast decides what type
        // is accepted.
        Object value = this.mSharedPrefs.getAll().get(key);
        return value == null ? defValue : value;
    }

    public PrivateSharedPrefsWithIndex(Context context, String name, String indexKey) {
        this.mSharedPrefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        this.mIndexKey = indexKey;
    }

    public boolean contains(String key) {
        return this.mSharedPrefs.contains(key);
    }

    public String getIndexKey() {
        return this.mIndexKey;
    }

    public Object getIndexValue() {
        return getAny(this.mIndexKey, null);
    }

    public long compareIndexValueAndGetLong(Object indexValue, String key, long defValue) {
        // Unboxing requires a Long under key; a stored String there throws ClassCastException.
        return (Long) compareIndexValueAndGetAny(indexValue, key, defValue);
    }

    public String compareIndexValueAndGetString(Object indexValue, String key, String defValue) {
        return (String) compareIndexValueAndGetAny(indexValue, key, defValue);
    }

    public SharedPrefsValues editBatchedSharedPrefsValues() {
        return new SharedPrefsValues();
    }
}
