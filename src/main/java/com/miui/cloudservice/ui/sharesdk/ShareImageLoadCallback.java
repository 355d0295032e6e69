package com.miui.cloudservice.ui.sharesdk;

import android.widget.ImageView;

import image.loader.api.ImageLoadCallback;

/**
 * Image load callback for a share user row; only clearTag does anything.
 */
class ShareImageLoadCallback implements ImageLoadCallback {
    final ImageView view;
    final ShareUserPreference preference;

    ShareImageLoadCallback(ShareUserPreference shareUserPreference, ImageView imageView) {
        this.preference = shareUserPreference;
        this.view = imageView;
    }

    @Override
    public void onSuccess() {
    }

    @Override
    public void clearTag() {
        // Clears the view's tag once the load ends.
        this.view.setTag(null);
    }
}
