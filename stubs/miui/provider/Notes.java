// Stand-in for the maker's Notes provider contract.
package miui.provider;

public class Notes {
}
