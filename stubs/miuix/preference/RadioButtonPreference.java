// Stand-in for the maker's miuix.preference.RadioButtonPreference: a checkable androidx preference that a click only checks; its RadioButtonPreferenceCategory unchecks the others.
package miuix.preference;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.PreferenceGroup;

public class RadioButtonPreference extends androidx.preference.CheckBoxPreference {
    public RadioButtonPreference(Context context) {
        super(context);
    }

    public RadioButtonPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onClick() {
        if (!isChecked()) {
            super.onClick();
        }
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        PreferenceGroup parent = getParent();
        if (checked && parent instanceof RadioButtonPreferenceCategory) {
            ((RadioButtonPreferenceCategory) parent).onChecked(this);
        }
    }
}
