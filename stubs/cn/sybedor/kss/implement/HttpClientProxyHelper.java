// Stand-in for the KSS download SDK's proxy list: the download proxies the gallery service names.
package cn.sybedor.kss.implement;

public class HttpClientProxyHelper {
    private String[] proxies = new String[0];

    public void init(String[] proxyUrls) {
        proxies = proxyUrls == null ? new String[0] : proxyUrls.clone();
    }
}
