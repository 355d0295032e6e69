/*
 * Exposes the platform's international-build flag as a static check.
 */
package app.sync.util;

import miui.os.Build;

public class BuildInfo {
    public static boolean isInternationalBuild() {
        return Build.IS_INTERNATIONAL_BUILD;
    }
}
