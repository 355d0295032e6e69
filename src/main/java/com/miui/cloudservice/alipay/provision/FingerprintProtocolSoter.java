/*
 * Uploads the WeChat Soter key to the cloud and reports when to try again, acting as the "wechat"
 * payment fingerprint protocol. Support comes from a device feature flag, and availability comes
 * from the Soter state the key store holds, which a successful upload sets to 1. downloadKey reads
 * the fid and Soter data from KeyStoreService and sends them through WeChatKeyProtocol. On success
 * it records the update time in the shared KeyStoreManager; each failure maps to a result code and
 * a retry delay. Unlike the other protocols it does not extend AbstractKeyInterface and reports no
 * version.
 */
package com.miui.cloudservice.alipay.provision;

import android.content.Context;
import android.os.RemoteException;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.miui.cloudservice.R;
import com.miui.cloudservice.alipay.provision.support.IKeyStoreService;
import com.miui.cloudservice.alipay.provision.support.KeyStoreService;

import java.io.IOException;

import miui.cloud.common.XLogger;
import miui.util.FeatureParser;
import miui.util.Log;

public class FingerprintProtocolSoter implements FingerprintProtocol {
    private Context mContext;
    private KeyStoreManager mKeyStoreManager;

    public FingerprintProtocolSoter(KeyStoreManager keyStoreManager, Context context) {
        mKeyStoreManager = keyStoreManager;
        mContext = context;
    }

    @Override
    public boolean isSupport() {
        // A missing feature defaults to 0, so only an explicit 1 enables Soter.
        return FeatureParser.getInteger("type_soter_finger_pay", 0) == 1;
    }

    @Override
    public boolean isAvailable() {
        try {
            // Any exception is logged and reported as unavailable.
            return KeyStoreService.getInstance().getWeChatSoterState() == 1;
        } catch (Exception e) {
            XLogger.loge(e);
            return false;
        }
    }

    @Override
    public String getName() {
        return "wechat";
    }

    @Override
    public int getLabelRes() {
        return R.string.ks_name_soter;
    }

    @Override
    public int getVersion() {
        // Soter has no version; -1 matches the failure value the other protocols return.
        return -1;
    }

    @Override
    public long downloadKey(int taskType, DownloadListener listener) {
        // 24 hours
        long time = DateUtils.DAY_IN_MILLIS;
        // Starts as the generic failure code, so exceptions that set no code of their own (remote,
        // interrupted, encoding, response, retry) report -10000.
        int code = -10000;
        try {
            XLogger.log("uploadKey start wechat");
            IKeyStoreService iKeyStoreService = KeyStoreService.getInstance();
            String clientData = iKeyStoreService.getFid();

            String deviceAgent = iKeyStoreService.getWechatSoterData();
            // Empty Soter data skips the upload and reports -10009 with the default 24-hour delay.
            if (!TextUtils.isEmpty(deviceAgent)) {
                boolean ok = WeChatKeyProtocol.uploadWeChatKey(mContext, clientData, deviceAgent);
                XLogger.log("uploadKeyData result");
                if (ok) {
                    // Success sets the Soter state to 1, which isAvailable later reads, and stamps
                    // the update time under "wechat".
                    iKeyStoreService.setWeChatSoterState(1);
                    code = 0;
                    mKeyStoreManager.setUpdateTime(getName(), System.currentTimeMillis());
                } else {
                    code = -10000;
                }
            } else {
                Log.d("FingerprintProtocolSoter", "wechat SoterData is empty");
                code = -10009;
            }

        } catch (RemoteException e) {
            XLogger.loge(e);
        } catch (InterruptedException e) {
            XLogger.loge(e);
        } catch (IOException e) {
            // Network-level IO failures retry after five minutes and report -10004.
            XLogger.loge(e);
            // 5 minutes
            time = 300000L;
            code = -10004;
        } catch (CloudRequester.EncodingException e) {
            XLogger.loge(e);
        } catch (CloudRequester.ResponseException e) {
            XLogger.loge(e);
            // Only a response error caused by unavailable service shortens the delay; other
            // response errors keep 24 hours and code -10000.
            if (e.getCause() instanceof CloudRequester.ServiceUnavailableException) {
                time = 300000L;
            }
        } catch (CloudRequester.BadResponseException e) {
            XLogger.loge(e);
            code = -10007;
        } catch (CloudRequester.RetryException e) {
            XLogger.loge(e);
            time = 300000L;
            // A positive retryAfter, in seconds, overrides the five-minute default; for example
            // 120 becomes 120000 ms.
            if (e.retryAfter > 0) {
                time = e.retryAfter * 1000L;
            }
        } catch (Exception e) {
            XLogger.loge(e);
            code = -10005;
        }

        // Fall back to the daily interval when the retry counter says so
        if (time < DateUtils.DAY_IN_MILLIS && mKeyStoreManager.getAndSetRetryCount(getName())) {
            // Because of short-circuit evaluation, getAndSetRetryCount is called only when a
            // shorter delay was chosen, so plain successes and 24-hour failures never touch the
            // counter.
            time = DateUtils.DAY_IN_MILLIS;
        }

        if (listener != null) {
            // The listener is optional and receives the code before the delay is returned.
            listener.onDownloadFinished(code);
        }

        // Delay in milliseconds chosen above: 24 hours by default, five minutes or a server value
        // on retryable errors.
        return time;
    }

    @Override
    public long getUpdateTime() {
        return mKeyStoreManager.getUpdateTime(getName());
    }
}
