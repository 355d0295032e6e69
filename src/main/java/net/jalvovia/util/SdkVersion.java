/*
 * Holds the SDK version numbers and builds one version string per build channel. getVersionName
 * returns the string of currentType, which is set to Alpha here, so it returns
 * "Android-1.2.0-Alpha".
 */
package net.jalvovia.util;

public class SdkVersion {

    private static int devMajor = 1;
    private static int devMinor = 1;
    private static int devPatch = 0;

    private static int alphaMajor = 1;
    private static int alphaMinor = 2;
    private static int alphaPatch = 0;

    /**
     * Each constant formats its name once, when the enum is initialized. Dev and MiuiStable share
     * the dev numbers and differ only in the "-Stable" suffix.
     */
    public enum BuildChannel {

        Alpha(String.format("Android-%d.%d.%d-Alpha",
                alphaMajor, alphaMinor, alphaPatch)),
        Dev(String.format("Android-%d.%d.%d",
                devMajor, devMinor, devPatch)),
        MiuiStable(String.format("Android-%d.%d.%d-Stable",
                devMajor, devMinor, devPatch));

        private final String versionName;

        BuildChannel(String versionName) {
            this.versionName = versionName;
        }
    }

    /** 当前版本 */
    private static BuildChannel currentType = BuildChannel.Alpha;

    public static String getVersionName() {
        return currentType.versionName;
    }
}
