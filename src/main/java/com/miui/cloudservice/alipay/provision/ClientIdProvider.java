/*
 * Supplies the user-agent string given at construction to the HTTP client each time the client
 * asks for one.
 */
package com.miui.cloudservice.alipay.provision;

import miui.cloud.net.XHttpClient;

final class ClientIdProvider implements XHttpClient.IUserAgentNameProvider {
    final String clientId;

    ClientIdProvider(String clientId) {
        this.clientId = clientId;
    }

    @Override
    public String getUserAgent() {
        return this.clientId;
    }
}
