// Stand-in for the maker's miuix.hybrid.GeolocationPermissions: the answer to a page's location request.
package miuix.hybrid;

public class GeolocationPermissions {
    public interface Callback {
        void invoke(String origin, boolean allow, boolean retain);
    }
}
