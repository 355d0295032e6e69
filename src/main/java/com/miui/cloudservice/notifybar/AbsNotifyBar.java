/*
 * Defines what every notify bar supplies: a severity type, title and action string ids, a click
 * action, and optional close handling.
 */
package com.miui.cloudservice.notifybar;

import android.content.Context;

public abstract class AbsNotifyBar {
    enum BarType {
        ERROR,
        WARNING,
        HINT
    }

    abstract BarType getBarType();

    abstract void click(Context context);

    boolean canBeClosed() {
        return false;
    }

    protected void hideClick(Context context) {

    }

    abstract int getActionTitleId();

    abstract int getTitleId();
}
