// Stand-in for the share SDK's share.sdk.SdkVersionUtils: the share SDK level this app's share screens handle.
package share.sdk;

import android.content.Context;

public class SdkVersionUtils {
    public static final int SDK_VERSION = 20;

    public static int getSdkVersion(Context context) {
        return SDK_VERSION;
    }
}
