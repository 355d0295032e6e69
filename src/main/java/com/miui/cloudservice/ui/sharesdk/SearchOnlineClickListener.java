/*
 * Click listener for the search-online entry that reads the result view's current searchKeyword at
 * click time and reports it to the listener, if one is set.
 */
package com.miui.cloudservice.ui.sharesdk;

import android.view.View;

class SearchOnlineClickListener implements View.OnClickListener {
    final ContactSearchResultView resultView;

    SearchOnlineClickListener(ContactSearchResultView contactSearchResultView) {
        this.resultView = contactSearchResultView;
    }

    @Override
    public void onClick(View view) {
        if (resultView.searchOnlineListener != null) {
            resultView.searchOnlineListener.onSearchOnline(resultView.searchKeyword);
        }
    }
}
