/*
 * Describes a model resource: an AIRes carrying id and size, plus a required flag that can be
 * changed later.
 */
package com.xiaomi.taiyi.sdk.base.data;

/**
 * AI模型
 */
public final class AIModel extends AIRes{
    private boolean required;

    public AIModel(String id, long size, boolean required) {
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
