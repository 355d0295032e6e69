/*
 * Lazily builds one shared XHttpClient that sends URL-encoded form data, parses JSON replies and
 * reports the cloud user agent, then hands every caller that same instance.
 */
package com.miui.cloudservice.alipay.provision;

import com.xiaomi.micloudsdk.utils.CloudUtils;

import miui.cloud.net.XHttpClient;

public class ApiClientHolder {
    private static XHttpClient client;

    public static synchronized XHttpClient getClient() {
        XHttpClient keyStoreApi;
        synchronized (ApiClientHolder.class) {
            // Only the first call, holding the class lock, creates and configures the client;
            // later calls return it unchanged.
            if (client == null) {
                client = new XHttpClient();
                client.setDataProcessorFactor(new ProtocolConverterFactory());
                client.setUserAgentNameProvider(new ClientIdProvider(CloudUtils.getUserAgent()));
            }
            keyStoreApi = client;
        }
        return keyStoreApi;
    }
}
