package com.miui.cloudservice.alipay.provision;

import java.util.HashMap;
import java.util.Map;

import miui.util.FeatureParser;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/** The device's feature file, which this machine has none of: the values a test gives. */
@Implements(FeatureParser.class)
public class ShadowFeatureParser {
    static final Map<String, Integer> FEATURES = new HashMap<>();

    @Implementation
    protected static int getInteger(String name, int defaultValue) {
        return FEATURES.getOrDefault(name, defaultValue);
    }

    @Resetter
    public static void reset() {
        FEATURES.clear();
    }
}
