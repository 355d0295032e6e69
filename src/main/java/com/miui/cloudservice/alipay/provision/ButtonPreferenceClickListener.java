/*
 * Makes a click on the whole preference row act as a click on its button, so both reach the same
 * handler; it returns false.
 */
package com.miui.cloudservice.alipay.provision;

import androidx.preference.Preference;

class ButtonPreferenceClickListener implements Preference.OnPreferenceClickListener {
    final ButtonPreference preference;

    ButtonPreferenceClickListener(ButtonPreference preference2) {
        this.preference = preference2;
    }

    @Override
    public boolean onPreferenceClick(Preference preference2) {
        this.preference.button.performClick();
        return false;
    }
}
