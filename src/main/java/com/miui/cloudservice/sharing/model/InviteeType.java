/*
 * Enumerates invitee kinds, each with a string label.
 */
package com.miui.cloudservice.sharing.model;

public enum InviteeType {
    UNKNOWN("Unknown"),
    PHONE("Phone");

    public String label;

    InviteeType(String label) {
        this.label = label;
    }
}
