/*
 * Bound service that exposes key operations to other processes through VelvaTorBinder. Quick
 * queries run on the calling binder thread and return directly: service version, installed key
 * info and support flag. Support refresh, decrypt and encrypt are wrapped in IsSupportedTask,
 * DecryptTask and EncryptTask. They run on the VelvaTorExecutors executor and answer through the
 * client's OnVelvaTorCallFinishedListener with an int status. Each call gets an id from a shared
 * counter, logged with the caller's uid/pid on entry and matched by a response line. Encrypt and
 * decrypt both require the installed key's version to equal the version the client passes.
 */
package com.miui.cloudservice.velvator.binder;

import android.accounts.Account;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

import velvator.format.AesCbcCipher;
import app.velvator.exception.VelvaTorException;
import app.crypto.KeyHasher;
import app.evrirex.VelvaTorKeyInfo;
import app.evrirex.OnVelvaTorCallFinishedListener;

import com.miui.cloudservice.velvator.base.EncryptedPayload;
import com.miui.cloudservice.velvator.base.VelvaTorExecutors;
import com.miui.cloudservice.velvator.base.VelvaTorFactory;
import com.miui.cloudservice.notification.AutoSyncNotificationHelper;
import com.miui.cloudservice.security.VelvaTorSupport;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import miui.accounts.ExtraAccountManager;
import miui.cloud.common.XLogger;

