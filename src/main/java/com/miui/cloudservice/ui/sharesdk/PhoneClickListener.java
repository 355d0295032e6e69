/*
 * Click handler for one phone entry that passes its phone string to the adapter's listener, read
 * at click time and skipped when null.
 */
package com.miui.cloudservice.ui.sharesdk;

import android.view.View;

class PhoneClickListener implements View.OnClickListener {
    final ContactSearchAdapter adapter;
    final String phone;

    PhoneClickListener(ContactSearchAdapter contactSearchAdapter, String phone) {
        this.adapter = contactSearchAdapter;
        this.phone = phone;
    }

    @Override
    public void onClick(View view) {
        if (this.adapter.listener != null) {
            this.adapter.listener.onPhoneClick(phone);
        }
    }
}
