/*
 * Lazily builds one shared XHttpClient that encodes every request body as URL-encoded form data
 * and parses every response as UTF-8 JSON, whatever the content or headers. The user agent from
 * CloudUtils is read once, when the client is built, and reused for all later requests.
 */
package com.miui.cloudservice.alipay.provision;

import com.xiaomi.micloudsdk.utils.CloudUtils;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

import miui.cloud.net.XHttpClient;
import miui.cloud.net.XJSONProcessor;
import miui.cloud.net.XUrlencodedProcessor;

public class AlipayProvisionHttpClient {

    private static XHttpClient sInstance;

    /**
     * Synchronized so that concurrent first callers can't each create a separate instance; later
     * calls return the same client.
     */
    public synchronized static XHttpClient get() {
        if (null == sInstance) {
            sInstance = new XHttpClient();
            sInstance.setDataProcessorFactor(new XHttpClient.DataProcessorFactor() {
                @Override
                public XHttpClient.ISendDataProcessor getSendDataProcessor(String charset,
                        Object content) {
                    return new XUrlencodedProcessor(charset);
                }

                @Override
                public XHttpClient.IReceiveDataProcessor getReceiveDataProcessor(
                        Map<String, List<String>> headers, InputStream in) {
                    return new XJSONProcessor("utf-8");
                }
            });

            // Set user agent
            final String userAgent = CloudUtils.getUserAgent();
            sInstance.setUserAgentNameProvider(new XHttpClient.IUserAgentNameProvider() {
                @Override
                public String getUserAgent() {
                    return userAgent;
                }
            });
        }
        return sInstance;
    }
}
