// Stand-in for the cloud SDK's com.xiaomi.micloudsdk.stat.MiCloudNetEventStatInjector: holds the app's
// stat callback, which the request layer (micloudsdk Request) tells of each request's result.
package com.xiaomi.micloudsdk.stat;

public class MiCloudNetEventStatInjector {
    private static final MiCloudNetEventStatInjector INSTANCE = new MiCloudNetEventStatInjector();
    private volatile IMiCloudNetEventStatCallback callback;

    public static MiCloudNetEventStatInjector getInstance() {
        return INSTANCE;
    }

    public void init(IMiCloudNetEventStatCallback callback) {
        this.callback = callback;
    }

    public void addNetSuccessEvent(NetSuccessStatParam param) {
        IMiCloudNetEventStatCallback c = callback;
        if (c != null) {
            c.onAddNetSuccessEvent(param);
        }
    }

    public void addNetFailedEvent(NetFailedStatParam param) {
        IMiCloudNetEventStatCallback c = callback;
        if (c != null) {
            c.onAddNetFailedEvent(param);
        }
    }
}
