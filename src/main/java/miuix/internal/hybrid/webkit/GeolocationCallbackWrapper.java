/*
 * Lets hybrid code answer a geolocation permission prompt by passing origin, allow and retain
 * unchanged to the platform callback it wraps.
 */
package miuix.internal.hybrid.webkit;

import miuix.hybrid.GeolocationPermissions;

public class GeolocationCallbackWrapper implements GeolocationPermissions.Callback {
    private android.webkit.GeolocationPermissions.Callback callback;

    public GeolocationCallbackWrapper(android.webkit.GeolocationPermissions.Callback webOfficeCallback) {
        this.callback = webOfficeCallback;
    }

    @Override
    public void invoke(String origin, boolean allow, boolean retain) {
        callback.invoke(origin, allow, retain);
    }
}
