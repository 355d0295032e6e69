/*
 * Names the three calendar sync modes: normal, deduplicating, and a reset sync.
 */
package com.miui.cloudservice.calendar;

public class CalendarConstants {
    public static enum SyncType {
        /**
         * 正常同步
         */
        NORMAL, 
        /**
         * 去重同步
         */
        DEDUPLICATION, 
        /**
         * 重置同步
         */
        RESYNC;
    }

}
