// Stand-in for the maker's miuix.preference.PreferenceCategory: androidx's PreferenceCategory.
package miuix.preference;

import android.content.Context;
import android.util.AttributeSet;

public class PreferenceCategory extends androidx.preference.PreferenceCategory {
    public PreferenceCategory(Context context) {
        super(context);
    }

    public PreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
