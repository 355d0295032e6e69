package com.miui.cloudservice.alipay.provision;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

import network.http.client.JsonResponseConverter;
import network.http.client.KeyStoreApi;
import network.http.client.StringRequestConverter;

/**
 * Builds the request and response converters for every call on the shared client: requests go out
 * as strings and responses are parsed as UTF-8 JSON.
 */
final class ProtocolConverterFactory extends KeyStoreApi.ConverterFactory {
    ProtocolConverterFactory() {
    }

    @Override
    public KeyStoreApi.RequestConverter createRequestConverter(String path, Object request) {
        return new StringRequestConverter(path);
    }

    @Override
    public KeyStoreApi.ResponseConverter createResponseConverter(Map<String, List<String>> responseHeaders, InputStream in) {
        return new JsonResponseConverter("utf-8");
    }
}
