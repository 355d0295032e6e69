/*
 * Updates Widevine keys through the downloadKeyAndGetDelay routine inherited from
 * KeyStoreSyncTask, passing itself as the provider being updated. prepare, reload and the version
 * lookups go to the key store service. Those calls catch null-pointer, remote and interrupted
 * failures and return a fallback value instead of throwing.
 */
package com.miui.cloudservice.alipay.provision;

import android.content.Context;
import android.os.Build;
import android.os.RemoteException;

import com.miui.cloudservice.R;
import com.miui.cloudservice.alipay.provision.support.KeyStoreService;

import miui.cloud.common.XLogger;
import miui.cloud.os.SystemProperties;
import miui.util.FeatureParser;

public class WidevineKeyProvider extends KeyStoreSyncTask implements KeyInfo, KeyRecordStore.KeyProvider {
    private Context context;
    private KeyRecordStore manager;

    public WidevineKeyProvider(KeyRecordStore manager, Context context) {
        this.manager = manager;
        this.context = context;
    }

    @Override
    public long updateKey(int reason, ProgressCallback progressCallback) {
        // this is passed twice: once as the provider named by getName and once as the
        // progress-independent KeyProvider argument.
        return downloadKeyAndGetDelay(this.context, this.manager, getName(), reason, this, progressCallback);
    }

    @Override
    public long getUpdateTime() {
        return this.manager.getUpdateTime(getName());
    }

    @Override
    public boolean isFidoSupported() {
        String region = SystemProperties.get("ro.miui.customized.region", "");
        // On Android R or older, the two listed customized regions are excluded first; for
        // example, SDK R in region lm_cr returns false before any property is read.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R && ("mx_telcel".equals(region) || "lm_cr".equals(region))) {
            XLogger.log(region + " not support wv ota");
            return false;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            String wvSecState = SystemProperties.get("persist.vendor.sys.pay.widevine", "");
            XLogger.log(String.format("persist.vendor.sys.pay.widevine is: %s", wvSecState));
            if (!wvSecState.isEmpty()) {
                return FeatureParser.getInteger("support_widevine_l1", 0) == 2;
            }
            XLogger.log("wv_sec_state not exist, not support wv");
            return false;
        } else if (FeatureParser.getInteger("support_widevine_l1", 0) == 2) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int getVersion() {
        try {
            return KeyStoreService.getInstance().widevineGetVersion();
        } catch (NullPointerException | RemoteException | InterruptedException e) {
            XLogger.loge("getVersion fail: " + e);
            // -1 marks a failed lookup.
            return -1;
        }
    }

    @Override
    public boolean isAvailable() {
        boolean available = true;
        try {
            // A version of 0 or less, or any failed lookup, counts as unavailable.
            if (KeyStoreService.getInstance().widevineGetVersion() <= 0) {
                available = false;
            }
            return available;
        } catch (NullPointerException | RemoteException | InterruptedException e) {
            XLogger.loge("isAvailable fail: " + e);
            return false;
        }
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public String prepare() {
        try {
            return KeyStoreService.getInstance().widevinePrepare();
        } catch (NullPointerException | RemoteException | InterruptedException e) {
            XLogger.loge("widevinePrepare fail: " + e);
            // An empty string marks a failed prepare.
            return "";
        }
    }

    @Override
    public int reload(String fid, String keyData) {
        try {
            // Passes the first argument on as the fid; -1 is returned when the call fails.
            return KeyStoreService.getInstance().widevineLoad(fid, keyData);
        } catch (NullPointerException | RemoteException | InterruptedException e) {
            XLogger.loge("widevineLoad fail: " + e);
            return -1;
        }
    }

    @Override
    public int getNameResId() {
        return R.string.ks_name_widevine;
    }

    @Override
    public String getName() {
        return "widevine";
    }

    @Override
    public boolean isPrimary() {
        return false;
    }
}
