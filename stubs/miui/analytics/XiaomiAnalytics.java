// Stand-in for the maker's analytics client: events go to the log (no analytics service is rebuilt).
package miui.analytics;

import java.util.Map;

import miui.cloud.common.XLogger;

public class XiaomiAnalytics {

    private static final XiaomiAnalytics INSTANCE = new XiaomiAnalytics();

    public static XiaomiAnalytics getInstance() {
        return INSTANCE;
    }

    public void trackEvent(String event, Map<String, String> params) {
        XLogger.info("XiaomiAnalytics", "event %s %s", event, params);
    }
}
