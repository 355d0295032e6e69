/*
 * Handles clicks on one selected cell's delete icon: it passes its stored map to the adapter's
 * removal listener, or does nothing if no listener is set.
 */
package com.miui.cloudservice.contacts;

import android.view.View;

import java.util.Map;

class SelectedItemClickListener implements View.OnClickListener {
    final SelectedNumberAdapter adapter;
    final Map item;

    SelectedItemClickListener(SelectedNumberAdapter adapter, Map item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        if (this.adapter.onItemRemovedListener != null) {
            this.adapter.onItemRemovedListener.onItemRemoved(this.item);
        }
    }
}
