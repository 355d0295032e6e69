/*
 * Runs a background check when the screen opens and shows its outcome: the two FIDs, then either a
 * yellow checking state, an OPEN/CLOSE state or a red error. `checkTask` doubles as the busy flag:
 * `startCheckTask` sets it and `refreshStatus` reads it. The result fields are package-visible and
 * are only read here, by `refreshStatus`.
 */
package com.miui.cloudservice.finddevice;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.miui.cloudservice.R;

public class FindDeviceFactoryCheckActivity extends Activity {

    /**
     * A non-null task means a check is in progress: `refreshStatus` shows "Checking..." and
     * `startCheckTask` refuses to start a second one.
     */
    AsyncTask<Context, Void, Void> checkTask;
    boolean checkSucceeded;
    boolean findDeviceEnabled;
    String deviceFid;
    String phoneFid;
    String errorMessage;
    private Button retryButton;
    private TextView statusText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("FD Factory Check");
        setContentView(R.layout.finddevice_factory_check);
        retryButton = (Button) this.findViewById(R.id.button_retry);
        retryButton.setText("RETRY");
        retryButton.setOnClickListener(new FactoryCheckClickListener(this));
        statusText = (TextView) this.findViewById(R.id.text);
        // Starting the task before the first refresh makes the screen open in the checking state
        // with retry disabled.
        startCheckTask();
        refreshStatus();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (checkTask != null) {
            // `cancel(true)` allows the running background work to be interrupted; clearing the
            // field drops the reference after the activity is gone.
            checkTask.cancel(true);
            checkTask = null;
        }
    }

    final void refreshStatus() {
        StringBuilder statusTextBuilder = new StringBuilder();
        statusTextBuilder.append("查找手机FID: [")
                .append(phoneFid == null ? "null" : phoneFid)
                .append("]. \n");

        statusTextBuilder.append("设备FID: [")
                .append(deviceFid == null ? "null" : deviceFid)
                .append("]. \n");

        // Busy state disables retry so that repeated taps cannot queue overlapping checks.
        if (checkTask != null) {
            retryButton.setEnabled(false);
            statusText.setTextColor(Color.YELLOW);
            statusText.setText(statusTextBuilder.append("Checking... \n").toString());
        } else {
            // Retry is offered only after a failed check; a successful one leaves it disabled.
            retryButton.setEnabled(!checkSucceeded);
            if (checkSucceeded) {
                // An enabled find-device state is shown in red and a disabled one in green.
                statusText.setTextColor(findDeviceEnabled ? Color.RED : Color.GREEN);
                statusText.setText(statusTextBuilder.append("STATE: " + (findDeviceEnabled ? "OPEN" : "CLOSE") + ". \n").toString());
            } else {
                statusText.setTextColor(Color.RED);
                statusText.setText(statusTextBuilder.append("ERROR: " + errorMessage + ". \n").toString());
            }
        }
    }

    final void startCheckTask() {
        // Returns early while a task is still set, so at most one check runs at a time.
        if (checkTask != null) {
            return;
        }
        checkTask = new FactoryCheckTask(this);
        // The task receives the application context as its single parameter.
        checkTask.execute(this.getApplicationContext());
    }
}
