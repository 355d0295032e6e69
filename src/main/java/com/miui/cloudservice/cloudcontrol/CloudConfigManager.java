/*
 * Holds the cloud control configuration as a process-wide singleton, cached in memory and backed
 * by the CloudConfig preferences. saveConfig replaces both the cache and the stored JSON and
 * stamps them with the current time. getConfig returns the cache or, on first use, rebuilds it
 * from preferences, falling back to DefaultConfigInfo when nothing is stored or parsing fails.
 * CloudConfigInfo reads each answer from the JSON with the same defaults that DefaultConfigInfo
 * hard-codes, but DefaultConfigInfo always reports expired, so FetchCloudConfigTask will fetch.
 */
package com.miui.cloudservice.cloudcontrol;

import android.content.Context;
import android.content.SharedPreferences;

import com.miui.cloudservice.util.CloudHelper;

import java.util.HashSet;

import miui.cloud.common.XLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudConfigManager {

    private static final boolean IS_INTERNATIONAL_BUILD = app.sync.util.BuildInfo.isInternationalBuild();
    private static final boolean DEFAULT_COMPACT_MODE = IS_INTERNATIONAL_BUILD;
    /**
     * Authorities whose sync defaults to off; filled only on international builds, empty
     * otherwise, and unchanged after class initialization.
     */
    private static final HashSet<String> DEFAULT_ACCOUNT_LOGIN_AUTHORITY_SYNC_OFF_SET = new HashSet<>();
    /**
     * volatile so the double-checked getInstance publishes a fully built instance.
     */
    private static volatile CloudConfigManager sInstance;

    static {
        if (IS_INTERNATIONAL_BUILD) {
            DEFAULT_ACCOUNT_LOGIN_AUTHORITY_SYNC_OFF_SET.add("com.miui.gallery.cloud.provider");
            DEFAULT_ACCOUNT_LOGIN_AUTHORITY_SYNC_OFF_SET.add("records");
            DEFAULT_ACCOUNT_LOGIN_AUTHORITY_SYNC_OFF_SET.add("com.miui.player");
        }
    }

    private IConfigInfo mConfigInfo;

    private CloudConfigManager() {
    }

    public static CloudConfigManager getInstance() {
        // thread-safe double check
        if (sInstance == null) {
            synchronized (CloudConfigManager.class) {
                if (sInstance == null) {
                    sInstance = new CloudConfigManager();
                }
            }
        }
        return sInstance;
    }

    public synchronized void saveConfig(Context ctx, JSONObject configInfo) {
        String jsonString = configInfo.toString();
        long timestamp = System.currentTimeMillis();
        // The cache is updated before the write, and commit blocks until the preferences are
        // written.
        mConfigInfo = new CloudConfigInfo(configInfo, timestamp);
        getConfigSp(ctx).edit()
                .putString("cloud_config_data", jsonString)
                .putLong("cloud_config_ts", timestamp)
                .commit();
    }

    public boolean checkConfigExpired(Context ctx) {
        return getConfig(ctx).isExpired();
    }

    /**
     * Once set, mConfigInfo is never reloaded from preferences; only saveConfig replaces it.
     */
    public synchronized IConfigInfo getConfig(Context ctx) {
        if (mConfigInfo != null) {
            return mConfigInfo;
        }

        SharedPreferences sp = getConfigSp(ctx);
        String data = sp.getString("cloud_config_data", "");
        long ts = sp.getLong("cloud_config_ts", 0);
        // An empty stored string means nothing was ever saved, and the timestamp is then ignored.
        if (data.isEmpty()) {
            mConfigInfo = new DefaultConfigInfo();
        } else {
            try {
                mConfigInfo = new CloudConfigInfo(new JSONObject(data), ts);
            } catch (JSONException ex) {
                XLogger.loge(ex);
                mConfigInfo = new DefaultConfigInfo();
            }
        }

        return mConfigInfo;
    }

    private SharedPreferences getConfigSp(Context context) {
        return context.getSharedPreferences(
                "CloudConfig",
                Context.MODE_PRIVATE);
    }

    /**
     * Wraps one JSON object from the server; each getter falls back to the same default
     * DefaultConfigInfo uses when the key is absent or cannot be converted.
     */
    public class CloudConfigInfo implements IConfigInfo {
        private final JSONObject data;
        private final long ts;

        public CloudConfigInfo(JSONObject data, long timestamp) {
            this.data = data;
            this.ts = timestamp;
        }

        @Override
        public boolean isExpired() {
            // abs counts a timestamp in the future as age too, so a clock moved back by more than
            // a day also expires it; 86400000 ms is one day.
            return Math.abs(System.currentTimeMillis() - ts)
                    >= 86400000L;
        }

        @Override
        public boolean isAccountLoginAllAuthoritySyncOn() {
            return isTrue("all", true);
        }

        @Override
        public boolean isAccountLoginAuthoritySyncOn(String authority) {
            // A missing key falls back to the build default; for example, records on an
            // international build stays off unless the JSON says otherwise.
            return isTrue(authority,
                    !DEFAULT_ACCOUNT_LOGIN_AUTHORITY_SYNC_OFF_SET.contains(authority)
            );
        }

        @Override
        public boolean isCompactMode() {
            return isTrue("compactmode", DEFAULT_COMPACT_MODE);
        }

        @Override
        public long getSecurityContextValidTimeInMills() {
            // 432000000 ms is five days, the same value DefaultConfigInfo returns.
            return data.optLong(
                    "security_context_valid_time",
                    432000000L
            );
        }

        @Override
        public boolean isShowCloudLab() {
            return isTrue("show_cloud_lab", false);
        }

        @Override
        public int getDataProtectionOnTopPercent() {
            return getInt(
                    "dataprotection_ontop_percent",
                    100
            );
        }

        private int getInt(String key, int def) {
            return data.optInt(key, def);
        }

        private boolean isTrue(String key, boolean def) {
            return data.optBoolean(key, def);
        }
    }

    public class DefaultConfigInfo implements IConfigInfo {

        @Override
        public boolean isAccountLoginAllAuthoritySyncOn() {
            return true;
        }

        @Override
        public boolean isAccountLoginAuthoritySyncOn(String authority) {
            return !DEFAULT_ACCOUNT_LOGIN_AUTHORITY_SYNC_OFF_SET.contains(authority);
        }

        @Override
        public boolean isExpired() {
            // Always expired, so a fetch is attempted while no server config is stored.
            return true;
        }

        @Override
        public boolean isCompactMode() {
            return DEFAULT_COMPACT_MODE;
        }

        @Override
        public long getSecurityContextValidTimeInMills() {
            return 432000000L;
        }

        @Override
        public boolean isShowCloudLab() {
            return false;
        }

        @Override
        public int getDataProtectionOnTopPercent() {
            return 100;
        }
    }

    public interface IConfigInfo {
        boolean isAccountLoginAllAuthoritySyncOn();

        boolean isAccountLoginAuthoritySyncOn(String authority);

        boolean isExpired();

        boolean isCompactMode();

        long getSecurityContextValidTimeInMills();

        boolean isShowCloudLab();

        int getDataProtectionOnTopPercent();
    }

}
