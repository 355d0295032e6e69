/*
 * Exposes the IFAA key store, named "alipay", as a payment fingerprint protocol backed by the
 * KeyStoreService singleton and the shared KeyStoreManager. Support is limited to
 * non-international builds whose key store type is TZ, and availability comes from the low two
 * bits of a system property. Version, prepare and reload use the non-FIDO key store calls. Key
 * download goes through the inherited downloadKeyInternal helper with this object as the
 * KeyInterface, and no AAID is provided.
 */
package com.miui.cloudservice.alipay.provision;

import android.content.Context;
import android.os.RemoteException;

import com.miui.cloudservice.R;
import com.miui.cloudservice.alipay.provision.support.KeyStoreService;

import miui.cloud.common.XDeviceInfo;
import miui.cloud.common.XLogger;
import miui.cloud.os.SystemProperties;
import miui.os.Build;

public class FingerprintProtocolIFAA extends AbstractKeyInterface
        implements FingerprintProtocol, KeyStoreManager.KeyInterface {

    private Context mContext;
    private KeyStoreManager mKeyStoreManager;

    public FingerprintProtocolIFAA(KeyStoreManager keyStoreManager, Context context) {
        mKeyStoreManager = keyStoreManager;
        mContext = context;
    }

    @Override
    public boolean isSupport() {
        // International builds are rejected before the key store type is queried at all.
        if (Build.IS_INTERNATIONAL_BUILD) {
            return false;
        }
        XDeviceInfo.KeyStoreType type = XDeviceInfo.getKeyStoreTypeUnblocking();
        // Any type other than TZ, including null, reports no support.
        if (type == XDeviceInfo.KeyStoreType.TZ) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isAvailable() {
        // Only a masked value of exactly 1 counts; 2 or 3 mean unavailable even though bits are
        // set. For example a property of 5 gives 5 & 3 = 1, so available.
        return getSupportBIOTypes() == 1;
    }

    @Override
    public String getName() {
        return "alipay";
    }

    @Override
    public int getLabelRes() {
        return R.string.ks_name_alipay;
    }

    @Override
    public int getVersion() {
        try {
            // Failures become -1 rather than propagating to the caller.
            return KeyStoreService.getInstance().getVersion();
        } catch (Exception e) {
            XLogger.loge(e);
            return -1;
        }
    }

    @Override
    public long downloadKey(int taskType, DownloadListener listener) {
        return downloadKeyInternal(mContext, mKeyStoreManager, getName(), taskType, this, listener);
    }

    @Override
    public String prepare() throws RemoteException, InterruptedException {
        return KeyStoreService.getInstance().prepare();
    }

    @Override
    public int reload(String clientData, String deviceAgent)
            throws RemoteException, InterruptedException {
        return KeyStoreService.getInstance().reload(clientData, deviceAgent);
    }

    @Override
    public String getAaid() {
        // IFAA has no AAID, unlike the FIDO protocol which reads one from a property.
        return null;
    }

    public int getSupportBIOTypes() {
        String propName = "persist.sys.ifaa";
        // Same API 27 cutoff as the FIDO protocol: newer releases read the vendor-prefixed
        // property name.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.O_MR1) {
            propName = "persist.vendor.sys.pay.ifaa";
        }
        // A missing property defaults to 0, and the mask keeps bits 0 and 1 only, so the result is
        // always 0 to 3; for example 6 gives 2.
        return SystemProperties.getInt(propName, 0) & 0x03;
    }

    @Override
    public long getUpdateTime() {
        return mKeyStoreManager.getUpdateTime(getName());
    }
}
