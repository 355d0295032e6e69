/*
 * Stat event holder that pairs the provisioning fragment with a creation time; both values are
 * fixed when it is built.
 */
package com.miui.cloudservice.ui;

import com.miui.cloudservice.stat.StatEvent;

class ProvisionTimeCallback implements StatEvent {
    final ProvisionFragment fragment;
    final long createTime;

    ProvisionTimeCallback(ProvisionFragment provisionFragment, long createTime) {
        this.fragment = provisionFragment;
        this.createTime = createTime;
    }
}
