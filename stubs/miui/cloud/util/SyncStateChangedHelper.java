// Stand-in for the maker's sync switch helper: sets an authority's auto sync and logs who changed it, until the log is reported and cleared.
package miui.cloud.util;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import miui.cloud.sync.data.SyncSettingState;

public class SyncStateChangedHelper {

    private static final String PREFS = "sync_state_changed_log";

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void setBrivaTorSync(Context context, Account account, String authority, String source, boolean enabled) {
        ContentResolver.setSyncAutomatically(account, authority, enabled);
        logSyncChanged(context, authority, source, enabled);
    }

    /** Records a switch change of a sync item (an authority or another cloud service key). */
    private static void logSyncChanged(Context context, String key, String source, boolean enabled) {
        try {
            String entry = new JSONObject().put("source", source).put("enabled", enabled)
                    .put("time", System.currentTimeMillis()).toString();
            prefs(context).edit().putString(key, entry).apply();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static HashMap<String, SyncSettingState> getCurrentSyncSettingState(Context context) {
        HashMap<String, SyncSettingState> states = new HashMap<>();
        for (Map.Entry<String, ?> e : prefs(context).getAll().entrySet()) {
            try {
                JSONObject json = new JSONObject(String.valueOf(e.getValue()));
                states.put(e.getKey(), new SyncSettingState(json.optString("source"),
                        json.optBoolean("enabled"), json.optLong("time")));
            } catch (JSONException ignored) {
                // A broken entry is left out.
            }
        }
        return states;
    }

    public static void clearAllSyncChangedLog(Context context) {
        prefs(context).edit().clear().apply();
    }
}
