package com.lorlarix.apptoolsdk;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * {@link Tool} 方法的参数封装。
 * <p>
 * 以 {@link JSONObject} 形式承载底层 JSON 参数，并提供常用的取值便捷方法。
 * 
 */
public class ToolArgs {

    /** 原始 JSON 参数。 */
    private final JSONObject raw;

    /**
     * 使用给定 JSON 参数构建 ToolArgs。
     * @param json 传入的参数对象，可为 null
     */
    public ToolArgs(JSONObject json) {
        // Null input becomes an empty object, so every getter below works without a null check on
        // raw.
        this.raw = (json != null) ? json : new JSONObject();
    }

    /**
     * 返回底层的 JSONObject。
     * @return 原始 JSON（永不为 null）
     */
    public JSONObject getRaw() {
        return raw;
    }

    /**
     * 指定 key 是否存在且非 null。
     * @param key 键名
     * @return true 当 key 存在且不为 null
     */
    public boolean has(String key) {
        // An explicit JSON null counts as absent, the same as a missing key.
        return raw.has(key) && !raw.isNull(key);
    }

    /**
     * 按 key 取字符串。
     * @param key 键名
     * @return 值，不存在或为 null 时返回 null
     */
    public String string(String key) {
        // Checked first so that JSON null returns null instead of the text "null".
        if (!raw.has(key) || raw.isNull(key)) return null;
        return raw.optString(key, null);
    }

    /**
     * 按 key 取整型。
     * @param key 键名
     * @return 值，不存在或为 null 时返回 null
     */
    public Integer integer(String key) {
        if (!raw.has(key) || raw.isNull(key)) return null;
        // The 0 fallback applies only when the value cannot be converted, such as a non-numeric
        // string. A string like "12" converts, and a double is cut down to an int.
        return raw.optInt(key, 0);
    }

    /**
     * 按 key 取长整型。
     * @param key 键名
     * @return 值，不存在或为 null 时返回 null
     */
    public Long longValue(String key) {
        if (!raw.has(key) || raw.isNull(key)) return null;
        // As with integer, 0 appears only for values that cannot be converted.
        return raw.optLong(key, 0L);
    }

    /**
     * 按 key 取 double。
     * @param key 键名
     * @return 值，不存在或为 null 时返回 null
     */
    public Double number(String key) {
        if (!raw.has(key) || raw.isNull(key)) return null;
        return raw.optDouble(key, 0D);
    }

    /**
     * 按 key 取布尔值。
     * @param key 键名
     * @return 值，不存在或为 null 时返回 null
     */
    public Boolean bool(String key) {
        if (!raw.has(key) || raw.isNull(key)) return null;
        // A value that cannot be read as a boolean, such as "yes", becomes false rather than null.
        return raw.optBoolean(key, false);
    }

    /**
     * 按 key 取 JSON 对象。
     * @param key 键名
     * @return 子对象，不存在或类型不匹配时返回 null
     */
    public JSONObject object(String key) {
        // JSON null and non-object values both give null.
        return raw.optJSONObject(key);
    }

    /**
     * 按 key 取 JSON 数组。
     * @param key 键名
     * @return 子数组，不存在或类型不匹配时返回 null
     */
    public JSONArray array(String key) {
        return raw.optJSONArray(key);
    }
}
