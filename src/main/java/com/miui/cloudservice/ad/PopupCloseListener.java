/*
 * Finishes the popup when the close button is tapped; the activity's finish override turns off the
 * exit animation.
 */
package com.miui.cloudservice.ad;

import android.view.View;

class PopupCloseListener implements View.OnClickListener {
    final AdPopupActivity activity;

    PopupCloseListener(AdPopupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
