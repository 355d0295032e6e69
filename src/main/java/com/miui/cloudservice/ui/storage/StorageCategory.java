/*
 * Enumerates the storage categories shown in the usage chart, pairing each constant with three
 * drawable resources and one color resource.
 */
package com.miui.cloudservice.ui.storage;

import android.content.Context;

import com.miui.cloudservice.R;

public enum StorageCategory {
    /**
     * STORAGE_TOTAL takes the background color resource, while each other constant maps to its own
     * color resource and its own drawable set.
     */
    STORAGE_TOTAL(R.drawable.storage_column_t_0, R.drawable.storage_column_m_0, R.drawable.storage_column_b_0, R.color.storage_color_bg),
    STORAGE_APP_LIST(R.drawable.storage_column_t_1, R.drawable.storage_column_m_1, R.drawable.storage_column_b_1, R.color.storage_color_applist),
    STORAGE_GALLERY_IMAGE(R.drawable.storage_column_t_2, R.drawable.storage_column_m_2, R.drawable.storage_column_b_2, R.color.storage_color_gallery_image),
    STORAGE_FAMILY(R.drawable.storage_column_t_3, R.drawable.storage_column_m_3, R.drawable.storage_column_b_3, R.color.storage_color_family),
    STORAGE_MUSIC(R.drawable.storage_column_t_4, R.drawable.storage_column_m_4, R.drawable.storage_column_b_4, R.color.storage_color_music),
    STORAGE_RECORDER(R.drawable.storage_column_t_5, R.drawable.storage_column_m_5, R.drawable.storage_column_b_5, R.color.storage_color_recorder),
    STORAGE_DUOKAN(R.drawable.storage_column_t_6, R.drawable.storage_column_m_6, R.drawable.storage_column_b_6, R.color.storage_color_duokan),
    STORAGE_DRIVE(R.drawable.storage_column_t_7, R.drawable.storage_column_m_7, R.drawable.storage_column_b_7, R.color.storage_color_drive),
    STORAGE_LOCAL_OTHER(R.drawable.storage_column_t_8, R.drawable.storage_column_m_8, R.drawable.storage_column_b_8, R.color.storage_color_other),
    STORAGE_SYSTEM(R.drawable.storage_column_t_9, R.drawable.storage_column_m_9, R.drawable.storage_column_b_9, R.color.storage_color_pdc);

    /**
     * These hold resource ids, not resolved values, and are package-private so other classes in
     * this package can read them directly.
     */
    int topDrawableRes;
    int middleDrawableRes;
    int bottomDrawableRes;
    int colorRes;

    /**
     * Arguments are stored in the order top, middle, bottom, color, matching each constant's
     * argument list above.
     */
    StorageCategory(int topDrawableId, int middleDrawableId, int bottomDrawableId, int colorId) {
        this.topDrawableRes = topDrawableId;
        this.middleDrawableRes = middleDrawableId;
        this.bottomDrawableRes = bottomDrawableId;
        this.colorRes = colorId;
    }

    /**
     * Resolves the color resource against the caller's context on each call, so the result follows
     * that context's resources; StorageViewGroup uses it for both the connector paint and the row
     * dots.
     */
    public int resolveColor(Context context) {
        return context.getResources().getColor(colorRes);
    }
}
