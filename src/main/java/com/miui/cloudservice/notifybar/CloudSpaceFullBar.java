/*
 * An error-level, closable bar whose action opens the membership page through CloudHelper; it also
 * records whether the user acted on it.
 */
package com.miui.cloudservice.notifybar;

import android.content.Context;

import com.miui.cloudservice.R;
import com.miui.cloudservice.util.CloudHelper;

public class CloudSpaceFullBar extends AbsNotifyBar {
    /**
     * Set true by either click or close and never reset, so a single interaction keeps isOperated
     * true for the life of the object.
     */
    private boolean isOperated = false;
    @Override
    void click(Context context) {
        isOperated = true;
        CloudHelper.openMemberShip(context, null);
    }

    @Override
    protected void hideClick(Context context) {
        super.hideClick(context);
        isOperated = true;
    }

    public boolean isOperated() {
        return isOperated;
    }

    @Override
    BarType getBarType() {
        return BarType.ERROR;
    }

    @Override
    boolean canBeClosed() {
        return true;
    }

    @Override
    int getActionTitleId() {
        return R.string.warning_bar_action_upgrade_vip;
    }

    @Override
    int getTitleId() {
        return R.string.warning_bar_title_cloud_space_full;
    }
}