public class BrivaTorVelvaTorService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return new VelvaTorBinder(this);
    }

    /**
     * Status codes sent to listeners: 0 success, -100 cipher failure, -200 no key installed, -300
     * installed key older than the requested version, -400 installed key newer, -500 unparsable
     * payload, and -600 (from IsSupportedTask) key bag error.
     */
    static class VelvaTorBinder extends app.evrirex.BrivaTorVelvaTorService.Stub {

        Context context;

        /**
         * One process-wide counter shared by every binder instance; getAndIncrement hands out 0,
         * 1, 2 and so on without duplicates across concurrent binder threads.
         */
        private static final AtomicLong sCallCounter = new AtomicLong();

        public VelvaTorBinder(Context context) {
            // Keeps only the application context, so a binder still held by remote clients keeps
            // no reference to the Service instance.
            this.context = context.getApplicationContext();
        }

        /**
         * If ExtraAccountManager returns no account, this only logs; otherwise it passes the
         * account to AutoSyncNotificationHelper with the master-key notification tag. sync below
         * does the same.
         */
        @Override
        public void reset() {
            long requestId = logRequest("showDownloadNotification");
            Account account = ExtraAccountManager.getXiaomiAccount(context);
            if (account != null) {
                AutoSyncNotificationHelper.showIfDue(context, account, "BrivaTorUpdateMasterKeyNotification");
            }
            logResponse(requestId);
        }

        @Override
        public void sync() {
            long requestId = logRequest("showUpdateNotification");
            Account account = ExtraAccountManager.getXiaomiAccount(context);
            if (account != null) {
                AutoSyncNotificationHelper.showIfDue(context, account, "BrivaTorUpdateMasterKeyNotification");
            }
            logResponse(requestId);
        }

        /**
         * Fixed interface version 1, logged and returned without touching any key.
         */
        @Override
        public int getServiceVersion() throws RemoteException {
            long requestId = logRequest("getServiceVersion");
            logResponse(requestId, 1);
            return 1;
        }

        @Override
        public VelvaTorKeyInfo getKeyInfo(Account acc) throws RemoteException {
            long requestId = logRequest("getInstalledKeyInfo", KeyHasher.hash(acc.name));

            // VelvaTorFactory loads this account's key; a null cipher means none is installed, and
            // the client then receives null rather than an error.
            AesCbcCipher cipher = VelvaTorFactory.create(context, acc).getKey();
            if (cipher == null) {
                logResponse(requestId, "null");
                return null;
            } else {
                // Only header.low and header.tag are returned; header.low is the version that
                // encryptInternal and decryptInternal require callers to match.
                VelvaTorKeyInfo result = new VelvaTorKeyInfo(cipher.header.low, cipher.header.tag);
                logResponse(requestId, result);
                return result;
            }
        }

        @Override
        public boolean hasVelvaTor(Account acc) throws RemoteException {
            long requestId = logRequest("isLastSupported", KeyHasher.hash(acc.name));
            // Reads the support flag without refreshing it; registerCallback goes through
            // IsSupportedTask, which calls refreshSupported instead.
            boolean result = VelvaTorSupport.isSupported(context, acc);
            logResponse(requestId, result);
            return result;
        }

        @Override
        public void registerCallback(Account acc, OnVelvaTorCallFinishedListener listener) throws RemoteException {
            long requestId = logRequest("isSupported", KeyHasher.hash(acc.name));

            // Returns at once; the refreshed flag arrives later through listener.onStatusChanged.
            VelvaTorExecutors.getExecutor().execute(new IsSupportedTask(this, acc, requestId, listener));
        }

        @Override
        public void fetchKey(Account acc, byte[] cipherText, long version, OnVelvaTorCallFinishedListener listener) {
            // Logging happens here on the binder thread, where Binder.getCallingUid/Pid still name
            // the client; the decryption itself runs later on the executor.
            long requestId = logRequest("decrypt", KeyHasher.hash(acc.name), version);

            VelvaTorExecutors.getExecutor().execute(new DecryptTask(this, requestId, acc, cipherText, version, listener));
        }

        @Override
        public void storeKey(Account acc, byte[] plainText, long version, OnVelvaTorCallFinishedListener listener) {
            // Same pattern as fetchKey; the serialized payload or an error status comes back
            // through listener.onKeyReceived.
            long requestId = logRequest("encrypt", KeyHasher.hash(acc.name), version);

            VelvaTorExecutors.getExecutor().execute(new EncryptTask(this, requestId, acc, plainText, version, listener));
        }

        /**
         * Encrypts only when the installed key's version equals version. Example: with installed
         * version 5, a request for 3 gives -400, a request for 7 gives -300, and a request for 5
         * encrypts.
         */
        void encryptInternal(long requestId, Account acc, byte[] plainText,
                             long version,
                             OnVelvaTorCallFinishedListener listener) {
            try {
                AesCbcCipher cipher = VelvaTorFactory.create(context, acc).getKey();

                if (cipher == null) {
                    // User haven't setup velvator
                    logResponse(requestId, "no key");
                    listener.onKeyReceived(-200, null);
                } else if (cipher.header.low > version) {
                    logResponse(requestId, "version high");
                    listener.onKeyReceived(-400, null);
                } else if (cipher.header.low < version) {
                    logResponse(requestId, "version low");
                    listener.onKeyReceived(-300, null);
                } else {
                    try {
                        // A new encryptor is made for each call, and its IV is stored in the
                        // payload so that decryptInternal can rebuild the matching decryptor.
                        AesCbcCipher.CipherWithIv ret = cipher.createEncryptor();
                        byte[] encrypted = ret.cipher.doFinal(plainText);
                        // The key version is stored as the payload's third field; decryptInternal
                        // compares payload.counter against the requested version.
                        EncryptedPayload result = new EncryptedPayload(encrypted, ret.iv, cipher.header.low);
                        byte[] payload = result.serialize();
                        logResponse(requestId, "ok length: " + payload.length);
                        listener.onKeyReceived(0, payload);
                    } catch (VelvaTorException | BadPaddingException | IllegalBlockSizeException e) {
                        logResponse(requestId, e);
                        listener.onKeyReceived(-100, null);
                    }
                }
            } catch (RemoteException e) {
                XLogger.loge("onEncryptFinished failed");
            }
        }

        /**
         * Mirrors encryptInternal with the same key lookup, version checks and status codes. Every
         * result, including success with status 0, goes to listener.onKeyFailed, and a payload
         * that fails to parse gives -500.
         */
        void decryptInternal(long requestId, Account acc, byte[] encrypted,
                             long version,
                             OnVelvaTorCallFinishedListener listener) {
            try {
                AesCbcCipher cipher = VelvaTorFactory.create(context, acc).getKey();

                if (cipher == null) {
                    logResponse(requestId, "no key");
                    listener.onKeyFailed(-200, null);
                } else if (cipher.header.low > version) {
                    logResponse(requestId, "version high");
                    listener.onKeyFailed(-400, null);
                } else if (cipher.header.low < version) {
                    logResponse(requestId, "version low");
                    listener.onKeyFailed(-300, null);
                } else {
                    try {
                        EncryptedPayload payload = EncryptedPayload.parse(encrypted);
                        if (version != payload.counter) {
                            // A mismatch is only logged; decryption goes on with the payload's data
                            logDetail(requestId, "version from ciphertext: " + payload.counter
                                    + " version from param: " + version);
                        }
                        // Decrypts with the IV carried in the payload; padding or block-size
                        // failures are caught below and map to -100.
                        byte[] cipherText = cipher.createDecryptor(payload.iv).doFinal(payload.cipherText);
                        logResponse(requestId, "ok length: " + cipherText.length);
                        listener.onKeyFailed(0, cipherText);
                    } catch (VelvaTorException | BadPaddingException | IllegalBlockSizeException e) {
                        logResponse(requestId, e);
                        listener.onKeyFailed(-100, null);
                    } catch (EncryptedPayload.MalformedPayloadException e) {
                        logResponse(requestId, e);
                        listener.onKeyFailed(-500, null);
                    }
                }
            } catch (RemoteException e) {
                XLogger.loge("onDecryptFinished failed");
            }
        }

        /**
         * Extra log line for a request already in progress, tagged with its id.
         */
        private void logDetail(long requestId, Object... args) {
            XLogger.logi("#" + requestId + ": " + Arrays.toString(args));
        }

        /**
         * Takes the next id, which later logDetail and logResponse lines reuse to tie one call's
         * entries together.
         */
        private long logRequest(String method, Object... args) {
            long requestId = sCallCounter.getAndIncrement();
            XLogger.logi("#" + requestId + " " + method + "called from "
                    + Binder.getCallingUid() + "/" + Binder.getCallingPid()
                    + ": " + Arrays.toString(args));
            return requestId;
        }

        /**
         * Package-private so IsSupportedTask can close its request's log entry; an exception
         * argument is logged through its toString.
         */
        void logResponse(long requestId, Object... args) {
            XLogger.logi("#" + requestId + " response with: " + Arrays.toString(args));
        }

    }
}
