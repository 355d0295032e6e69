// Stand-in for the cloud SDK's com.xiaomi.micloudsdk.CommonSdk: CloudInfoUtils under its older name.
package com.xiaomi.micloudsdk;

public class CommonSdk extends com.xiaomi.micloudsdk.cloudinfo.utils.CloudInfoUtils {
}
