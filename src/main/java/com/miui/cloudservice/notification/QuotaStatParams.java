/*
 * Carries the warning type and the no-button flag as the payload reported with each quota-warning
 * stat event.
 */
package com.miui.cloudservice.notification;

import com.miui.cloudservice.stat.StatEvent;

final class QuotaStatParams implements StatEvent {
    final String warnType;
    final boolean showWithoutButton;

    QuotaStatParams(String type, boolean showWithoutButton) {
        this.warnType = type;
        this.showWithoutButton = showWithoutButton;
    }
}
