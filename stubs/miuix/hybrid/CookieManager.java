// Stand-in for the maker's miuix.hybrid.CookieManager: the cookie store of hybrid pages, as android.webkit.CookieManager names it.
package miuix.hybrid;

public abstract class CookieManager {
    public abstract String getCookie(String url);

    public abstract boolean hasCookies();

    public abstract void removeAllCookie();

    public abstract void removeExpiredCookie();

    public abstract void removeSessionCookie();

    public abstract void setAcceptCookie(boolean accept);

    public abstract void setCookie(String url, String value);
}
