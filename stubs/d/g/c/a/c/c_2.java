// Stand-in for the MiPush SDK's internal logger (obfuscated).
package d.g.c.a.c;

import android.util.Log;

public class c_2 {
    public static void c(String message) {
        Log.i("MiPush", message);
    }
}
