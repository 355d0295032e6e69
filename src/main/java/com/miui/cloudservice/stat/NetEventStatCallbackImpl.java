/*
 * Forwards the network success and failure callbacks to StatHelper. StatHelper drops them unless
 * statistics are enabled and an account is known, and strips the URL query before reporting.
 */
package com.miui.cloudservice.stat;

import com.xiaomi.micloudsdk.stat.IMiCloudNetEventStatCallback;
import com.xiaomi.micloudsdk.stat.NetFailedStatParam;
import com.xiaomi.micloudsdk.stat.NetSuccessStatParam;

public class NetEventStatCallbackImpl implements IMiCloudNetEventStatCallback {
    @Override
    public void onAddNetSuccessEvent(NetSuccessStatParam netSuccessStatParam) {
        StatHelper.recordNetSuccessEvent(netSuccessStatParam);
    }

    @Override
    public void onAddNetFailedEvent(NetFailedStatParam netFailedStatParam) {
        StatHelper.recordNetFailedEvent(netFailedStatParam);
    }
}
