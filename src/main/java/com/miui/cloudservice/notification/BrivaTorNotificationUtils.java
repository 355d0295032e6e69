/*
 * Preference-backed checks for rate-limiting notifications: one by time elapsed since a stored
 * timestamp, one by a stored remaining count.
 */
package com.miui.cloudservice.notification;

import android.content.Context;

import com.miui.cloudservice.util.PrefUtils;

public class BrivaTorNotificationUtils {

    public static boolean isTimeLimited(Context context, String prefName, long timeInMills) {
        return isTimeLimited(context, prefName, timeInMills, false);
    }

    public static boolean isTimeLimited(Context context, String prefName, long timeInMills,
            boolean init) {
        boolean timeLimited = false;

        long currentTime = System.currentTimeMillis();
        long lastShowTime = PrefUtils.getLong(context, prefName, 0L);

        // with init set, the first check starts the interval instead of passing
        if (init && lastShowTime == 0) {
            PrefUtils.saveLong(context, prefName, currentTime);
            lastShowTime = currentTime;
        }

        // For example, with a 24-hour interval and a last time of 08:00, a check at 20:00 is
        // limited and one at 08:00 the next day is not. With init false, a stored 0 is never
        // limited on a real clock.
        if (currentTime < lastShowTime + timeInMills) {
            timeLimited = true;
        }

        return timeLimited;
    }

    public static boolean isShowNumberLimited(Context context, String prefName, int maxNum) {
        boolean showNumberLimited = false;

        // The default is maxNum, so a key never saved counts as having every show left. It becomes
        // limited only once the saved count reaches 0 or below.
        int showNum = PrefUtils.getInt(context, prefName, maxNum);

        if (showNum <= 0) {
            showNumberLimited = true;
        }

        return showNumberLimited;
    }
}
