// Stand-in for the maker's Wifi provider contract.
package miui.provider;

public class Wifi {
}
