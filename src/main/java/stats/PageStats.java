/*
 * Records hybrid page loading events under category_hybrid; the event name is the page type plus a
 * suffix, so "vip" gives "vip_load_success".
 */
package stats;

import android.content.Context;

import com.miui.cloudservice.stat.StatReporter;

/**
 * Stats of a hybrid page's loading.
 */
public class PageStats {
    public static void trackLoadSuccess(Context context, String pageType) {
        StatReporter.recordEvent("category_hybrid", pageType + "_load_success");
    }

    public static void trackLoadFailure(Context context, String pageType) {
        StatReporter.recordEvent("category_hybrid", pageType + "_load_failure");
    }

    public static void trackAutoLoginFailed() {
        StatReporter.recordEvent("category_hybrid", "auto_login_failed");
    }
}
