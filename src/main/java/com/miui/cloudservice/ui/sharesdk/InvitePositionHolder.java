/*
 * Carries the invite-member fragment together with a row and column position, typed as a
 * StatEvent.
 */
package com.miui.cloudservice.ui.sharesdk;

import com.miui.cloudservice.stat.StatEvent;

class InvitePositionHolder implements StatEvent {
    final InviteShareMemberFragment fragment;
    final int row;
    final int column;

    InvitePositionHolder(InviteShareMemberFragment fragment, int row, int column) {
        this.fragment = fragment;
        this.row = row;
        this.column = column;
    }
}
