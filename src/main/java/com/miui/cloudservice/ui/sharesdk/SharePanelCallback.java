/*
 * Forwards contact-search controller events to the share entrance fragment. Opening and closing
 * the search switch between the search results and the invite list. A picked phone and an online
 * query both start a user search, typed PHONE and UNKNOWN respectively.
 */
package com.miui.cloudservice.ui.sharesdk;

import com.miui.cloudservice.sharing.model.InviteeType;

class SharePanelCallback implements ContactSearchController.SearchControllerCallback {
    final ShareEntranceFragment host;

    SharePanelCallback(ShareEntranceFragment shareEntranceFragment) {
        this.host = shareEntranceFragment;
    }

    @Override
    public void onSearchClosed() {
        host.showInviteList();
    }

    @Override
    public void onSearchOpened() {
        host.showSearchResult();
    }

    @Override
    public void onPhoneSelected(String phone) {
        ShareEntranceFragment.requestSearchUser(host, phone, InviteeType.PHONE);
    }

    @Override
    public void onSearchOnline(String query) {
        ShareEntranceFragment.requestSearchUser(host, query, InviteeType.UNKNOWN);
    }
}
