/*
 * Ends the popup's loading state. The imageView field holds the close button, which
 * AdPopupActivity passes in. Success and error do the same thing: show that button and stop the
 * animated placeholder. So the popup can always be dismissed once loading ends.
 */
package com.miui.cloudservice.ad;

import android.graphics.drawable.AnimatedVectorDrawable;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Callback;

class PopupImageCallback implements Callback {
    final AdPopupActivity activity;
    final ImageView imageView;
    final AnimatedVectorDrawable drawable;

    PopupImageCallback(AdPopupActivity activity, ImageView imageView, AnimatedVectorDrawable drawable) {
        this.activity = activity;
        this.imageView = imageView;
        this.drawable = drawable;
    }

    @Override
    public void onError(Exception e) {
        imageView.setVisibility(View.VISIBLE);
        drawable.stop();
    }

    @Override
    public void onSuccess() {
        imageView.setVisibility(View.VISIBLE);
        drawable.stop();
    }
}
