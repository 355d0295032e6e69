/*
 * Handles a dialog button click by recording the user's agreement to the cloud service privacy
 * policy for the main fragment's host activity. The dialog and the button index are ignored.
 */
package com.miui.cloudservice.ui;

import android.content.DialogInterface;

class CloudServicePrivacyClickListener implements DialogInterface.OnClickListener {
    final com.miui.cloudservice.privacy.PrivacyPolicy privacy;
    final BrivaTorMainFragment owner;

    CloudServicePrivacyClickListener(BrivaTorMainFragment mainFragment, com.miui.cloudservice.privacy.PrivacyPolicy policy) {
        owner = mainFragment;
        privacy = policy;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // An AgreePolicyTask is built from the host activity, the stored policy, the CLOUD_SERVICE
        // type and a fixed version string, and is then executed with an empty parameter array.
        new com.miui.cloudservice.privacy.AgreePolicyTask(owner.hostActivity, privacy, com.miui.cloudservice.privacy.PrivacyPolicyStore.PolicyType.CLOUD_SERVICE, "12.1.0.40").execute(new Void[0]);
    }
}
