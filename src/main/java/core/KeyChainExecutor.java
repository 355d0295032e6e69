/*
 * Serves app key requests on one background thread. submit queues each request, and handle
 * resolves it and answers its callback once, with JSON, an error code or neither. resolve needs an
 * account and the installed master key. It then finds the key by request type in the local store
 * or on the server, creating and uploading a new one where needed, and decrypts it with the master
 * key.
 */
package core;

import android.accounts.Account;
import android.content.Context;
import android.os.RemoteException;
import android.util.Base64;

import appkeymodel.AppKeyInfo;
import appkeystore.AppKeyDao;

import cloudkey.CloudKeyClient;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import logging.Logger;

import miui.accounts.ExtraAccountManager;

import org.json.JSONException;
import org.json.JSONObject;

import velvator.format.AesCbcCipher;

/**
 * Answers app key requests one at a time. An app key is a random AES-256 key per app, namespace
 * and version; it is kept and synced encrypted with the account's end-to-end encryption master
 * key, and handed to the app in the clear. Without the master key on this device end-to-end
 * encryption is off: the answer is code 0 without a key.
 */
public class KeyChainExecutor {
    /**
     * These codes go to the callback; code 0 means no failure, with or without a key.
     */
    public static final int ERROR_NO_ACCOUNT = 1201;
    public static final int ERROR_NO_SUCH_VERSION = 1204;
    public static final int ERROR_NETWORK = 1205;
    public static final int ERROR_KEY = 1206;

    private final Context context;
    /**
     * Requests run one at a time in submission order, so within this executor no two requests
     * create keys concurrently.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    KeyChainExecutor(Context context) {
        this.context = context;
    }

    public void submit(AppKeyRequest request) {
        executor.execute(() -> handle(request));
    }

    void shutdown() {
        // After this, submit's execute throws RejectedExecutionException; requests already queued
        // still run.
        executor.shutdown();
    }

    private void handle(AppKeyRequest request) {
        String json = null;
        int code = 0;
        String message = null;
        try {
            json = resolve(request);
            // A null result with no exception means there is no master key, and it is reported as
            // code 0 with a message.
            if (json == null) {
                message = "e2ee is off";
            }
        } catch (KeyChainException e) {
            code = e.code;
            message = e.getMessage();
        }
        Logger.info("KeyChainExecutor", "DONE: " + request + " code=" + code);
        // A RemoteException means the caller's binder can't be reached, so the answer is logged
        // and dropped.
        try {
            request.callback.onGetAppKeyResult(json, code, message);
        } catch (RemoteException e) {
            Logger.warn("KeyChainExecutor", "caller gone", e);
        }
    }

    private String resolve(AppKeyRequest request) throws KeyChainException {
        Account account = ExtraAccountManager.getXiaomiAccount(context);
        if (account == null) {
            throw new KeyChainException(ERROR_NO_ACCOUNT, "no account");
        }
        // This is checked before any lookup, because nothing stored can be decrypted without the
        // master key.
        AesCbcCipher masterKey = new MasterKeyManager(context).getInstalledKey();
        if (masterKey == null) {
            return null;
        }
        CloudKeyClient cloud = new CloudKeyClient(context);
        AppKeyInfo info;
        try {
            switch (request.type) {
                case TYPE_REQUEST_VERSION:
                    // For a pinned version the local store is tried first, then the server, whose
                    // copy is cached. A version missing from both gives ERROR_NO_SUCH_VERSION.
                    info = AppKeyDao.get(request.packageName, request.nameSpace, request.version);
                    if (info == null) {
                        info = cloud.getAppKey(request.packageName, request.nameSpace, request.version);
                        if (info == null) {
                            throw new KeyChainException(ERROR_NO_SUCH_VERSION, "no app key version " + request.version);
                        }
                        AppKeyDao.save(info);
                    }
                    break;
                case TYPE_REQUEST_LATEST_REMOTE:
                    // This case always asks the server with version 0 and creates a key when the
                    // server returns none; the result is saved locally either way.
                    info = cloud.getAppKey(request.packageName, request.nameSpace, 0);
                    if (info == null) {
                        info = createAppKey(cloud, masterKey, request);
                    }
                    AppKeyDao.save(info);
                    break;
                default:
                    info = AppKeyDao.getLatest(request.packageName, request.nameSpace);
                    // A stored version of zero or below counts as no local key, so the server is
                    // asked and a key is created if it has none.
                    if (info.version <= 0) {
                        info = cloud.getAppKey(request.packageName, request.nameSpace, 0);
                        if (info == null) {
                            info = createAppKey(cloud, masterKey, request);
                        }
                        AppKeyDao.save(info);
                    }
                    break;
            }
            // The stored iv and encrypted key are Base64 without line breaks. The master key
            // decrypts them into raw key bytes, which go out Base64-encoded under appKey.
            byte[] key = masterKey.createDecryptor(Base64.decode(info.iv, Base64.NO_WRAP))
                    .doFinal(Base64.decode(info.encryptedKey, Base64.NO_WRAP));
            return new JSONObject().put("appId", info.appId).put("nameSpace", info.nameSpace)
                    .put("version", info.version).put("appKey", Base64.encodeToString(key, Base64.NO_WRAP))
                    .toString();
        } catch (CloudKeyClient.CloudKeyException e) {
            throw new KeyChainException(ERROR_NETWORK, e.getMessage());
        } catch (GeneralSecurityException | app.velvator.exception.VelvaTorException | JSONException
                | IllegalArgumentException e) {
            // Bad Base64 raises IllegalArgumentException, so corrupt stored fields also end as
            // ERROR_KEY.
            throw new KeyChainException(ERROR_KEY, String.valueOf(e));
        }
    }

    /** A new key, one version above the newest the server holds, saved on the server first. */
    private AppKeyInfo createAppKey(CloudKeyClient cloud, AesCbcCipher masterKey, AppKeyRequest request)
            throws CloudKeyClient.CloudKeyException, GeneralSecurityException, app.velvator.exception.VelvaTorException {
        // 32 random bytes make an AES-256 key, which is encrypted under the master key with a
        // fresh iv; both are stored Base64-encoded.
        byte[] key = new byte[32];
        new SecureRandom().nextBytes(key);
        AesCbcCipher.CipherWithIv encryptor = masterKey.createEncryptor();
        AppKeyInfo info = new AppKeyInfo(request.packageName, request.nameSpace, 1,
                Base64.encodeToString(encryptor.cipher.doFinal(key), Base64.NO_WRAP),
                Base64.encodeToString(encryptor.iv, Base64.NO_WRAP));
        // The caller saves and answers with the info the upload returns, not the local one built
        // with version 1.
        return cloud.uploadAppKey(info);
    }

    static class KeyChainException extends Exception {
        final int code;

        KeyChainException(int code, String message) {
            super(message);
            this.code = code;
        }
    }
}
