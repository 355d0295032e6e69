// Stand-in for the maker's MiProfile helpers.
package miui.provider;

public class MiProfileResult {
}
