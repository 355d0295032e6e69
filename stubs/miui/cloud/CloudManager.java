// Stand-in for the maker's cloud manager (preview switch, waiting for the network).
package miui.cloud;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;

import com.xiaomi.micloudsdk.utils.MiCloudConstants;

public class CloudManager {

    public static final boolean USE_PREVIEW = MiCloudConstants.USE_PREVIEW;

    /** Blocks until a network is connected. */
    public static void waitUntilNetworkConnected(Context context) throws InterruptedException {
        final ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
        final Object lock = new Object();
        ConnectivityManager.NetworkCallback callback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                synchronized (lock) {
                    lock.notifyAll();
                }
            }
        };
        cm.registerDefaultNetworkCallback(callback);
        try {
            synchronized (lock) {
                while (!isConnected(cm)) {
                    lock.wait(1000);
                }
            }
        } finally {
            cm.unregisterNetworkCallback(callback);
        }
    }

    private static boolean isConnected(ConnectivityManager cm) {
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
