/*
 * Network policy that admits any connection only while NetworkManager allows it under the metered
 * flux limit. acquireNetwork turns a refusal into NetworkNotAvailableException with the cause
 * attached.
 */
package com.xiaomi.cloudkit.filesync.server.transport;

import android.content.Context;

import com.xiaomi.cloudkit.filesync.manager.NetworkManager;

public class MeteredFluxLimitNetwork extends Network {
    private final Context mContext;

    public MeteredFluxLimitNetwork(Context context) {
        this.mContext = context;
    }

    @Override
    public void acquireNetwork(NetworkManager networkManager) throws Network.NetworkNotAvailableException {
        try {
            networkManager.acquireAnyNetworkUnderMeteredFluxLimit();
        } catch (NetworkManager.UnavailableException e) {
            throw new Network.NetworkNotAvailableException(e);
        }
    }

    /**
     * Makes the same acquire call as acquireNetwork and reports an UnavailableException as false.
     */
    @Override
    public boolean isNetworkAvailable(NetworkManager networkManager) {
        try {
            networkManager.acquireAnyNetworkUnderMeteredFluxLimit();
            return true;
        } catch (NetworkManager.UnavailableException e) {
            return false;
        }
    }
}
