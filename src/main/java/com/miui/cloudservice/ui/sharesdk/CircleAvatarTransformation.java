package com.miui.cloudservice.ui.sharesdk;

import android.graphics.Bitmap;

import com.miui.cloudservice.util.BitmapUtils;

import d.f.a.Q;

/**
 * Transforms the avatar to a circular view.
 *
 * @see BitmapUtils#toCircle(Bitmap)
 */
class CircleAvatarTransformation implements Q {
    /**
     * Kept as given; the transformation itself never reads it.
     */
    final ShareUserPreference preference;

    CircleAvatarTransformation(ShareUserPreference preference) {
        this.preference = preference;
    }

    /**
     * Crops the loaded bitmap to a circle through BitmapUtils.toCircle.
     */
    @Override
    public Bitmap a(Bitmap source) {
        return BitmapUtils.toCircle(source);
    }

    /**
     * Fixed key for this transformation, shared by every instance regardless of preference.
     */
    @Override
    public String a() {
        return "circleAvatar";
    }
}
