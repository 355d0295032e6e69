package com.miui.cloudservice.sharing;

/**
 * One after-sale quick service on the activation page: its type (which link it opens), icon and
 * title.
 */
public class QuickServiceItem {
    public final int type;
    public final int iconResId;
    public final int title;

    public QuickServiceItem(int type, int iconResId, int title) {
        this.type = type;
        this.iconResId = iconResId;
        this.title = title;
    }
}
