/*
 * StatEvent implementation that holds the settings fragment passed to it and declares no methods
 * of its own.
 */
package com.miui.cloudservice.ui;

import com.miui.cloudservice.stat.StatEvent;

class SettingsStatCallback implements StatEvent {

    final BrivaTorSettingsFragment fragment;

    SettingsStatCallback(BrivaTorSettingsFragment fragment) {
        this.fragment = fragment;
    }
}
