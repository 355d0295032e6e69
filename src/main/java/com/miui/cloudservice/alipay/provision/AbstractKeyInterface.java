/*
 * Runs the shared key download of KeyStoreSyncTask for a KeyStoreManager.KeyInterface by wrapping
 * it in a KeyRecordStore.KeyProvider whose every method forwards to the key, with the
 * KeyRecordStore singleton keeping update times and retry counts.
 */
package com.miui.cloudservice.alipay.provision;

import android.content.Context;
import android.os.RemoteException;

/**
 * The download cycle for the fingerprint protocols: KeyStoreSyncTask's, with the key interface as
 * its provider. KeyStoreManager keeps its times and retry counts in the same preferences as
 * KeyRecordStore.
 */
public abstract class AbstractKeyInterface extends KeyStoreSyncTask {

    protected long downloadKeyInternal(Context context, KeyStoreManager manager, String name, int taskType,
            final KeyStoreManager.KeyInterface key, final DownloadListener listener) {
        KeyRecordStore.KeyProvider provider = new KeyRecordStore.KeyProvider() {
            @Override
            public String getDescription() {
                return key.getAaid();
            }

            @Override
            public int getVersion() {
                return key.getVersion();
            }

            @Override
            public boolean isAvailable() {
                return key.isAvailable();
            }

            @Override
            public String prepare() throws RemoteException, InterruptedException {
                return key.prepare();
            }

            @Override
            public int reload(String keyData, String sign) throws RemoteException, InterruptedException {
                return key.reload(keyData, sign);
            }
        };
        // A null listener gives a null callback, which downloadKeyAndGetDelay treats as a
        // scheduled run that skips the download when versions match; the result is the delay in ms
        // before the next check.
        return downloadKeyAndGetDelay(context, KeyRecordStore.getInstance(context), name, taskType, provider,
                listener == null ? null : listener::onDownloadFinished);
    }
}
