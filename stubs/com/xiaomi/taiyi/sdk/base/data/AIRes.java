// Stand-in for the AI engine SDK's resource base (library, model, plugin): an id and a size.
package com.xiaomi.taiyi.sdk.base.data;

public abstract class AIRes {
    private String id;
    private long size;

    protected AIRes(String id, long size) {
        this.id = id;
        this.size = size;
    }

    public final String getId() {
        return id;
    }

    public final long getSize() {
        return size;
    }
}
