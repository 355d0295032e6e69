/*
 * Uploads WeChat soter data, read from the key store service, to the server. On success it sets
 * the soter state to 1 and saves the update time through KeyRecordStore. updateKey turns the
 * outcome into a result code and a retry delay, and isAvailable reports whether the soter state is
 * 1.
 */
package com.miui.cloudservice.alipay.provision;

import android.content.Context;
import android.os.RemoteException;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.miui.cloudservice.R;
import com.miui.cloudservice.alipay.provision.support.IKeyStoreService;
import com.miui.cloudservice.alipay.provision.support.KeyStoreService;

import miui.util.Log;

import java.io.IOException;

import miui.cloud.common.XLogger;
import miui.util.FeatureParser;

public class WeChatKeyProvider implements KeyInfo {
    private Context context;
    private KeyRecordStore manager;

    public WeChatKeyProvider(KeyRecordStore manager, Context context) {
        this.manager = manager;
        this.context = context;
    }

    @Override
    public long updateKey(int reason, ProgressCallback progressCallback) {
        long delay = DateUtils.DAY_IN_MILLIS;
        // -10000 remains the result for a failed upload and for the exceptions below that set no
        // code.
        int result = -10000;
        try {
            XLogger.log("uploadKey start wechat");
            IKeyStoreService keyService = KeyStoreService.getInstance();
            String uid = keyService.getFid();
            String soterData = keyService.getWechatSoterData();
            // With no soter data nothing is sent, giving result -10009 and the default one-day
            // delay.
            if (!TextUtils.isEmpty(soterData)) {
                boolean uploadResult = WeChatKeyProtocol.uploadWeChatKey(this.context, uid, soterData);
                XLogger.log("uploadKeyData result");
                if (uploadResult) {
                    // Soter state 1 is what isAvailable checks.
                    keyService.setWeChatSoterState(1);
                    result = 0;
                    this.manager.saveUpdateTime(getName(), System.currentTimeMillis());
                }
            } else {
                Log.d("FingerprintProtocolSoter", "wechat SoterData is empty");
                result = -10009;
            }
        } catch (RemoteException e) {
            XLogger.loge(e);
        } catch (InterruptedException e) {
            XLogger.loge(e);
        } catch (IOException e) {
            XLogger.loge(e);
            delay = 300000;
            result = -10004;
        } catch (CloudRequester.EncodingException e) {
            XLogger.loge(e);
        } catch (CloudRequester.ResponseException e) {
            // A response error shortens the delay to five minutes only when the service is
            // unavailable; the code stays -10000.
            XLogger.loge(e);
            if (e.getCause() instanceof CloudRequester.ServiceUnavailableException) {
                delay = 300000;
            }
        } catch (CloudRequester.BadResponseException e) {
            XLogger.loge(e);
            result = -10007;
        } catch (CloudRequester.RetryException e) {
            XLogger.loge(e);
            // retryAfter is in seconds, so 60 gives 60000 ms.
            if (e.retryAfter > 0) {
                delay = ((long) e.retryAfter) * 1000;
            } else {
                delay = 300000;
            }
        } catch (Exception e) {
            XLogger.loge(e);
            result = -10005;
        }
        // Delays under a day count toward the store's limit of 30 retries, after which the delay
        // is raised to a day.
        if (delay < DateUtils.DAY_IN_MILLIS && this.manager.exceedsRetryLimit(getName())) {
            delay = DateUtils.DAY_IN_MILLIS;
        }
        if (progressCallback != null) {
            progressCallback.onProgress(result);
        }
        return delay;
    }

    @Override
    public long getUpdateTime() {
        return this.manager.getUpdateTime(getName());
    }

    @Override
    public boolean isAvailable() {
        boolean available = false;
        try {
            if (KeyStoreService.getInstance().getWeChatSoterState() == 1) {
                available = true;
            }
            return available;
        } catch (Exception e) {
            XLogger.loge(e);
            return false;
        }
    }

    @Override
    public int getVersion() {
        // No version is tracked for this provider.
        return -1;
    }

    @Override
    public int getNameResId() {
        return R.string.ks_name_soter;
    }

    @Override
    public String getName() {
        return "wechat";
    }

    @Override
    public boolean isFidoSupported() {
        // Registered only when the feature value is exactly 1.
        int isFingerPaySupported = FeatureParser.getInteger("type_soter_finger_pay", 0);
        if (isFingerPaySupported == 1) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isPrimary() {
        return false;
    }
}
