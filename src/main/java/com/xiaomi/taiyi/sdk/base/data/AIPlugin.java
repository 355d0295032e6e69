/*
 * Describes a plugin resource: an AIRes with id and size plus an entry string. The setter throws
 * on null, though the constructor takes any value.
 */
package com.xiaomi.taiyi.sdk.base.data;

import kotlin.jvm.internal.Intrinsics;

public final class AIPlugin extends AIRes {

    private String entry;

    public AIPlugin(String id, long size, String entry) {
        super(id, size);
        this.entry = entry;
    }

    public final String getEntry() {
        return this.entry;
    }

    public final void setEntry(String entry) {
        Intrinsics.checkNotNullParameter(entry, "<set-?>");
        this.entry = entry;
    }
}
