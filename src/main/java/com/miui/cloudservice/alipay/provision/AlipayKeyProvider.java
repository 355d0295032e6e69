/*
 * Adapts a key held by KeyStoreService to the KeyInfo and KeyRecordStore.KeyProvider contracts
 * under the record name "alipay". Version, prepare and reload go straight to the KeyStoreService
 * singleton. updateKey hands the download to the inherited downloadKeyAndGetDelay, passing this
 * object as the provider, and update times are read back from the shared KeyRecordStore.
 * Availability and support come from system properties, not from the key itself.
 */
package com.miui.cloudservice.alipay.provision;

import android.content.Context;
import android.os.Build;
import android.os.RemoteException;

import com.miui.cloudservice.R;
import com.miui.cloudservice.alipay.provision.support.KeyStoreService;

import miui.cloud.common.XLogger;
import miui.cloud.os.SystemProperties;

public class AlipayKeyProvider extends KeyStoreSyncTask
        implements KeyInfo, KeyRecordStore.KeyProvider {
    private Context context;
    private KeyRecordStore provider;

    public AlipayKeyProvider(KeyRecordStore provider, Context context) {
        super();
        this.provider = provider;
        this.context = context;
    }

    @Override
    public long updateKey(int flags, ProgressCallback progressCallback) {
        return downloadKeyAndGetDelay(context, provider, getName(), flags, this, progressCallback);
    }

    @Override
    public long getUpdateTime() {
        return provider.getUpdateTime(getName());
    }

    @Override
    public boolean isAvailable()
    {
        return getIfaaLevel() == 1;
    }

    @Override
    public boolean isFidoSupported() {
        String region = SystemProperties.get("ro.miui.customized.region", "");
        // These two customized regions report no support even when the keystore type is TZ.
        if (region.equals("mx_telcel") || region.equals("lm_cr"))
        {
            return false;
        }
        return  miui.cloud.common.XDeviceInfo.getKeyStoreTypeUnblocking() == miui.cloud.common.XDeviceInfo.KeyStoreType.TZ;
    }

    public int getIfaaLevel() {

        // The property name depends on the SDK: above O_MR1 the vendor-prefixed one is read. Only
        // the low two bits count, so a stored 5 gives 5 & 3 = 1, which isAvailable treats as
        // available; a missing property gives 0.
        return SystemProperties.getInt(Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1
                ? "persist.vendor.sys.pay.ifaa"
                : "persist.sys.ifaa", 0) & 0x3;
    }

    @Override
    public int getVersion() {
        try {
            return KeyStoreService.getInstance().getVersion();
        } catch (Exception e) {
            XLogger.loge(e);
        }

        return -1;
    }

    @Override
    public String prepare() throws RemoteException, InterruptedException {
        return KeyStoreService.getInstance().prepare();
    }

    @Override
    public int reload(String clientData, String signature) throws RemoteException, InterruptedException {
        return KeyStoreService.getInstance().reload(clientData, signature);
    }

    @Override
    public boolean isPrimary()
    {
        return false;
    }

    @Override
    public int getNameResId() {
        return R.string.ks_name_alipay;
    }

    @Override
    public String getName() {
        return "alipay";
    }

    @Override
    public String getDescription()
    {
        return null;
    }
}
