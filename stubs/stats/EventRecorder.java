// Stand-in for the maker's event-tracking SDK's recorder: the tracking service is not rebuilt, so a
// count event goes to the stats stand-in (com.xiaomi.stat.MiStat) under the group "cloudkit", or
// under its tip when one is given.
package stats;

import com.xiaomi.stat.MiStat;

public class EventRecorder {
    public static void recordCountEvent(String eventName, EventParams.ParamsCallback callback, String tip) {
        EventParams params = new EventParams();
        if (callback != null) {
            callback.onParams(params);
        }
        MiStat.trackEvent(eventName, tip != null ? tip : "cloudkit", params.params);
    }
}
