/*
 * Bridges the app's statistic parameters into the event recorder. Each recordCountEvent wraps the
 * caller's parameters in a ParamsCallback. When the recorder invokes it, applyParams builds a
 * MyStatParamImpl, converts it to a map and copies each typed value into the recorder's
 * EventParams. The map overload first wraps the map in a builder that copies its entries, so both
 * paths meet in applyParams. The class holds no state and is reached through INSTANCE.
 */
package com.xiaomi.cloudkit.common.stat;

import stats.EventParams;
import stats.EventRecorder;

import java.util.Map;
import java.util.Set;

public final class CKStatHelper {

    public static final CKStatHelper INSTANCE = new CKStatHelper();

    private CKStatHelper() {
    }

    private final EventParams.ParamsCallback createCallback(MyStatParam.Builder builder) {
        // Building is deferred until the callback runs, so the builder, or the captured map, is
        // read at that point rather than when recordCountEvent is called.
        return (bundle) -> {
            CKStatHelper.applyParams(builder, bundle);
        };
    }


    public final void recordCountEvent(String eventName, MyStatParam.Builder paramBuilder) {
        EventRecorder.recordCountEvent(eventName, createCallback(paramBuilder), null);
    }

    public final void recordCountEvent(String eventName, Map<String, ?> map) {
        EventRecorder.recordCountEvent(eventName, createCallback((param) -> {
            CKStatHelper.copyMapToParams(map, param);
        }), null);
    }

    /**
     * Keys are cast to String, so a non-String key throws ClassCastException. Entries whose value
     * is not a String, Integer, Long, Double or Boolean, such as a Float or null, are skipped.
     */
    private static final void copyMapToParams(Map map, MyStatParam param) {
        Set<Map.Entry> entries = map.entrySet();
        for (Map.Entry entry : entries) {
            String key = (String) entry.getKey();
            Object value = entry.getValue();
            if (value instanceof String) {
                param.putString(key, (String) value);
            } else if (value instanceof Integer) {
                param.putInt(key, ((Number) value).intValue());
            } else if (value instanceof Long) {
                param.putLong(key, ((Number) value).longValue());
            } else if (value instanceof Double) {
                param.putDouble(key, ((Number) value).doubleValue());
            } else if (value instanceof Boolean) {
                param.putBoolean(key, (Boolean) value);
            }
        }
    }

    /**
     * Only those five value types are forwarded and anything else in the built map is ignored; for
     * example, a value of 3 goes through putInt while 3L goes through putLong.
     */
    private static final void applyParams(MyStatParam.Builder builder, EventParams bundle) {
        MyStatParamImpl myStatParamImpl = new MyStatParamImpl();
        builder.build(myStatParamImpl);
        Map<String, Object> param = myStatParamImpl.toMap();
        for (Map.Entry<String, Object> entry : param.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if (value instanceof String) {
                bundle.putString(key, (String) value);
            } else if (value instanceof Boolean) {
                bundle.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                bundle.putInt(key, ((Number) value).intValue());
            } else if (value instanceof Long) {
                bundle.putLong(key, ((Number) value).longValue());
            } else if (value instanceof Double) {
                bundle.putDouble(key, ((Number) value).doubleValue());
            }
        }
    }
}
