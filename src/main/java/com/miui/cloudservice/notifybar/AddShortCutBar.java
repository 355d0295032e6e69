/*
 * A closable hint bar whose action creates a shortcut, confirms it with a toast and records a stat
 * event; both the action and closing save the same preference flag as true.
 */
package com.miui.cloudservice.notifybar;

import android.content.Context;
import android.widget.Toast;

import com.miui.cloudservice.R;
import com.miui.cloudservice.stat.StatHelper;
import com.miui.cloudservice.util.PrefUtils;
import com.miui.cloudservice.util.ShortcutUtils;

public class AddShortCutBar extends AbsNotifyBar {

    @Override
    void click(Context context) {
        ShortcutUtils.createShortcut(context);
        Toast.makeText(context, R.string.added_successfully, Toast.LENGTH_SHORT).show();
        // Saved after the shortcut is made, under the same key that hideClick writes, so the add
        // path and the close path both leave the flag true.
        PrefUtils.saveBoolean(context, "never_show_add_shortcut_view", true);
        StatHelper.recordCountEvent("category_short_cut", "add");
    }

    @Override
    protected void hideClick(Context context) {
        PrefUtils.saveBoolean(context, "never_show_add_shortcut_view", true);
        StatHelper.recordCountEvent("category_short_cut", "close");
    }

    @Override
    BarType getBarType() {
        return BarType.HINT;
    }

    @Override
    boolean canBeClosed() {
        return true;
    }

    @Override
    int getActionTitleId() {
        return R.string.warning_bar_action_add_short_cut;
    }

    @Override
    int getTitleId() {
        return R.string.warning_bar_title_short_cut;
    }
}
