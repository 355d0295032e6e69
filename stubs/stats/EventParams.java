// Stand-in for the maker's event-tracking SDK's event parameters: typed values by name, kept for
// the stats stand-in (com.xiaomi.stat.MiStat).
package stats;

import com.xiaomi.stat.MiStatParams;

public class EventParams {
    final MiStatParams params = new MiStatParams();

    /** Fills the parameters of one event when it is recorded. */
    public interface ParamsCallback {
        void onParams(EventParams params);
    }

    public void putString(String key, String value) {
        params.putString(key, value);
    }

    public void putBoolean(String key, boolean value) {
        params.putBoolean(key, value);
    }

    public void putInt(String key, int value) {
        params.putInt(key, value);
    }

    public void putLong(String key, long value) {
        params.putLong(key, value);
    }

    public void putDouble(String key, double value) {
        params.getParams().put(key, value);
    }
}
