// Stand-in for the maker's miui.net.ConnectivityHelper: the network state from Android's ConnectivityManager.
package miui.net;

import android.app.ActivityThread;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectivityHelper {
    private static final ConnectivityHelper INSTANCE = new ConnectivityHelper();

    public static ConnectivityHelper getInstance() {
        return INSTANCE;
    }

    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) ActivityThread.currentApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
