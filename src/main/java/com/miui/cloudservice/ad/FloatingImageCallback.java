/*
 * Picasso callback for AdFloatingView. On success it shows the image; on error it only logs, so
 * the image stays invisible as setAdInfo left it.
 */
package com.miui.cloudservice.ad;

import android.view.View;

import com.squareup.picasso.Callback;

class FloatingImageCallback implements Callback {
    final AdFloatingView floatingView;

    FloatingImageCallback(AdFloatingView floatingView) {
        this.floatingView = floatingView;
    }

    @Override
    public void onError(Exception e) {
        miui.cloud.common.XLogger.error("AdFloatingView", "image load error");
    }

    @Override
    public void onSuccess() {
        floatingView.imageView.setVisibility(View.VISIBLE);
    }
}
