/*
 * Visitor that sets each view's text direction to 5, View.TEXT_DIRECTION_LOCALE, for
 * applyDirectionToDialog.
 */
package com.miui.cloudservice.util;

import android.view.View;

final class LocaleTextDirectionSetter implements UiUtils.ViewVisitor {
    public void apply(View view) {
        view.setTextDirection(5);
    }
}
