package com.xiaomi.cloudkit.common.stat;

import java.util.Map;

/**
 * Typed parameters of one stat event, filled by a {@link Builder}.
 */
public interface MyStatParam {
    void putBoolean(String key, boolean value);

    void putDouble(String key, double value);

    void putInt(String key, int value);

    void putLong(String key, long value);

    void putString(String key, String value);

    Map<String, Object> toMap();

    interface Builder {
        void build(MyStatParam param);
    }
}
