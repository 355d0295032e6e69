// Stand-in for the maker's Build: android.os.Build plus region, form-factor and version flags read from system properties.
package miui.os;

import android.os.SystemProperties;

public class Build extends android.os.Build {

    public static final boolean IS_INTERNATIONAL_BUILD =
            SystemProperties.get("ro.product.mod_device", "").contains("_global");

    public static final boolean IS_TABLET =
            SystemProperties.get("ro.build.characteristics", "").contains("tablet");

    public static final boolean IS_ALPHA_BUILD =
            SystemProperties.get("ro.product.mod_device", "").endsWith("_alpha");

    // Stable releases are user builds numbered "V..."; development releases are numbered by date (x.y.z).
    public static final boolean IS_STABLE_VERSION =
            "user".equals(TYPE) && VERSION.INCREMENTAL != null && VERSION.INCREMENTAL.matches("V\\d+.*");

    public static final boolean IS_DEVELOPMENT_VERSION =
            !IS_STABLE_VERSION && VERSION.INCREMENTAL != null && VERSION.INCREMENTAL.matches("\\d+\\.\\d+\\.\\d+.*");

    /** The region code of the build ("CN" for the domestic build). */
    public static String getRegion() {
        return SystemProperties.get("ro.miui.region", IS_INTERNATIONAL_BUILD ? "" : "CN");
    }

    public static boolean checkRegion(String region) {
        return region != null && region.equalsIgnoreCase(getRegion());
    }

    /** The user mode: 0 normal, 1 the simple (elderly) mode. */
    public static int getUserMode() {
        return SystemProperties.getInt("persist.sys.user_mode", 0);
    }
}
