/*
 * A StatEvent that only stores the ProvisionFragment and a creation time, given at construction as
 * a long.
 */
package com.miui.cloudservice.ui;

import com.miui.cloudservice.stat.StatEvent;

class ProvisionTimeCallback implements StatEvent {
    final /* synthetic */ ProvisionFragment this$0;
    final /* synthetic */ long val$createTime;

    ProvisionTimeCallback(ProvisionFragment provisionFragment, long j) {
        this.this$0 = provisionFragment;
        this.val$createTime = j;
    }
}
