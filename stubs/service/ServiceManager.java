// Stand-in for the maker's file SDK service registry: the SDK's requests are signed in to the
// named cloud service ("brivator"), which the request stand-in (com.xiaomi.micloudsdk.request.utils
// .Request) already uses for the phone's account, so there is nothing to set up.
package service;

import android.content.Context;

public class ServiceManager {
    private static final ServiceManager INSTANCE = new ServiceManager();

    public static ServiceManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String serviceId) {
    }
}
