// Stand-in for the MiLiao share SDK's request: a message with its type and scene codes.
package com.xiaomi.channel.sdk;

public class MLShareReq {
    final int type;
    final MLShareMessage message;
    final int scene;

    public MLShareReq(int type, MLShareMessage message, int scene) {
        this.type = type;
        this.message = message;
        this.scene = scene;
    }
}
