/*
 * Describes a library dependency: an AIRes with id and size plus a required flag that can be
 * changed after construction.
 */
package com.xiaomi.taiyi.sdk.base.data;

/**
 * AI依赖库
 */

public final class AILibrary extends AIRes {

    private boolean required;

    public AILibrary(String id, long size, boolean required) {
        super(id, size);
        this.required = required;
    }

    public final boolean getRequired() {
        return this.required;
    }

    public final void setRequired(boolean required) {
        this.required = required;
    }
}
