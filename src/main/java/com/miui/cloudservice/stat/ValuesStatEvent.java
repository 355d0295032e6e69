/*
 * Immutable stat event that wraps a ContentValues set as its payload.
 */
package com.miui.cloudservice.stat;

import android.content.ContentValues;

final class ValuesStatEvent implements StatEvent {
    final ContentValues values;

    ValuesStatEvent(ContentValues values) {
        this.values = values;
    }
}
