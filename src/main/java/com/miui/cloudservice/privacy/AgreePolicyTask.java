/*
 * Records the user's agreement to a privacy policy off the main thread. doInBackground reports it
 * to PrivacyApi with the device id, the policy type's domain and the given key. Only after that
 * call returns does it clear the stored pending policy through PrivacyPolicyStore.
 */
package com.miui.cloudservice.privacy;

import android.content.Context;
import android.os.AsyncTask;

import app.telephony.DeviceIdProvider;
import miui.cloud.common.XLogger;
import miui.telephony.exception.IllegalDeviceException;

public class AgreePolicyTask extends AsyncTask<Void, Void, Void> {

    private final PrivacyPolicy policy;
    private final Context context;
    private final PrivacyPolicyStore.PolicyType policyType;
    private final String key;

    public AgreePolicyTask(Context context, PrivacyPolicy policy, PrivacyPolicyStore.PolicyType policyType,
            String key) {
        // The application context is kept so the task does not hold on to the caller's context.
        this.context = context.getApplicationContext();
        this.policy = policy;
        this.policyType = policyType;
        this.key = key;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            PrivacyApi.agreePolicy(this.context, "xiaomicloud",
                    DeviceIdProvider.getDeviceId(this.context), this.policyType.domain, this.key);
            // Skipped when any caught exception is thrown, so the pending entry stays and
            // hasNewPolicy keeps returning true for this type.
            PrivacyPolicyStore.onPolicyAgreed(this.context, this.policy, this.policyType);
        } catch (PrivacyApi.PrivacyApiException e) {
            XLogger.loge("fail when agree: " + e);
        } catch (PrivacyApi.TooFrequentException e) {
            XLogger.loge("fail because too frequent: " + e);
        } catch (IllegalDeviceException e) {
            XLogger.loge("illegal device: " + e);
        }
        return null;
    }
}
