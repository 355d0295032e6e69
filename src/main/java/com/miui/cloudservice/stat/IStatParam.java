/*
 * Typed key-value sink that an IStatParam.Builder fills; StatHelper backs it with MiStatParams.
 */
package com.miui.cloudservice.stat;

public interface IStatParam {
    void putBoolean(String key, boolean value);

    void putInt(String key, int value);

    void putLong(String key, long value);

    void putString(String key, String value);

    interface Builder {
        void build(IStatParam param);
    }
}
