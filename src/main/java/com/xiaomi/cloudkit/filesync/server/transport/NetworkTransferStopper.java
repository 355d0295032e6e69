/*
 * Lets a transfer ask whether it should stop: checkStop tries to acquire the configured Network
 * through the shared NetworkManager, answering true when that fails and false when it succeeds.
 */
package com.xiaomi.cloudkit.filesync.server.transport;

import transfer.TransferStopper;

import com.xiaomi.cloudkit.filesync.manager.NetworkManager;

public class NetworkTransferStopper implements TransferStopper {
    private final Network mNetwork;

    public NetworkTransferStopper(Network network) {
        this.mNetwork = network;
    }

    @Override
    public boolean checkStop() {
        try {
            NetworkManager.get().acquireSpecificNetwork(this.mNetwork);
            return false;
        } catch (Network.NetworkNotAvailableException e) {
            return true;
        }
    }
}
