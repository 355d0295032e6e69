/*
 * Checks that a timestamp's local hour of day lies in [hourFrom, hourTo); a range such as 22 to 6
 * matches no hour.
 */
package com.miui.cloudservice.util;

import java.util.Calendar;

public class HourRangeUtil {
    public static boolean isInHourRange(long millis, int hourFrom, int hourTo) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        int h = calendar.get(11);
        return h >= hourFrom && h < hourTo;
    }
}
