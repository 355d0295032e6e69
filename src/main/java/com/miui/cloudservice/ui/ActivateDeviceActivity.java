/*
 * Shows one status line for the SIM activation and offers at most one way forward, depending on
 * that status. Every refresh goes through the handler, which gets a message at creation, on each
 * activation event and on each return from a started screen, with the request code as the message.
 * updateActivateStatus works out the status and refreshViews draws it; the status is kept as a
 * string resource id, which both methods compare.
 */
package com.miui.cloudservice.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.miui.cloudservice.R;
import com.miui.cloudservice.util.SimStateUtil;
import com.xiaomi.accountsdk.activate.ActivateStatusReceiver;

import miui.telephony.CloudTelephonyManager;

/**
 * The setup page of the SIM cards' activation: it shows whether a SIM is activated, and leads to
 * the SIM detection screen (no SIM) or the Wi-Fi settings (activation waits for a network). An
 * activation change, or the return from either screen, refreshes it through ActivateHandler.
 */
public class ActivateDeviceActivity extends miuix.appcompat.app.AppCompatActivity
        implements ActivateStatusReceiver.ActivateStatusListener {
    private Handler handler;
    private TextView statusView;
    private View wifiButton;
    private View simButton;
    private int status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activate_device);
        statusView = findViewById(R.id.activate_status);
        wifiButton = findViewById(R.id.activate_wifi_setup);
        simButton = findViewById(R.id.activate_sim_detection);
        wifiButton.setOnClickListener(new WifiSetupClickListener(this));
        simButton.setOnClickListener(new SimCardDetectionClickListener(this));
        handler = new ActivateHandler(this, getMainLooper());
        ActivateStatusReceiver.updateActivateInfo(this, -1);
        ActivateStatusReceiver.addListener(this);
        // Draws the first status without waiting for an activation event.
        handler.sendEmptyMessage(0);
    }

    @Override
    protected void onDestroy() {
        ActivateStatusReceiver.removeListener(this);
        // Drops queued refreshes so that none reaches the views of a destroyed activity.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        handler.sendEmptyMessage(requestCode);
    }

    @Override
    public void onActivateStatusChanged(int simIndex, ActivateStatusReceiver.Event event, Bundle extras) {
        handler.sendEmptyMessage(0);
    }

    void updateActivateStatus() {
        status = R.string.activate_device_not_activated;
        // One activated SIM in any slot is enough and ends the search at once.
        for (int slot = 0; slot < CloudTelephonyManager.getMultiSimCount(); slot++) {
            if (SimStateUtil.isSimActivated(slot)) {
                status = R.string.activate_device_activated;
                return;
            }
        }
        // The checks run in order: activated, then activating, then no SIM inserted. A SIM that is
        // inserted but neither activated nor activating keeps the not-activated status.
        if (SimStateUtil.hasActivatingSim()) {
            status = R.string.activate_device_activating;
        } else if (!SimStateUtil.hasInsertedSim()) {
            status = R.string.activate_device_no_sim;
        }
    }

    void refreshViews() {
        statusView.setText(status);
        // Only the no-SIM status shows the SIM detection button, and only the not-activated status
        // shows the Wi-Fi button; activated and activating hide both.
        simButton.setVisibility(status == R.string.activate_device_no_sim ? View.VISIBLE : View.GONE);
        wifiButton.setVisibility(status == R.string.activate_device_not_activated ? View.VISIBLE : View.GONE);
    }
}
