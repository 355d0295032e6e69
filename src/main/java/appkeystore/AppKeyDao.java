/*
 * Keeps the app keys in the private shared preferences "e2ee_app_keys", one JSON entry per app,
 * namespace and version. Reads go through parse, so unreadable entries are skipped, and the
 * lookups scan every entry and filter it in memory. Writes use commit, so a read made right after
 * a save already sees the key.
 */
package appkeystore;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;

import appkeymodel.AppKeyInfo;

import java.util.Map;
import java.util.TreeSet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app keys this device holds, encrypted with the master key, by app, namespace and version.
 */
public class AppKeyDao {
    private static SharedPreferences prefs() {
        return ActivityThread.currentApplication().getSharedPreferences("e2ee_app_keys", Context.MODE_PRIVATE);
    }

    /**
     * Joining with "|" gives one entry per app, namespace and version, e.g. "app|ns|3"; saving the
     * same three again replaces that entry.
     */
    private static String key(String appId, String nameSpace, long version) {
        return appId + "|" + nameSpace + "|" + version;
    }

    public static void save(AppKeyInfo info) throws JSONException {
        prefs().edit().putString(key(info.appId, info.nameSpace, info.version), info.toJson().toString()).commit();
    }

    public static AppKeyInfo get(String appId, String nameSpace, long version) {
        return parse(prefs().getString(key(appId, nameSpace, version), null));
    }

    /** The newest key of the app's namespace (any namespace when it is null); version 0 when none. */
    public static AppKeyInfo getLatest(String appId, String nameSpace) {
        // The version-0 placeholder means callers always get an object, and only a strictly higher
        // stored version replaces it.
        AppKeyInfo latest = new AppKeyInfo(appId, nameSpace, 0, null, null);
        for (Map.Entry<String, ?> e : prefs().getAll().entrySet()) {
            AppKeyInfo info = parse((String) e.getValue());
            // A null namespace matches every namespace, so with keys at versions 2 and 5 in
            // different namespaces, the version 5 key is returned.
            if (info != null && info.appId.equals(appId) && (nameSpace == null || info.nameSpace.equals(nameSpace))
                    && info.version > latest.version) {
                latest = info;
            }
        }
        return latest;
    }

    public static AppKeyInfo getLatestAppKey(String packageName) {
        return getLatest(packageName, null);
    }

    /** The app's keys of every namespace from the given version on. */
    public static java.util.List<AppKeyInfo> queryAppKeys(String appId, long fromVersion) {
        java.util.List<AppKeyInfo> keys = new java.util.ArrayList<>();
        for (Object value : prefs().getAll().values()) {
            AppKeyInfo info = parse((String) value);
            // fromVersion is inclusive, so 3 returns versions 3, 4 and up.
            if (info != null && info.appId.equals(appId) && info.version >= fromVersion) {
                keys.add(info);
            }
        }
        return keys;
    }

    public static void saveAppKeys(java.util.List<AppKeyInfo> keys) {
        try {
            // Keys saved before a failing one stay stored, because each save commits on its own.
            for (AppKeyInfo info : keys) {
                save(info);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException("app key not stored", e);
        }
    }

    /** The apps this device holds keys of. */
    public static TreeSet<String> getAppIds() {
        TreeSet<String> ids = new TreeSet<>();
        for (Object value : prefs().getAll().values()) {
            AppKeyInfo info = parse((String) value);
            if (info != null) {
                ids.add(info.appId);
            }
        }
        return ids;
    }

    public static void clear() {
        prefs().edit().clear().commit();
    }

    /**
     * A missing or unreadable entry gives null, and every caller skips null.
     */
    private static AppKeyInfo parse(String json) {
        try {
            return json == null ? null : AppKeyInfo.fromJson(new JSONObject(json));
        } catch (JSONException e) {
            return null;
        }
    }
}
