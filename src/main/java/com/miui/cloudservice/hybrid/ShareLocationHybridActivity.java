/*
 * Web page for sharing location, opened at the URL from ShareLocationHelper. On create, if the
 * stored find-device policy is newer than the one last agreed to, a dialog that can't be cancelled
 * shows it. The positive button goes to AgreeClickListener and the negative one to
 * FinishClickListener.
 */
package com.miui.cloudservice.hybrid;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.miui.cloudservice.R;
import com.miui.cloudservice.privacy.AgreePolicyTask;
import com.miui.cloudservice.privacy.PrivacyPolicy;
import com.miui.cloudservice.privacy.PrivacyPolicyStore;
import com.miui.cloudservice.sharelocation.ShareLocationHelper;
import com.miui.cloudservice.ui.BrivaTorHybridActivity;

import miuix.appcompat.app.AlertDialog;

/**
 * The share-location web page, in the locale of the device (ShareLocationHelper's URL). A find
 * device policy that changed since the user last agreed is shown first: agree records the
 * agreement, cancel closes the page.
 */
public class ShareLocationHybridActivity extends BrivaTorHybridActivity {
    /**
     * The URL is put under the hybrid URL extra, which the base activity is given to load. The
     * source goes under intent_source.
     */
    public static void start(Context context, String source) {
        Intent intent = new Intent(context, ShareLocationHybridActivity.class);
        intent.putExtra("com.miui.sdk.hybrid.extra.URL", ShareLocationHelper.getShareLocationUrl(context));
        intent.putExtra("intent_source", source);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the policy is new but can't be loaded, no dialog is shown and the page stays open.
        if (PrivacyPolicyStore.hasNewPolicy(this, PrivacyPolicyStore.PolicyType.FIND_DEVICE)) {
            PrivacyPolicy policy = PrivacyPolicyStore.loadPolicy(this, PrivacyPolicyStore.PolicyType.FIND_DEVICE);
            if (policy != null) {
                // Translations are keyed by the locale's toString form, such as "en_US". With no
                // match for that locale, the policy name is shown instead.
                String text = policy.translations.get(getResources().getConfiguration().locale.toString());
                // A dialog that can't be cancelled means back and outside taps do nothing, so the
                // user must pick a button.
                new AlertDialog.Builder(this)
                        .setCancelable(false)
                        .setTitle(R.string.share_location_app_name)
                        .setMessage(text != null ? text : policy.policyName)
                        .setPositiveButton(android.R.string.ok, new AgreeClickListener(this, policy))
                        .setNegativeButton(android.R.string.cancel, new FinishClickListener(this))
                        .show();
            }
        }
    }

    void agreePrivacy(PrivacyPolicy policy) {
        // The agreement is recorded in the background by AgreePolicyTask for the find-device
        // policy type.
        new AgreePolicyTask(this, policy, PrivacyPolicyStore.PolicyType.FIND_DEVICE, "1.0.0").execute();
    }
}
