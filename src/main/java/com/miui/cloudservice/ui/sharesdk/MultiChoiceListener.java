/*
 * Multi-choice item listener tied to the host fragment. Its onClick body is empty, so checking an
 * item only changes the dialog list's own checked state.
 */
package com.miui.cloudservice.ui.sharesdk;

import android.content.DialogInterface;

class MultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
    final ShareEntranceFragment host;

    MultiChoiceListener(ShareEntranceFragment shareEntranceFragment) {
        this.host = shareEntranceFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
    }
}
