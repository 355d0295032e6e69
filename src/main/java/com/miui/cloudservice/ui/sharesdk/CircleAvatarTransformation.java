/*
 * Picasso transformation that crops a loaded avatar into a circle through BitmapUtils.toCircle;
 * ShareUserPreference creates one for each avatar request.
 */
package com.miui.cloudservice.ui.sharesdk;

import android.graphics.Bitmap;

import com.miui.cloudservice.util.BitmapUtils;

import com.squareup.picasso.Transformation;

/**
 * Transforms the avatar to a circular view.
 *
 * @see BitmapUtils#toCircle(Bitmap)
 */
class CircleAvatarTransformation implements Transformation {
    final ShareUserPreference preference;

    CircleAvatarTransformation(ShareUserPreference preference) {
        this.preference = preference;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        return BitmapUtils.toCircle(source);
    }

    @Override
    public String key() {
        // A constant key, so Picasso treats every instance as the same transformation.
        return "circleAvatar";
    }
}
