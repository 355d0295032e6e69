/*
 * Picasso transformation that crops a loaded avatar bitmap to a circle using BitmapUtils.toCircle.
 */
package com.miui.cloudservice.ui.sharesdk;

import android.graphics.Bitmap;

import com.miui.cloudservice.util.BitmapUtils;
import com.squareup.picasso.Transformation;

/**
 * 把头像图片变成圆形的转换器
 */
class CircleAvatarTransform implements Transformation {
    final BaseUserInfoFragment fragment;

    CircleAvatarTransform(BaseUserInfoFragment baseUserInfoFragment) {
        this.fragment = baseUserInfoFragment;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        return BitmapUtils.toCircle(source);
    }

    @Override
    public String key() {
        // Picasso uses this key to tell cached transformed images apart, so it must stay stable
        // and unique to this transformation.
        return "circleAvatar";
    }
}
