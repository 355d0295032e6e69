/*
 * Carries one int value as a StatEvent for StatReporter calls.
 */
package com.miui.cloudservice.notification;

import com.miui.cloudservice.stat.StatEvent;

final class IntStatParam implements StatEvent {
	final int value;
	
    IntStatParam(int value) {
        this.value = value;
    }
}
