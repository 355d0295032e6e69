package com.miui.cloudservice.ui.sharesdk;

import android.graphics.Bitmap;

import com.miui.cloudservice.util.BitmapUtils;

import d.f.a.Q;

/**
 * Crops the avatar bitmap to a circle before display.
 */
class CircleAvatarTransform2 implements Q {
    final QrCodeUserInfoPreference preference;

    CircleAvatarTransform2(QrCodeUserInfoPreference preference) {
        this.preference = preference;
    }

    @Override
    public Bitmap a(Bitmap source) {
        return BitmapUtils.toCircle(source);
    }

    @Override
    public String a() {
        // This key must stay distinct so the circular result is kept apart from other transforms.
        return "circleAvatar";
    }
}
