/*
 * Connects to a remote key service and offers it as one key source in the shared key-sync flow,
 * always for key type 2. The constructor starts binding, and getService rebinds and polls until
 * the service field is set. Each remote call catches RemoteException and the NullPointerException
 * of a still-null service, so failures become fallback values: -1 for version and reload, false
 * for availability, an empty string for prepare. updateKey hands the work to the inherited
 * downloadKeyAndGetDelay, passing this object as the key source.
 */
package com.miui.cloudservice.alipay.provision;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.RemoteException;

import com.miui.cloudservice.R;

import miui.cloud.common.XLogger;
import miui.util.FeatureParser;

import com.xiaomi.android.manager.IMtService;

public class AttestationKeyProvider extends KeyStoreSyncTask
        implements KeyInfo, KeyRecordStore.KeyProvider {
    /**
     * Key type passed to every remote call, selecting which key the service reports, prepares or
     * reloads.
     */
    private static int KEY_TYPE = 2;

    private KeyRecordStore provider;
    //Service to check and reload key
    private ServiceConnection connection = new MtServiceConnection(this);
    /**
     * Volatile so that a value written on another thread becomes visible to the polling loop in
     * getService.
     */
    volatile IMtService service = null;
    Context context;

    public AttestationKeyProvider(KeyRecordStore provider, Context context) {
        super();
        this.provider = provider;
        this.context = context;
        bindService();
    }

    final void bindService()
    {
        Intent intent = new Intent("com.xiaomi.android.manager.IMtService");
        intent.setClassName("com.tencent.soter.soterserver","com.xiaomi.android.manager.MtService");
        // A false result is only logged; later calls then see a null service and return their
        // fallback values.
        if (!this.context.bindService(intent, connection, Context.BIND_AUTO_CREATE))
        {
            XLogger.logd("cannot bind to mtservice");
        }
    }

    private IMtService getService()
    {
        // At most ten rounds of rebind plus a 100 ms sleep, about one second in all; null is
        // returned if the service is still unset.
        for (int i = 0; i < 10 && this.service == null; i++) {
            try {
                bindService();
                // An interrupt stops polling and the thread's interrupt flag is restored.
                Thread.sleep(100L);
            } catch (InterruptedException ignored)
            {
                Thread.currentThread().interrupt();
                break;
            }
        }
        return this.service;
    }

    @Override
    public long getUpdateTime() {
        return provider.getUpdateTime(getName());
    }

    @Override
    public boolean isFidoSupported() {
        // Only a feature value of exactly 2 counts; an absent feature reads as 0 and gives false.
        return FeatureParser.getInteger("support_keybox", 0) == 2;
    }

    @Override
    public int getVersion() {
        int ret = -1;
        try {
            ret = getService().getKeyVersion(KEY_TYPE);
        } catch (NullPointerException | RemoteException e) {
            XLogger.loge("getVersion fail: " + e);
        }
        return ret;
    }

    @Override
    public boolean isAvailable() {
        boolean ret = false;
        try {
            // A version of zero or below, or any caught failure, gives false.
            ret = getService().getKeyVersion(KEY_TYPE) > 0;
        } catch (NullPointerException | RemoteException e) {
            XLogger.loge("isAvailable fail: " + e);
        }
        return ret;
    }

    @Override
    public String prepare() throws RemoteException, InterruptedException {
        String ret = "";
        try {
            ret = new String(getService().prepareKey(KEY_TYPE));
        } catch (NullPointerException | RemoteException e) {
            XLogger.loge("externalKey " + KEY_TYPE + " Prepare fail: " + e);
        }
        return ret;
    }

    @Override
    public int reload(String clientData, String signature) throws RemoteException, InterruptedException {
        int ret = -1;
        try {
            // A null clientData or signature also ends in the NullPointerException branch and
            // yields -1; both strings are encoded with the platform default charset.
            ret = getService().reloadKey(KEY_TYPE, clientData.getBytes(), signature.getBytes());
        } catch (NullPointerException | RemoteException e) {
            XLogger.loge("externalKey " + KEY_TYPE + " Load fail: " + e);
        }
        return ret;
    }

    @Override
    public long updateKey(int flags, ProgressCallback progressCallback) {
        return downloadKeyAndGetDelay(context, provider, getName(),
                                      flags,this,progressCallback);
    }

    @Override
    public boolean isPrimary() {
        return true;
    }

    @Override
    public int getNameResId() {
        return R.string.ks_name_keybox;
    }

    @Override
    public String getName() {
        return "attestation";
    }

    @Override
    public String getDescription() {
        return null;
    }
}
