/*
 * Immutable pair of a sync authority and whether its sync is on, with a readable toString for
 * logs.
 */
package com.miui.cloudservice.cloudcontrol;

public class SyncItem {
    public final String authority;
    public final boolean isOn;

    public SyncItem(String authority, boolean isOn) {
        this.authority = authority;
        this.isOn = isOn;
    }

    @Override
    public String toString() {
        return "SyncItem{" +
                "authority='" + authority + '\'' +
                ", isOn=" + isOn +
                '}';
    }
}
