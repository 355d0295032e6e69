/*
 * Immutable record of one invite target, with its accepted and pending flags and the direct
 * invitation, held exactly as passed to the constructor.
 */
package com.miui.cloudservice.sharing.model;

public class InviteRecord {
    public final Identity target;
    public final boolean accepted;
    public final boolean pending;
    public final DirectInvitation invitation;

    public InviteRecord(Identity target, boolean accepted, boolean pending, DirectInvitation invitation) {
        this.target = target;
        this.accepted = accepted;
        this.pending = pending;
        this.invitation = invitation;
    }
}
