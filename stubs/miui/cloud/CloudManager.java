// Stand-in for the maker's cloud manager.
package miui.cloud;

public class CloudManager {
}
