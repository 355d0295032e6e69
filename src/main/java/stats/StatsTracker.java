package stats;

import com.miui.cloudservice.stat.StatReporter;

/**
 * Records a stats event with the parameters its filler puts, under the event's tip.
 */
public class StatsTracker {
    public static void trackEvent(String event, StatsParams.Filler filler, String tip) {
        StatsParams params = new StatsParams();
        filler.fill(params);
        params.values.put("tip", tip);
        StatReporter.recordEventWithParams("category_hybrid", event, params.values);
    }
}
