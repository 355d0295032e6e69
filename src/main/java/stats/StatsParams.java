/*
 * Holds one event's parameters as strings: putLong stores decimal text (42L becomes "42") and a
 * repeated key keeps the last value.
 */
package stats;

import java.util.HashMap;
import java.util.Map;

/**
 * The parameters of one stats event.
 */
public class StatsParams {
    public interface Filler {
        void fill(StatsParams params);
    }

    final Map<String, String> values = new HashMap<>();

    public void putLong(String key, long value) {
        values.put(key, String.valueOf(value));
    }
}
