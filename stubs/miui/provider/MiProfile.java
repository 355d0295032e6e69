// Stand-in for the maker's MiProfile provider contract.
package miui.provider;

public class MiProfile {
}
