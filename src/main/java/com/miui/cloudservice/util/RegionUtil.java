/*
 * Answers region questions from system build data. The Korea check goes through Build.checkRegion,
 * and the other check matches the customized-region system property against two fixed values.
 */
package com.miui.cloudservice.util;

import miui.cloud.os.SystemProperties;
import miui.os.Build;

public class RegionUtil {
    public static boolean isKoreaRegion() {
        return checkRegion("KR");
    }

    public static boolean checkRegion(String region) {
        return Build.checkRegion(region);
    }

    public static boolean isMexicoTelcelOrClaro() {
        // An unset property reads as empty, so it matches neither value.
        String customizedRegion = SystemProperties.get("ro.miui.customized.region", "");
        return "mx_telcel".equals(customizedRegion) || "lm_cr".equals(customizedRegion);
    }
}
