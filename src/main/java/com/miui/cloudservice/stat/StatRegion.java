/*
 * Holds whether the device region is China, checked once when the class loads.
 */
package com.miui.cloudservice.stat;

import miui.os.Build;

public class StatRegion {
    public final static boolean IS_CHINA_REGION = Build.checkRegion("CN");
}
