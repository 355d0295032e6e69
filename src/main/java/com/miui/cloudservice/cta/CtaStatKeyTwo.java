/*
 * Statistics event that holds only one unchangeable string value.
 */
package com.miui.cloudservice.cta;

import com.miui.cloudservice.stat.StatEvent;

final class CtaStatKeyTwo implements StatEvent {
    final String value;

    CtaStatKeyTwo(String value) {
        this.value = value;
    }
}
