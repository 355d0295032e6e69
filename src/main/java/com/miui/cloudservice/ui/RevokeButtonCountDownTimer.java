/*
 * Counts down on the revoke button, showing the remaining seconds in its label, then enables the
 * button with its plain label when the time runs out.
 */
package com.miui.cloudservice.ui;

import android.os.CountDownTimer;
import android.widget.Button;

import com.miui.cloudservice.R;

import java.util.Locale;

class RevokeButtonCountDownTimer extends CountDownTimer {
    final PrivacyAndAgreementFragment fragment;
    final Button button;

    RevokeButtonCountDownTimer(PrivacyAndAgreementFragment fragment, long millisInFuture, long countDownInterval, Button revokeButton) {
        super(millisInFuture, countDownInterval);

        this.fragment = fragment;
        this.button = revokeButton;
    }

    @Override
    public void onFinish() {
        this.button.setEnabled(true);
        this.button.setText(R.string.button_revoke);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division rounds down, so adding 1 rounds up: with 4500 ms left, 4500 / 1000 = 4,
        // plus 1 gives a label such as "Revoke(5s)".
        this.button.setText(String.format(Locale.getDefault(), "%s(%ds)",
                this.fragment.getString(R.string.button_revoke), (millisUntilFinished / 1000) + 1));
    }
}
