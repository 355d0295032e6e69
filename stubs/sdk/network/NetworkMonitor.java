// Stand-in for the SDK's sdk.network.NetworkMonitor: whether Android's ConnectivityManager has a connected network.
package sdk.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkMonitor {
    private final Context context;

    private NetworkMonitor(Context context) {
        this.context = context.getApplicationContext();
    }

    public static NetworkMonitor getInstance(Context context) {
        return new NetworkMonitor(context);
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
