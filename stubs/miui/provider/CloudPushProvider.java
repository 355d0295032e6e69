// Stand-in for the maker's cloud push provider base.
package miui.provider;

public class CloudPushProvider {
}
