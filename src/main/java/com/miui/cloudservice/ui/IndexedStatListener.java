/*
 * Stat event that holds a settings fragment and an item position. The shown code only stores these
 * two values.
 */
package com.miui.cloudservice.ui;

import com.miui.cloudservice.stat.StatEvent;

class IndexedStatListener implements StatEvent {
    final int index;
    final BrivaTorSettingsFragment owner;

    IndexedStatListener(BrivaTorSettingsFragment fragment, int position) {
        owner = fragment;
        index = position;
    }
}
