package com.miui.cloudservice.ui.sharesdk;

import android.widget.ImageView;

import com.squareup.picasso.Callback;

/**
 * Image load callback for a share user row; only onError does anything.
 */
class ShareImageLoadCallback implements Callback {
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
    public void onError(Exception e) {
        // Clears the view's tag once the load ends.
        this.view.setTag(null);
    }
}
