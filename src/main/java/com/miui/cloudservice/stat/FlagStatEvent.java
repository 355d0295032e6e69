/*
 * Immutable stat event carrying a single success flag.
 */
package com.miui.cloudservice.stat;

final class FlagStatEvent implements StatEvent {
    final boolean success;

    FlagStatEvent(boolean success) {
        this.success = success;
    }
}
