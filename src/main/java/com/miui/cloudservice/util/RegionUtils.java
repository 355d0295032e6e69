package com.miui.cloudservice.util;

import miui.cloud.os.SystemProperties;

public class RegionUtils {
    public static boolean isKoreaRegion() {
        return isRegion("KR");
    }

    /**
     * Only the customized-region values "mx_telcel" and "lm_cr" count. If the property is missing
     * it reads as empty and returns false.
     */
    public static boolean isSpecialRegion() {
        String feature = SystemProperties.get("ro.miui.customized.region", "");
        return "mx_telcel".equals(feature) || "lm_cr".equals(feature);
    }

    public static boolean isRegion(String region) {
        return miui.os.Build.checkRegion(region);
    }

    /** 1 on an international build, 0 on a China one (2, unknown, is what callers keep before asking). */
    public static int getInternationalState(boolean refresh) {
        return miui.os.Build.IS_INTERNATIONAL_BUILD ? 1 : 0;
    }
}
