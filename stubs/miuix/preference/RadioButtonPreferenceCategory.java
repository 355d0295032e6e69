// Stand-in for the maker's miuix.preference.RadioButtonPreferenceCategory: a PreferenceCategory in which one RadioButtonPreference at most is checked.
package miuix.preference;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;

public class RadioButtonPreferenceCategory extends androidx.preference.PreferenceCategory {
    public RadioButtonPreferenceCategory(Context context) {
        super(context);
    }

    public RadioButtonPreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void onChecked(RadioButtonPreference checked) {
        for (int i = 0; i < getPreferenceCount(); i++) {
            Preference preference = getPreference(i);
            if (preference != checked && preference instanceof RadioButtonPreference) {
                ((RadioButtonPreference) preference).setChecked(false);
            }
        }
    }
}
