package com.miui.cloudservice.alipay.provision;

import android.content.Context;
import android.os.Build;
import android.os.RemoteException;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.miui.cloudservice.alipay.provision.support.KeyStoreService;
import com.miui.cloudservice.stat.StatReporter;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import miui.cloud.common.XLogger;

/**
 * The download cycle shared by the providers whose key goes through the key service: compare the
 * local version with the server's, prepare client data, fetch the key for it and reload it.
 */
public class KeyStoreSyncTask {

    /**
     * Returns the delay in ms before the next check; the callback gets 0 on success or a negative
     * error code.
     */
    protected long downloadKeyAndGetDelay(Context context, KeyRecordStore store, String name, int reason,
            KeyRecordStore.KeyProvider provider, ProgressCallback callback) {
        long delay = DateUtils.DAY_IN_MILLIS;
        int result;
        try {
            String fid = KeyStoreService.getInstance().getFid();
            XLogger.log("downloadKey start: " + name + ", reason: " + reason);
            KeyDataFetcher fetcher = new KeyDataFetcher(context);
            // Without client data the server answers its version only.
            KeyDataFetcher.KeyData keyData = fetcher.fetchKeyData(fid, null, provider.getDescription(), name);
            int localVersion = provider.getVersion();
            XLogger.log(String.format("local version: %s, server version: %s", localVersion, keyData.version));
            // A scheduled run with a matching version waits two days; a run asked for by the user
            // always downloads.
            if (callback == null && keyData.version == localVersion) {
                XLogger.log("Versions match. Do nothing. ");
                return 172800000;
            }
            String clientData = provider.prepare();
            if (TextUtils.isEmpty(fid) || TextUtils.isEmpty(clientData)) {
                XLogger.loge("Empty client data. ");
                result = -10009;
            } else {
                keyData = fetcher.fetchKeyData(fid, clientData, provider.getDescription(), name);
                result = provider.reload(keyData.encryptedPrivateKey, keyData.sign);
                if (result == 0) {
                    store.saveUpdateTime(name, System.currentTimeMillis());
                }
                XLogger.log("reloaded. ", result);
            }
        } catch (RemoteException e) {
            result = -10002;
            XLogger.loge(e);
        } catch (InterruptedException e) {
            result = -10003;
            XLogger.loge(e);
        } catch (IOException e) {
            result = -10004;
            delay = 300000;
            XLogger.loge(e);
        } catch (CloudRequester.ResponseException e) {
            result = -10005;
            XLogger.loge(e);
            if (e.getCause() instanceof CloudRequester.ServiceUnavailableException) {
                delay = 300000;
            }
        } catch (CloudRequester.EncodingException e) {
            result = -10006;
            XLogger.loge(e);
        } catch (CloudRequester.BadResponseException e) {
            result = -10007;
            XLogger.loge(e);
        } catch (CloudRequester.RetryException e) {
            result = -10008;
            XLogger.loge(e);
            // retryAfter is in seconds; zero or less falls back to five minutes.
            delay = e.retryAfter > 0 ? e.retryAfter * 1000L : 300000;
        } catch (Exception e) {
            result = -10001;
            XLogger.loge(e);
        }
        Map<String, String> params = new HashMap<>();
        params.put("param_keystore_error", String.valueOf(result));
        StatReporter.recordEventWithParams("category_keystore", "key_keystore_" + Build.DEVICE + "_" + name, params);
        // More than 30 counted short retries push the delay back to one day.
        if (delay < DateUtils.DAY_IN_MILLIS && store.exceedsRetryLimit(name)) {
            delay = DateUtils.DAY_IN_MILLIS;
        }
        if (callback != null) {
            callback.onProgress(result);
        }
        return delay;
    }
}
