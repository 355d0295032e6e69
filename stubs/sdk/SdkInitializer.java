// Stand-in for the cloud SDK's sdk.SdkInitializer: gives the SDK's request layer the app's context.
package sdk;

import android.content.Context;

import com.xiaomi.micloudsdk.request.utils.Request;

public class SdkInitializer {
    public static void init(Context context) {
        Request.init(context);
    }
}
