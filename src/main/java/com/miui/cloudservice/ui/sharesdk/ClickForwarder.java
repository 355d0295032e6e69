package com.miui.cloudservice.ui.sharesdk;

import android.view.View;

class ClickForwarder implements View.OnClickListener {
    final SearchUserInfoFragment owner;

    ClickForwarder(SearchUserInfoFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // Starts the invite with the owner's current selectedPermissionIds value.
        this.owner.startInviteTask(this.owner.selectedPermissionIds);
    }
}
