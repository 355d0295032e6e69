// Stand-in for the cloud SDK's net-event stat callback (com.xiaomi.micloudsdk.stat): told of every cloud request's result.
package com.xiaomi.micloudsdk.stat;

public interface IMiCloudNetEventStatCallback {
    void onAddNetFailedEvent(NetFailedStatParam param);

    void onAddNetSuccessEvent(NetSuccessStatParam param);
}
