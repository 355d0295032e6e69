/*
 * Adapts the platform cookie manager to the hybrid CookieManager API. Per-URL and per-manager
 * calls go through the instance passed at construction. The file-scheme cookie flags are static
 * platform settings, and acceptCookie reads from a freshly fetched platform instance.
 */
package miuix.internal.hybrid.webkit;

import miuix.hybrid.CookieManager;

public class WebCookieManager extends CookieManager {

    private android.webkit.CookieManager webCookieManager;

    public WebCookieManager(android.webkit.CookieManager cookieManager) {
        webCookieManager = cookieManager;
    }

    public boolean acceptCookie() {
        return android.webkit.CookieManager.getInstance().acceptCookie();
    }

    protected boolean allowFileSchemeCookiesImpl() {
        return android.webkit.CookieManager.allowFileSchemeCookies();
    }

    public String getCookie(String url) {
        return webCookieManager.getCookie(url);
    }

    public boolean hasCookies() {
        return webCookieManager.hasCookies();
    }

    public void removeAllCookie() {
        webCookieManager.removeAllCookie();
    }

    public void removeExpiredCookie() {
        webCookieManager.removeExpiredCookie();
    }

    public void removeSessionCookie() {
        webCookieManager.removeSessionCookie();
    }

    public void setAcceptCookie(boolean accept) {
        webCookieManager.setAcceptCookie(accept);
    }

    protected void setAcceptFileSchemeCookiesImpl(boolean accept) {
        android.webkit.CookieManager.setAcceptFileSchemeCookies(accept);
    }

    /**
     * The value is a cookie string, handed to the platform unchanged for the given URL.
     */
    public void setCookie(String url, String value) {
        webCookieManager.setCookie(url, value);
    }
}
