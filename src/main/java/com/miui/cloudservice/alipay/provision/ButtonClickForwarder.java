/*
 * Passes each click on the ButtonPreference's button to that preference's listener field, and
 * drops the click while that field is null.
 */
package com.miui.cloudservice.alipay.provision;

import android.view.View;

class ButtonClickForwarder implements View.OnClickListener {
    final ButtonPreference preference;

    ButtonClickForwarder(ButtonPreference preference) {
        this.preference = preference;
    }

    @Override
    public void onClick(View view) {
        if (this.preference.listener != null) {
            this.preference.listener.onClick(view);
        }
    }
}
