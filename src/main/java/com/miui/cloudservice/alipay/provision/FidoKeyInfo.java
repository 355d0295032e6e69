/*
 * Describes the FIDO key for the key-store screens and the record store. Status, version and key
 * operations go to KeyStoreService's FIDO calls, and update times come from the shared
 * KeyRecordStore under the name "fido". updateKey hands the download to the inherited
 * downloadKeyAndGetDelay, passing this object as the provider so its prepare and reload calls can
 * be used.
 */
package com.miui.cloudservice.alipay.provision;

import android.content.Context;
import android.os.Build;
import android.os.RemoteException;
import android.text.TextUtils;

import com.miui.cloudservice.R;
import com.miui.cloudservice.alipay.provision.support.KeyStoreService;

import miui.util.Log;

import miui.cloud.common.CloudLogger;
import miui.cloud.os.SystemProperties;

public class FidoKeyInfo extends KeyStoreSyncTask implements KeyInfo, KeyRecordStore.KeyProvider {
    private Context context;
    private KeyRecordStore keyStore;

    public FidoKeyInfo(KeyRecordStore store, Context context) {
        this.keyStore = store;
        this.context = context;
    }

    @Override
    public long updateKey(int retryCount, ProgressCallback callback) {
        return downloadKeyAndGetDelay(this.context, this.keyStore, getName(), retryCount, this, callback);
    }

    @Override
    public long getUpdateTime() {
        return this.keyStore.getUpdateTime(getName());
    }

    @Override
    public String getName() {
        return "fido";
    }

    @Override
    public boolean isFidoSupported() {
        // FIDO counts as supported exactly when the device property it reads is non-empty.
        return !TextUtils.isEmpty(getDescription());
    }

    @Override
    public String getDescription() {
        // The property name depends on the release: newer releases than O_MR1 read the
        // vendor-prefixed key.
        return SystemProperties.get(Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1 ? "persist.vendor.sys.pay.fido" : "persist.sys.pay.fido");
    }

    @Override
    public int getNameResId() {
        return R.string.ks_name_fido;
    }

    @Override
    public int getVersion() {
        try {
            return KeyStoreService.getInstance().getVersionFido();
        } catch (Exception e) {
            CloudLogger.logException(e);
            // -1 on any failure matches the value KeyDetailFragment treats as "no version", which
            // hides the version row.
            return -1;
        }
    }

    @Override
    public boolean isAvailable() {
        boolean available = false;
        try {
            // Only a positive version counts as available, so a version of 0 or a failure both
            // report false.
            if (KeyStoreService.getInstance().getVersionFido() > 0) {
                available = true;
            }
            return available;
        } catch (Exception e) {
            Log.e("FingerprintProtocolFido", "fido getVersion error", e);
            return false;
        }
    }

    @Override
    public boolean isPrimary() {
        return false;
    }

    @Override
    public String prepare() throws RemoteException, InterruptedException {
        return KeyStoreService.getInstance().prepareFido();
    }

    @Override
    public int reload(String pubkey, String cert) throws RemoteException, InterruptedException {
        return KeyStoreService.getInstance().reloadFido(pubkey, cert);
    }
}
