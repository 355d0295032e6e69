/*
 * Maps the password dialog's choice onto the install activity's operation, then clears the input
 * and error and redraws.
 */
package com.miui.cloudservice.velvator.activate;

class InstallResultCallback implements PasswordDialogs.PasswordDialogCallback {
    final BrivaTorVelvaTorInstallActivity activity;

    InstallResultCallback(BrivaTorVelvaTorInstallActivity activity) {
        this.activity = activity;
    }

    @Override // com.miui.cloudservice.velvator.activate.PasswordDialogs.PasswordDialogCallback
    public void onChoice(int choice) {
        if (!this.activity.isDestroyed()) {
            this.activity.dialog = null;
            BrivaTorVelvaTorInstallActivity.setButtonsEnabled(this.activity, true);
            // Choice 2, from the positive button when a screen lock is set, sets operation 4, and
            // choice 1 sets operation 3; choice 0, from cancelling, returns after only clearing
            // the dialog and re-enabling buttons.
            if (choice == 2) {
                this.activity.operation = 4;
            } else if (choice == 1) {
                this.activity.operation = 3;
            } else {
                return;
            }
            this.activity.passwordView.clearText();
            this.activity.errorMessage = null;
            this.activity.refreshViews();
        }
    }
}
