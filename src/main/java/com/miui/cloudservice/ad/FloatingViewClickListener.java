/*
 * Handles taps on the floating image. It reads the view's adInfo when the tap happens, so a later
 * setAdInfo changes the target, and it does nothing while no ad is set.
 */
package com.miui.cloudservice.ad;

import android.content.Context;
import android.view.View;

class FloatingViewClickListener implements View.OnClickListener {
    final AdFloatingView floatingView;
    final Context context;

    FloatingViewClickListener(AdFloatingView floatingView, Context context) {
        this.floatingView = floatingView;
        this.context = context;
    }

    @Override
    public void onClick(View view) {
        AdInfo adInfo = floatingView.adInfo;
        if (adInfo != null) {
            AdLoader.open(context, adInfo);
        }
    }
}
