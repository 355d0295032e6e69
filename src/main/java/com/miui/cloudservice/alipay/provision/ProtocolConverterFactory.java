/*
 * Tells the XHttpClient to encode every request body as URL-encoded form data in the given
 * charset, and to parse every response as UTF-8 JSON, whatever the request or response headers
 * hold.
 */
package com.miui.cloudservice.alipay.provision;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

import miui.cloud.net.XHttpClient;
import miui.cloud.net.XJSONProcessor;
import miui.cloud.net.XUrlencodedProcessor;

final class ProtocolConverterFactory implements XHttpClient.DataProcessorFactor {
    ProtocolConverterFactory() {
    }

    @Override
    public XHttpClient.ISendDataProcessor getSendDataProcessor(String charset, Object request) {
        return new XUrlencodedProcessor(charset);
    }

    @Override
    public XHttpClient.IReceiveDataProcessor getReceiveDataProcessor(Map<String, List<String>> responseHeaders, InputStream in) {
        return new XJSONProcessor("utf-8");
    }
}
