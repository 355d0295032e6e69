/*
 * Dialog button listener that finishes the host activity of the given BrivaTorMainFragment,
 * whichever button was pressed.
 */
package com.miui.cloudservice.ui;

import android.content.DialogInterface;

class FinishOnClickListener implements DialogInterface.OnClickListener {

    final BrivaTorMainFragment fragment;

    FinishOnClickListener(BrivaTorMainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.hostActivity.finish();
    }
}
