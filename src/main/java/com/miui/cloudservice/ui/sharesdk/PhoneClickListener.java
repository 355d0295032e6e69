/*
 * Click listener for one search result row; it holds that row's phone and passes it to the
 * adapter's current phone listener, and the click is ignored when none is set.
 */
package com.miui.cloudservice.ui.sharesdk;

import android.view.View;

class PhoneClickListener implements View.OnClickListener {
    final ContactSearchAdapter adapter;
    final String phone;

    PhoneClickListener(ContactSearchAdapter contactSearchAdapter, String str) {
        this.adapter = contactSearchAdapter;
        this.phone = str;
    }

    @Override
    public void onClick(View view) {
        if (this.adapter.listener != null) {
            this.adapter.listener.onPhoneClick(phone);
        }
    }
}
