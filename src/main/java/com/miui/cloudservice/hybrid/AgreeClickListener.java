/*
 * Dialog button handler that hands the privacy policy record it was built with to the
 * share-location activity's agreePrivacy, whatever button index it receives.
 */
package com.miui.cloudservice.hybrid;

import android.content.DialogInterface;

import com.miui.cloudservice.privacy.PrivacyPolicy;

class AgreeClickListener implements DialogInterface.OnClickListener {
    final ShareLocationHybridActivity activity;
    final PrivacyPolicy privacyRecord;

    AgreeClickListener(ShareLocationHybridActivity activity, PrivacyPolicy privacyRecord) {
        this.activity = activity;
        this.privacyRecord = privacyRecord;
    }

    public void onClick(DialogInterface dialog, int which) {
        this.activity.agreePrivacy(this.privacyRecord);
    }
}
