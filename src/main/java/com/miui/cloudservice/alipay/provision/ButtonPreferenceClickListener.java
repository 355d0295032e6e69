/*
 * Makes a click on the preference row act as a click on its button, by calling performClick on the
 * preference's button field.
 */
package com.miui.cloudservice.alipay.provision;

import androidx.preference.Preference;

class ButtonPreferenceClickListener implements Preference.OnPreferenceClickListener {
    final ButtonPreference preference;

    ButtonPreferenceClickListener(ButtonPreference preference) {
        this.preference = preference;
    }

    @Override
    public boolean onPreferenceClick(Preference clicked) {
        this.preference.button.performClick();
        // Returning false reports the preference click as not handled.
        return false;
    }
}
