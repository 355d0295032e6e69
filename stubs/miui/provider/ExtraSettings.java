// Stand-in for the maker's extra settings.
package miui.provider;

public class ExtraSettings {
}
