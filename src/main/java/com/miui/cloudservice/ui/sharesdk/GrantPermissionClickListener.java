/*
 * Click handler for the privacy page's grant button; it finishes the fragment's host activity with
 * RESULT_OK so the caller sees the grant.
 */
package com.miui.cloudservice.ui.sharesdk;

import android.app.Activity;
import android.view.View;

class GrantPermissionClickListener implements View.OnClickListener {
    final SharingPrivacyFragment fragment;

    GrantPermissionClickListener(SharingPrivacyFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.hostActivity.setResult(Activity.RESULT_OK);
        fragment.hostActivity.finish();
    }
}
