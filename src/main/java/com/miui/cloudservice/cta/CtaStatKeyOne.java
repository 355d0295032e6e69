/*
 * Statistics event that holds only one unchangeable string value.
 */
package com.miui.cloudservice.cta;

import com.miui.cloudservice.stat.StatEvent;

final class CtaStatKeyOne implements StatEvent {
    final String value;

    CtaStatKeyOne(String value) {
        this.value = value;
    }
}
