// Stand-in for the maker's framework miui.preference.PreferenceActivity: Android's own PreferenceActivity.
package miui.preference;

public class PreferenceActivity extends android.preference.PreferenceActivity {
}
