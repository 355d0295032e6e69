/*
 * Holds the share entrance fragment together with the contact list and the failure list passed in;
 * it only stores them.
 */
package com.miui.cloudservice.ui.sharesdk;

import com.miui.cloudservice.stat.StatEvent;

import java.util.ArrayList;

class ContactInviteCallback implements StatEvent {
    final ShareEntranceFragment host;
    final ArrayList contacts;
    final ArrayList fails;
    ContactInviteCallback(ShareEntranceFragment shareEntranceFragment, ArrayList contacts, ArrayList fails) {
        this.host = shareEntranceFragment;
        this.contacts = contacts;
        this.fails = fails;
    }
}
