/*
 * Region switch read once at class load; false disables all StatHelper recording.
 */
package com.miui.cloudservice.stat;

import miui.os.Build;

public class StatConstants {
    /**
     * 只允许中国大陆的用户使用小米统计
     */
    public static final boolean isEnabled = Build.checkRegion("CN");
}
