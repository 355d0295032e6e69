// Stand-in for the MiPush SDK's internal event check (obfuscated): a stat record needs an event id.
package d.g.j.e;

import android.text.TextUtils;

public class n {
    public static boolean a(String eventId) {
        return !TextUtils.isEmpty(eventId);
    }
}
