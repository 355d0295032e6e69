// Stand-in for the maker's network-stat helpers: the host, path and query of a request's URL, or
// null from parse for a URL that cannot be read.
package netstat;

import java.net.URI;

public class UrlInfo {
    public final String host;
    public final String path;
    public final String query;

    private UrlInfo(String host, String path, String query) {
        this.host = host;
        this.path = path;
        this.query = query;
    }

    public static UrlInfo parse(String url) {
        try {
            URI uri = URI.create(url);
            return new UrlInfo(uri.getHost(), uri.getPath(), uri.getQuery());
        } catch (IllegalArgumentException | NullPointerException e) {
            return null;
        }
    }
}
