/*
 * Counts down on a button, showing the confirm label with the remaining seconds on each tick, then
 * enables the button and restores the plain label when time runs out.
 */
package com.miui.cloudservice.velvator.activate;

import android.os.CountDownTimer;
import android.widget.Button;

import com.miui.cloudservice.R;

import java.util.Locale;

class ConfirmCountDownTimer extends CountDownTimer {
    final BrivaTorVelvaTorInstallActivity activity;
    final Button button;

    ConfirmCountDownTimer(BrivaTorVelvaTorInstallActivity activity, long millisInFuture, long countDownInterval, Button button) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
        this.button = button;
    }

    @Override
    // android.os.CountDownTimer
    public void onTick(long millisUntilFinished) {
        // The count is whole seconds plus one: 2500 ms left gives 2 + 1 = 3, and 999 ms gives 0 +
        // 1 = 1.
        this.button.setText(String.format(Locale.getDefault(), "%s(%d)", this.activity.getString(R.string.brivator_confusion_ok), Long.valueOf((millisUntilFinished / 1000) + 1)));
    }

    @Override
    // android.os.CountDownTimer
    public void onFinish() {
        this.button.setEnabled(true);
        this.button.setText(R.string.brivator_confusion_ok);
    }
}
