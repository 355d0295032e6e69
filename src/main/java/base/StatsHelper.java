package base;

import java.util.Map;

import com.miui.cloudservice.stat.StatHelper;

/**
 * Counts the key pages' events, and the key SDK's calls by their caller.
 */
public class StatsHelper {
    public static void trackEvent(String key, String value, Map<String, String> params) {
        StatHelper.recordCountEvent("e2ee", key);
    }

    public static void trackSdkEvent(String key, String caller, String value, String result,
            Map<String, String> params) {
        StatHelper.recordCountEvent("e2ee_sdk", key);
    }
}
