// Stand-in for the cloud SDK's com.xiaomi.micloudsdk.utils.MiCloudSdkBuild: the SDK level the system provides.
package com.xiaomi.micloudsdk.utils;

public class MiCloudSdkBuild {
    public static final int CURRENT_VERSION = 31;
}
