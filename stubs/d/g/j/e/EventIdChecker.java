// Stand-in for the MiPush SDK's internal event check, EventIdChecker: a stat record needs an event id.
package d.g.j.e;

import android.text.TextUtils;

public class EventIdChecker {
    public static boolean isValid(String eventId) {
        return !TextUtils.isEmpty(eventId);
    }
}
