package com.miui.cloudservice.alipay.provision;

import base.util.device.info.KeyDownloader;
import network.http.client.KeyStoreApi;

public class ApiClientHolder {
    private static KeyStoreApi client;

    /**
     * Builds the shared client lazily, once per process. Later callers get the same instance, so
     * its client id is the one read on the first call.
     */
    public static synchronized KeyStoreApi getClient() {
        KeyStoreApi keyStoreApi;
        synchronized (ApiClientHolder.class) {
            if (client == null) {
                client = new KeyStoreApi();
                client.setConverterFactory(new ProtocolConverterFactory());
                // The client id is read only here. A later change to it is not seen until the
                // process restarts.
                client.setClientIdSource(new ClientIdProvider(KeyDownloader.getClientId()));
            }
            keyStoreApi = client;
        }
        return keyStoreApi;
    }
}
