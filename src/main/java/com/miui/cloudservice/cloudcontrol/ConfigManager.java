/*
 * Keeps one cloud configuration per process. saveConfig caches a JSON object in memory and stores
 * its text, with the save time, in private shared preferences. loadConfig returns the cached
 * object, or rebuilds it from those preferences on first use. JsonCloudConfig answers feature
 * questions from the JSON keys, and for flags and numbers it falls back to the values
 * DefaultCloudConfig returns. DefaultCloudConfig is used when nothing is stored or the stored text
 * will not parse. Both consult the static exclusion set, which is filled only when the feature
 * check at class load returns true.
 */
package com.miui.cloudservice.cloudcontrol;

import android.content.Context;
import android.content.SharedPreferences;

import com.miui.cloudservice.util.CloudHelper;

import java.util.HashSet;

import miui.cloud.common.XLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigManager {
    /**
     * Read once at class load. It decides whether the exclusion set is filled, and through
     * enabledAlias it is also the default for compact mode.
     */
    private static final boolean enabled = CloudHelper.isFeatureEnabled();

    private static final boolean enabledAlias = enabled;
    /**
     * Authorities reported disabled unless the JSON turns them on. The set stays empty when
     * enabled is false, so every authority then defaults to enabled.
     */
    private static final HashSet<String> excludedAuthorities = new HashSet<>();

    /**
     * volatile so the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile ConfigManager instance;

    static {
        if (enabled) {
            excludedAuthorities.add("com.miui.gallery.cloud.provider");
            excludedAuthorities.add("records");
            excludedAuthorities.add("com.miui.player");
        }
    }

    private ConfigManager() {
    }

    public static ConfigManager getInstance() {
        if (instance == null) {
            synchronized (ConfigManager.class) {
                if (instance == null) {
                    instance = new ConfigManager();
                }
            }
        }
        return instance;
    }

    /**
     * Cache shared by saveConfig and loadConfig, both synchronized on this instance. Nothing
     * resets it to null, so once set, preferences are not read again.
     */
    private CloudConfig config;

    public synchronized void saveConfig(Context context, JSONObject object) {
        String configData = object.toString();
        long currentTimeMillis = System.currentTimeMillis();
        // The cache is replaced before the write, so loadConfig returns the new config even if
        // commit reports failure.
        config = new JsonCloudConfig(object, currentTimeMillis);
        // commit writes synchronously on the calling thread and its boolean result is ignored.
        getPrefs(context).edit()
                .putString("cloud_config_data", configData)
                .putLong("cloud_config_ts", currentTimeMillis)
                .commit();
    }

    /**
     * The saved timestamp is passed along, so isExpired measures age from the original save, not
     * from this load.
     */
    public synchronized CloudConfig loadConfig(Context context) {
        if (config != null) {
            return config;
        }
        SharedPreferences prefs = getPrefs(context);
        String configText = prefs.getString("cloud_config_data", "");
        long configTs = prefs.getLong("cloud_config_ts", 0);
        if (configText.isEmpty()) {
            // With nothing stored, DefaultCloudConfig makes isConfigExpired report true until
            // saveConfig runs.
            config = new DefaultCloudConfig();
        } else {
            try {
                config = new JsonCloudConfig(new JSONObject(configText), configTs);
            } catch (JSONException e) {
                // Unparseable stored text is logged and treated like no config; the exception does
                // not reach the caller.
                XLogger.loge(e);
                config = new DefaultCloudConfig();
            }
        }
        return config;
    }

    private SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("CloudConfig", Context.MODE_PRIVATE);
    }

    /**
     * isProviderEnabled and isShortcutDisabled have default bodies; the first only delegates to
     * isAuthorityEnabled.
     */
    public interface CloudConfig {
        GalleryAutoSyncFailConfig getGalleryAutoSyncFailConfig();

        boolean isAuthorityEnabled(String authority);

        default boolean isProviderEnabled(String provider) {
            return isAuthorityEnabled(provider);
        }

        boolean isAllEnabled();

        QuotaWarningConfig getQuotaWarningConfig();

        String getFindDeviceNotificationLabel();

        boolean isCompactMode();

        boolean shouldShowCloudLab();

        default boolean isShortcutDisabled() {
            return false;
        }

        long getSecurityContextValidTime();

        long getFindDeviceNotificationDelay();

        boolean isExpired();

        GallerySpaceFullCheckConfig getGallerySpaceFullCheckConfig();
    }

    /**
     * The first call may read preferences through loadConfig.
     */
    public boolean isConfigExpired(Context context) {
        return loadConfig(context).isExpired();
    }

    /**
     * Non-static inner class, so each instance needs an enclosing ConfigManager.
     */
    public class DefaultCloudConfig implements CloudConfig {
        @Override
        public boolean isAuthorityEnabled(String authority) {
            return !excludedAuthorities.contains(authority);
        }

        @Override
        public boolean isAllEnabled() {
            return true;
        }

        @Override
        public QuotaWarningConfig getQuotaWarningConfig() {
            return QuotaWarningConfig.createDefault();
        }

        @Override
        public String getFindDeviceNotificationLabel() {
            return "5";
        }

        @Override
        public boolean isCompactMode() {
            return enabledAlias;
        }

        @Override
        public boolean shouldShowCloudLab() {
            return false;
        }

        @Override
        public long getSecurityContextValidTime() {
            // Five days: 5*24*60*60*1000 = 432,000,000 ms.
            return 5 * 24 * 60 * 60 * 1000L;
        }

        @Override
        public long getFindDeviceNotificationDelay() {
            // One hour: 3,600,000 ms.
            return 60 * 60 * 1000L;
        }

        @Override
        public boolean isExpired() {
            return true;
        }

        @Override
        public GallerySpaceFullCheckConfig getGallerySpaceFullCheckConfig() {
            return GallerySpaceFullCheckConfig.createDefault();
        }

        @Override
        public GalleryAutoSyncFailConfig getGalleryAutoSyncFailConfig() {
            return GalleryAutoSyncFailConfig.createDefault();
        }
    }

    public class JsonCloudConfig implements CloudConfig {
        private final JSONObject json;
        private final long timestamp;

        public JsonCloudConfig(JSONObject json, long timestamp) {
            this.json = json;
            this.timestamp = timestamp;
        }

        @Override
        public boolean isAuthorityEnabled(String authority) {
            // A key present in the JSON overrides the exclusion either way. For example, an
            // excluded authority with no key gives false, and with the key set to true gives true.
            boolean isExcludedAuthority = excludedAuthorities.contains(authority);
            return getFlag(authority, !isExcludedAuthority);
        }

        @Override
        public boolean isAllEnabled() {
            return getFlag("all", true);
        }

        @Override
        public QuotaWarningConfig getQuotaWarningConfig() {
            return QuotaWarningConfig.fromJson(json);
        }

        @Override
        public String getFindDeviceNotificationLabel() {
            return json.optString("finddevice_miservice_notification_label", "5");
        }

        @Override
        public boolean isCompactMode() {
            return getFlag("compactmode", enabledAlias);
        }

        @Override
        public boolean shouldShowCloudLab() {
            return getFlag("show_cloud_lab", false);
        }

        @Override
        public boolean isShortcutDisabled() {
            return getFlag("disable_add_shortcut", false);
        }

        @Override
        public long getSecurityContextValidTime() {
            return json.optLong("security_context_valid_time", 5 * 24 * 60 * 60 * 1000L);
        }

        @Override
        public long getFindDeviceNotificationDelay() {
            return json.optLong("first_time_show_finddevice_notification_delay", 60 * 60 * 1000L);
        }

        @Override
        public boolean isExpired() {
            // Expired once 24 hours (86,400,000 ms) separate now from the save. abs makes a save
            // time 25 hours in the future count as expired too.
            return Math.abs(System.currentTimeMillis() - timestamp) >= 24 * 60 * 60 * 1000L;
        }

        @Override
        public GallerySpaceFullCheckConfig getGallerySpaceFullCheckConfig() {
            return GallerySpaceFullCheckConfig.fromJson(json);
        }

        @Override
        public GalleryAutoSyncFailConfig getGalleryAutoSyncFailConfig() {
            return GalleryAutoSyncFailConfig.fromJson(json);
        }

        private boolean getFlag(String key, boolean defaultValue) {
            // Returns defaultValue when the key is missing or its value cannot be read as a
            // boolean.
            return json.optBoolean(key, defaultValue);
        }
    }
}
