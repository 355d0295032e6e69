/*
 * Exposes the FIDO key store as one payment fingerprint protocol, delegating key store work to the
 * KeyStoreService singleton and stored times to the shared KeyStoreManager. Support depends only
 * on a system property holding the AAID, while availability depends on the FIDO version the key
 * store reports. Key download goes through the inherited downloadKeyInternal helper with this
 * object passed as the KeyInterface, under the name "fido".
 */
package com.miui.cloudservice.alipay.provision;

import android.content.Context;
import android.os.Build;
import android.os.RemoteException;
import android.text.TextUtils;

import com.miui.cloudservice.R;
import com.miui.cloudservice.alipay.provision.support.KeyStoreService;

import miui.cloud.common.XLogger;
import miui.cloud.os.SystemProperties;
import miui.util.Log;

public class FingerprintProtocolFido extends AbstractKeyInterface
        implements FingerprintProtocol, KeyStoreManager.KeyInterface {

    private Context mContext;
    private KeyStoreManager mKeyStoreManager;

    public FingerprintProtocolFido(KeyStoreManager keyStoreManager, Context context) {
        mKeyStoreManager = keyStoreManager;
        mContext = context;
    }

    @Override
    public boolean isSupport() {
        // An empty or null AAID from the system property means the device does not support FIDO.
        String aaid = getAaid();
        return !TextUtils.isEmpty(aaid);
    }

    @Override
    public boolean isAvailable() {
        try {
            // Only a version above zero counts as available; zero, a negative value or any
            // exception while reading it yields false.
            if (KeyStoreService.getInstance().getVersionFido() > 0) {
                return true;
            }
        } catch (Exception e) {
            Log.e("FingerprintProtocolFido", "fido getVersion error", e);
        }
        return false;
    }

    @Override
    public String getName() {
        return "fido";
    }

    @Override
    public int getLabelRes() {
        return R.string.ks_name_fido;
    }

    @Override
    public int getVersion() {
        try {
            // Failures become -1 instead of propagating, which isAvailable would also treat as
            // unavailable.
            return KeyStoreService.getInstance().getVersionFido();
        } catch (Exception e) {
            XLogger.loge(e);
            return -1;
        }
    }

    @Override
    public long downloadKey(int taskType, DownloadListener listener) {
        // getName() supplies "fido", the same key getUpdateTime looks up in the manager.
        return downloadKeyInternal(mContext, mKeyStoreManager, getName(), taskType,
                this, listener);
    }

    @Override
    public String prepare() throws RemoteException, InterruptedException {
        return KeyStoreService.getInstance().prepareFido();
    }

    @Override
    public String getAaid() {
        String propName = "persist.sys.pay.fido";
        // Releases newer than Android 8.1 (API 27) read the vendor-prefixed property; for example
        // API 28 reads "persist.vendor.sys.pay.fido".
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
            propName = "persist.vendor.sys.pay.fido";
        }
        return SystemProperties.get(propName);
    }

    @Override
    public int reload(String clientData, String deviceAgent)
            throws RemoteException, InterruptedException {
        return KeyStoreService.getInstance().reloadFido(clientData, deviceAgent);
    }

    @Override
    public long getUpdateTime() {
        return mKeyStoreManager.getUpdateTime(getName());
    }
}
