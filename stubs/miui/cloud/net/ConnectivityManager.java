// Stand-in for the maker's miui.cloud.net.ConnectivityManager: the network types Android keeps hidden.
package miui.cloud.net;

public class ConnectivityManager {
    /** Android's hidden ConnectivityManager.TYPE_NONE: no active network. */
    public static int get_TYPE_NONE() {
        return -1;
    }
}
