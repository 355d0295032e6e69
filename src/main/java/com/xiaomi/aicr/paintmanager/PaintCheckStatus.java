/*
 * Result codes from the paint service check. 0 passes; negative values block painting.
 */
package com.xiaomi.aicr.paintmanager;

public class PaintCheckStatus {
        public static int STATUS_UNDOWNLOADED = -1;
        public static int STATUS_LOW_BATTERY = -2;
        public static int STATUS_OVER_HEATING = -3;
        public static int STATUS_PASS = 0;
}
