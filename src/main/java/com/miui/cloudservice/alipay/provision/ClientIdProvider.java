package com.miui.cloudservice.alipay.provision;

import network.http.client.KeyStoreApi;

/**
 * Gives the shared client a fixed client id, taken once when the client is built.
 */
final class ClientIdProvider implements KeyStoreApi.ClientIdSource {
    final String clientId;

    ClientIdProvider(String clientId) {
        this.clientId = clientId;
    }

    @Override
    public String getClientId() {
        return this.clientId;
    }
}
