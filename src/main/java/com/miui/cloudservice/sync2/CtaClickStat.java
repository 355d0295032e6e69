/*
 * Stat event payload carrying the authority whose CTA error button was clicked, recorded by
 * SyncErrorUtil.startCtaErrorActivity.
 */
package com.miui.cloudservice.sync2;

import com.miui.cloudservice.stat.StatEvent;

final class CtaClickStat implements StatEvent {

    final String authority;

    CtaClickStat(String authority) {
        this.authority = authority;
    }

}
