// Stand-in for the MiLiao share SDK's image; mImgSize is the largest encoded size sent.
package com.xiaomi.channel.sdk;

import android.graphics.Bitmap;

public class MLImgObj {
    final Bitmap bitmap;
    public long mImgSize;

    public MLImgObj(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
