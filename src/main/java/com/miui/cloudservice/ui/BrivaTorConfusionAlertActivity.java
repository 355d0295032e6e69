package com.miui.cloudservice.ui;

import android.os.Bundle;

import com.miui.cloudservice.R;

import miuix.appcompat.app.AlertDialog;
import miuix.appcompat.app.AppCompatActivity;

/**
 * The account-confusion alert that an "antimix" push opens: the account is also in use on the
 * device of the given model; the user checks it now (BrivaTorConfusionActivity) or later from a
 * notification.
 */
public class BrivaTorConfusionAlertActivity extends AppCompatActivity {
    String userId;
    String deviceId;
    String model;
    String message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userId = getIntent().getStringExtra("extra_confusion_user_id");
        deviceId = getIntent().getStringExtra("extra_confusion_device_id");
        model = getIntent().getStringExtra("extra_confusion_model");
        message = model;
        new AlertDialog.Builder(this)
                .setTitle(R.string.brivator_confusion_alert_title)
                .setMessage(getString(R.string.brivator_confusion_alert_message, message))
                .setPositiveButton(R.string.brivator_confusion_alert_check, new ConfusionAlertConfirmListener(this))
                .setNegativeButton(R.string.brivator_confusion_alert_later, new ConfusionAlertSettingsListener(this))
                .setOnCancelListener(dialog -> finish())
                .show();
    }
}
