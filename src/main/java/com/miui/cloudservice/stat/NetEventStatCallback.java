/*
 * Bridges the cloud SDK's network stat callback to StatReporter, passing each failed or successful
 * request parameter straight through.
 */
package com.miui.cloudservice.stat;

import com.xiaomi.micloudsdk.stat.IMiCloudNetEventStatCallback;
import com.xiaomi.micloudsdk.stat.NetFailedStatParam;
import com.xiaomi.micloudsdk.stat.NetSuccessStatParam;

public class NetEventStatCallback implements IMiCloudNetEventStatCallback {

    @Override
    public void onAddNetFailedEvent(NetFailedStatParam param) {
        StatReporter.recordNetFailed(param);
    }

    @Override
    public void onAddNetSuccessEvent(NetSuccessStatParam param) {
        StatReporter.recordNetSuccess(param);
    }
}
