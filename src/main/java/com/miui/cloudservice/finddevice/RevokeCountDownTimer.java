/*
 * Countdown that keeps a button labeled with the revoke-confirm text plus the seconds left, then
 * shows the plain label and enables the button when time runs out. It never disables the button
 * itself.
 */
package com.miui.cloudservice.finddevice;

import android.os.CountDownTimer;
import android.widget.Button;

import com.miui.cloudservice.R;

import java.util.Locale;

class RevokeCountDownTimer extends CountDownTimer {

    final FindDevicePrivacyFragment owner;
    final Button button;

    RevokeCountDownTimer(FindDevicePrivacyFragment fragment, long millisInFuture, long countDownInterval, Button button) {
        super(millisInFuture, countDownInterval);
        owner = fragment;
        this.button = button;
    }

    @Override
    public void onFinish() {
        button.setEnabled(true);
        button.setText(R.string.revoke_privacy_confirm);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Adds 1 so the label never shows 0 while counting: 2500 ms left shows (3), and 400 ms
        // left shows (1).
        String title = String.format(
                Locale.getDefault(),
                "%s(%d)",
                owner.getString(R.string.revoke_privacy_confirm),
                millisUntilFinished / 1000 + 1);
        button.setText(title);
    }
}
