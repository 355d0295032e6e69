// Stand-in for the maker's miuix.preference.PreferenceFragment (obfuscated miuix.preference.t): androidx's PreferenceFragmentCompat.
package miuix.preference;

public abstract class PreferenceFragment extends androidx.preference.PreferenceFragmentCompat {
}
