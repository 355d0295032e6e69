/*
 * Start button handler for the share-location privacy flow: each press starts a new
 * AgreePolicyTask for the held record under the find-device policy type with version string 1.0.0,
 * passing the activity as its context.
 */
package com.miui.cloudservice.hybrid;

import android.content.DialogInterface;

import com.miui.cloudservice.privacy.AgreePolicyTask;
import com.miui.cloudservice.privacy.PrivacyPolicyStore.PolicyType;
import com.miui.cloudservice.privacy.PrivacyPolicy;

class ShareLocationStartListener implements DialogInterface.OnClickListener {
    final ShareLocationHybridActivity activity;
    final PrivacyPolicy privacyRecord;

    ShareLocationStartListener(ShareLocationHybridActivity activity, PrivacyPolicy privacyRecord) {
        this.activity = activity;
        this.privacyRecord = privacyRecord;
    }

    public void onClick(DialogInterface dialog, int which) {
        new AgreePolicyTask(this.activity, this.privacyRecord, PolicyType.FIND_DEVICE, "1.0.0").execute(new Void[0]);
    }
}
