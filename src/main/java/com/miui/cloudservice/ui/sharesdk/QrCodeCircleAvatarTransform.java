/*
 * Picasso transformation that turns a loaded avatar bitmap into a circular one via
 * BitmapUtils.toCircle, under the fixed key "circleAvatar", by which Picasso caches and reuses
 * transformed images.
 */
package com.miui.cloudservice.ui.sharesdk;

import android.graphics.Bitmap;

import com.miui.cloudservice.util.BitmapUtils;

import com.squareup.picasso.Transformation;

class QrCodeCircleAvatarTransform implements Transformation {
    final QrCodeUserInfoPreference preference;

    QrCodeCircleAvatarTransform(QrCodeUserInfoPreference preference) {
        this.preference = preference;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        return BitmapUtils.toCircle(source);
    }

    @Override
    public String key() {
        return "circleAvatar";
    }
}
