/*
 * Connects key provisioning for one fingerprint protocol to a remote IMtService reached through a
 * bound service connection. The constructor binds at once. The connection callback stores the
 * binder and rebinds after a disconnect. Every remote call goes through getMtService, which
 * rebinds and waits briefly while no binder is held. Version, prepare and load calls map to the
 * service's widevine methods, while the shared download flow in downloadKeyInternal and the update
 * time stored by KeyStoreManager are reached under the name returned by getName.
 */
package com.miui.cloudservice.alipay.provision;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.miui.cloudservice.R;
import com.xiaomi.android.manager.IMtService;

import miui.cloud.common.XLogger;
import miui.util.FeatureParser;

public class FingerprintProtocolWidevine extends AbstractKeyInterface
        implements FingerprintProtocol, KeyStoreManager.KeyInterface {
    private KeyStoreManager mKeyStoreManager;
    private Context mContext;
    private IMtService mMtService = null;
    /**
     * Binder callbacks set mMtService, which every remote call reads; after a disconnect the field
     * is cleared and a new bind is started so later calls can reach the service again.
     */
    private ServiceConnection mMtConn = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName component, IBinder service) {
            mMtService = IMtService.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName component) {
            mMtService = null;
            if (mContext != null) {
                XLogger.logi("re-bind to mtservice");
                bindMtService();
            }
        }
    };

    public FingerprintProtocolWidevine(KeyStoreManager keyStoreManager, Context context) {
        mKeyStoreManager = keyStoreManager;
        mContext = context;
        // Binding only starts here; onServiceConnected arrives asynchronously, so mMtService may
        // still be null right after construction.
        bindMtService();
    }

    private void bindMtService() {
        Intent intent = new Intent("com.xiaomi.android.manager.IMtService");

        intent.setClassName("com.tencent.soter.soterserver", "com.xiaomi.android.manager.MtService");
        // BIND_AUTO_CREATE starts the service if needed; a false return is only logged and leaves
        // mMtService null.
        if (!mContext.bindService(intent, mMtConn, Context.BIND_AUTO_CREATE)) {
            XLogger.logd("cannot bind to mtservice");
        }
    }

    /**
     * Polls up to 10 times, rebinding and sleeping 100 ms each round, so it blocks the caller for
     * roughly one second at most; an interrupt only cuts the current sleep short. It may still
     * return null, which callers catch as NullPointerException.
     */
    private IMtService getMtService() {
        int i = 0;
        while (i < 10 && mMtService == null) {
            try {
                bindMtService();
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // do nothing
            }

            i++;
        }
        return mMtService;
    }

    @Override
    public boolean isSupport() {
        return FeatureParser.getInteger("support_widevine_l1", 0) == 2;
    }

    @Override
    public boolean isAvailable() {
        try {
            // A null service throws NullPointerException here, which is caught along with
            // RemoteException so the answer becomes false.
            int version = getMtService().widevineGetVersion();
            return version > 0;
        } catch (NullPointerException | RemoteException e) {
            XLogger.loge("isAvailable fail: " + e);
        }
        return false;
    }

    @Override
    public long downloadKey(int reason, DownloadListener listener) {
        // Passes this object as the KeyInterface so the shared flow calls back into prepare and
        // reload below.
        return downloadKeyInternal(mContext, mKeyStoreManager, getName(), reason, this, listener);
    }

    @Override
    public int getLabelRes() {
        return R.string.ks_name_widevine;
    }

    @Override
    public String getName() {
        return "widevine";
    }

    @Override
    public int getVersion() {
        try {
            return getMtService().widevineGetVersion();
        } catch (NullPointerException | RemoteException e) {
            XLogger.loge("getVersion fail: " + e);
        }
        return -1;
    }

    @Override
    public String prepare() throws RemoteException, InterruptedException {
        try {
            // Service bytes are decoded with the platform default charset; on failure the empty
            // string is returned instead of throwing.
            return new String(getMtService().widevinePrepare());
        } catch (NullPointerException | RemoteException e) {
            XLogger.loge("widevinePrepare fail: " + e);
        }
        return "";
    }

    @Override
    public int reload(String ticket, String pems) throws RemoteException, InterruptedException {
        try {
            // ticket and pems are encoded with the default charset; -1 is returned when the call
            // cannot be made.
            return getMtService().widevineLoad(ticket.getBytes(), pems.getBytes());
        } catch (NullPointerException | RemoteException e) {
            XLogger.loge("widevineLoad fail: " + e);
        }
        return -1;
    }

    @Override
    public long getUpdateTime() {
        return mKeyStoreManager.getUpdateTime(getName());
    }

    @Override
    public String getAaid() {
        return null;
    }
}
