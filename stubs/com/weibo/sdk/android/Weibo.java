// Stand-in for the old Weibo SDK's settings: whether pictures go up in full quality (Wi-Fi).
package com.weibo.sdk.android;

public class Weibo {
    private static volatile boolean wifi;

    public static void setWifi(boolean isWifi) {
        wifi = isWifi;
    }

    public static boolean isWifi() {
        return wifi;
    }
}
