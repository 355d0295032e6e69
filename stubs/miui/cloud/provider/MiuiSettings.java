// Stand-in for the maker's settings keys.
package miui.cloud.provider;

public class MiuiSettings {
}
