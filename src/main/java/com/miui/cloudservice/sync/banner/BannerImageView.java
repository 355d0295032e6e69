/*
 * Behaves exactly like an ImageView; it adds no fields or behavior.
 */
package com.miui.cloudservice.sync.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The banner's image (R.id.iv_banner in preference_bannerview).
 */
public class BannerImageView extends ImageView {
    /**
     * Only the attribute constructor exists, the one layout inflation uses.
     */
    public BannerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
