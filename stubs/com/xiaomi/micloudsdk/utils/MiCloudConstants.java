// Stand-in for the cloud SDK's com.xiaomi.micloudsdk.utils.MiCloudConstants: USE_PREVIEW picks the preview (staging) servers; there are none here.
package com.xiaomi.micloudsdk.utils;

public class MiCloudConstants {
    public static final boolean USE_PREVIEW = false;
}
