/*
 * Opens the popup's ad through AdLoader.open, then closes the popup either way, even when no
 * activity could handle the target.
 */
package com.miui.cloudservice.ad;

import android.view.View;

class PopupClickListener implements View.OnClickListener {
    final AdPopupActivity activity;
    final AdInfo adInfo;

    PopupClickListener(AdPopupActivity activity, AdInfo adInfo) {
        this.activity = activity;
        this.adInfo = adInfo;
    }

    @Override
    public void onClick(View view) {
        AdLoader.open(activity, adInfo);
        activity.finish();
    }
}
