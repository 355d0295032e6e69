/*
 * Wraps one private SharedPreferences file in which the value stored under an "index" key guards
 * every read and write. getString and getLong take an expected index and return the caller's
 * default when the stored index differs, so data written under another index is never returned. A
 * Batch gathers typed values, and its commit wipes the whole file first whenever the batch carries
 * an index different from the stored one. Reads and commits both lock on the shared prefs object,
 * so a read cannot interleave with an index change.
 */
package com.miui.cloudservice.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class PrefValue {
    private final String key;
    private final SharedPreferences prefs;

    public PrefValue(Context context, String prefname, String key) {
        this.prefs = context.getSharedPreferences(prefname, Context.MODE_PRIVATE);
        this.key = key;
    }

    /**
     * Returns the stored index object, or null when none is stored.
     */
    public Object getValue() {
        return readOrDefault(this.key, null);
    }

    public String getKey() {
        return this.key;
    }

    /**
     * An inner class, so each batch writes to its outer PrefValue's file and checks that object's
     * index key.
     */
    public class Batch {
        private Map<String, Object> values;

        public Batch() {
            this.values = new HashMap();
        }

        /**
         * Locks on the batch, not on prefs, so concurrent puts into one batch do not corrupt the
         * map.
         */
        private Batch putValue(String key, Object value) {
            synchronized (this) {
                this.values.put(key, value);
            }
            return this;
        }

        public Batch putLong(String key, long value) {
            putValue(key, Long.valueOf(value));
            return this;
        }

        public Batch putString(String key, String value) {
            putValue(key, value);
            return this;
        }

        private boolean applyTo(SharedPreferences.Editor edit) {
            if (!this.values.isEmpty()) {
                for (Map.Entry<String, Object> entry : this.values.entrySet()) {
                    String key = entry.getKey();
                    Object value = entry.getValue();
                    // A value identical to the batch object itself marks that key for removal
                    // rather than storage.
                    if (value == this) {
                        edit.remove(key);
                    } else if (value instanceof Boolean) {
                        edit.putBoolean(key, ((Boolean) value).booleanValue());
                    } else if (value instanceof Integer) {
                        edit.putInt(key, ((Integer) value).intValue());
                    } else if (value instanceof Long) {
                        edit.putLong(key, ((Long) value).longValue());
                    } else if (value instanceof Float) {
                        edit.putFloat(key, ((Float) value).floatValue());
                    } else if (value instanceof String) {
                        edit.putString(key, (String) value);
                    } else {
                        // Any other type aborts with IllegalStateException. In that case nothing
                        // is committed and the gathered values are kept.
                        throw new IllegalStateException("Error type value:" + value);
                    }
                }
            }
            // The map is cleared before the synchronous commit, so the batch can be reused
            // whatever the commit returns.
            this.values.clear();
            return edit.commit();
        }

        public boolean commit() {
            boolean zApplyTo;
            synchronized (PrefValue.this.prefs) {
                boolean isSame = false;
                SharedPreferences.Editor edit = PrefValue.this.prefs.edit();
                Object value = this.values.get(PrefValue.this.key);
                // For example, if the stored index is 3 and the batch puts 4, verifyValue throws,
                // isSame stays false and edit.clear() is queued. SharedPreferences applies a clear
                // before the puts of the same commit, so the file ends up holding only this batch.
                // A batch without the index key skips the check entirely.
                if (this.values.containsKey(PrefValue.this.getKey())) {
                    try {
                        PrefValue.this.verifyValue(value);
                        isSame = true;
                    } catch (IndexMismatchException e) {
                    }
                    if (!isSame) {
                        edit.clear();
                    }
                }
                zApplyTo = applyTo(edit);
            }
            return zApplyTo;
        }
    }

    public Batch edit() {
        return new Batch();
    }

    private Object readOrDefault(String key, Object defaultValue) {
        // getAll() returns whatever type was stored. An absent key and a stored null both yield
        // the default.
        Object value = this.prefs.getAll().get(key);
        return value != null ? value : defaultValue;
    }

    public String getString(Object expectValue, String key, String defaultValue) {
        return (String) readValueSafely(expectValue, key, defaultValue);
    }

    /**
     * The key must hold a long, otherwise the cast throws ClassCastException.
     */
    public long getLong(Object expectValue, String key, long defaultValue) {
        return ((Long) readValueSafely(expectValue, key, Long.valueOf(defaultValue))).longValue();
    }

    private Object readValueSafely(Object expectValue, String key, Object defaultValue) {
        synchronized (this.prefs) {
            try {
                verifyValue(expectValue);
                return readOrDefault(key, defaultValue);
            } catch (IndexMismatchException e) {
                return defaultValue;
            }
        }
    }

    /**
     * Both null counts as a match. A stored null with a non-null expected value is a mismatch.
     * Otherwise equals decides the match, so a stored Long 5 against an Integer 5 is a mismatch.
     */
    private void verifyValue(Object expectValue) throws IndexMismatchException {
        boolean isNotSame;
        Object value = this.prefs.getAll().get(this.key);
        if (value == null && expectValue != null) {
            isNotSame = true;
        } else {
            isNotSame = value != null && !value.equals(expectValue);
        }
        if (isNotSame) {
            throw new IndexMismatchException("Sp index=" + value + " and passed in " + expectValue);
        }
    }

    public boolean contains(String key) {
        return this.prefs.contains(key);
    }

    public static class IndexMismatchException extends Exception {
        public IndexMismatchException(String msg) {
            super(msg);
        }
    }
}
