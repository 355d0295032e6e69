/*
 * Process-wide wrapper over the platform connectivity service. It answers whether the active
 * network reaches the internet and whether that network is metered. Both the free and the metered
 * checks require isNetworkConnected first, so each returns false when there is no usable active
 * network.
 */
package com.xiaomi.cloudkit.filesync.manager;

import android.content.Context;
import android.net.Network;
import android.net.NetworkCapabilities;

public class ConnectivityManager {

    private static ConnectivityManager instance;

    private final android.net.ConnectivityManager systemConnectivityManager;

    /**
     * Creates the single instance lazily under the class lock, so only the Context from the first
     * call is used and later contexts are ignored.
     */
    public static synchronized ConnectivityManager get(Context context) {
        if (instance == null) {
            instance = new ConnectivityManager(context);
        }
        return instance;
    }

    private ConnectivityManager(Context context) {
        systemConnectivityManager =
                (android.net.ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public boolean isFreeNetworkConnected() {
        return isNetworkConnected() && !systemConnectivityManager.isActiveNetworkMetered();
    }

    public boolean isMeteredNetworkConnected() {
        return isNetworkConnected() && systemConnectivityManager.isActiveNetworkMetered();
    }

    /**
     * Returns true only when an active network exists and its capabilities report internet access.
     * A null network or null capabilities yields false.
     */
    public boolean isNetworkConnected() {
        Network network = systemConnectivityManager.getActiveNetwork();
        if (network != null) {
                NetworkCapabilities networkCapabilities = systemConnectivityManager.getNetworkCapabilities(network);
                if (networkCapabilities != null) {
                    if (networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                        return true;
                    }
                }
        }
        return false;
    }

}
