package com.miui.cloudservice.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.miui.cloudservice.R;
import com.xiaomi.accountsdk.activate.ActivateStatusReceiver;

import localserver.CloudServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import vendor.cloud.security.signature.SignatureUtils;

@RunWith(RobolectricTestRunner.class)
public class ConfusionAndActivationPagesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private String title(BrivaTorConfusionActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) activity.findViewById(R.id.tv_title)).getText().toString();
    }

    @Test
    public void theConfusionCheckWalksThroughItsSteps() {
        shadowOf(AccountManager.get(app)).addAccount(new Account("1001", "com.xiaomi"));
        // an earlier alert, for another device, was put off: its notification leads to step 0
        Robolectric.buildActivity(BrivaTorConfusionAlertActivity.class, new Intent().putExtra("extra_confusion_user_id", "1001")
                .putExtra("extra_confusion_device_id", "dev-1").putExtra("extra_confusion_model", "phone")).setup();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Intent intent = new Intent(app, BrivaTorConfusionActivity.class)
                .putExtra("extra_confusion_user_id", "1001")
                .putExtra("extra_confusion_device_id", "dev-2")
                .putExtra("extra_confusion_model", "tablet")
                .putExtra("extra_confusion_model_text", "tablet");
        BrivaTorConfusionActivity activity = Robolectric.buildActivity(BrivaTorConfusionActivity.class, intent).setup().get();
        assertEquals(app.getString(R.string.brivator_confusion_entrance_title), title(activity));

        activity.findViewById(R.id.btn_negative).performClick(); // the device is not mine
        assertEquals(app.getString(R.string.brivator_confusion_account_title), title(activity));

        activity.findViewById(R.id.btn_positive).performClick(); // the account is mine
        assertEquals(app.getString(R.string.brivator_confusion_setting_title), title(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_login).getVisibility());
        assertTrue(((TextView) activity.findViewById(R.id.tv_account_name)).getText().toString().endsWith("1001"));

        activity.findViewById(R.id.btn_negative).performClick(); // later: a notification leads back
        assertTrue(activity.isFinishing());
        Notification shown = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(2003);
        assertEquals(app.getString(R.string.brivator_confusion_setting_notify_text),
                shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent back = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(2, back.getIntExtra("extra_confusion_step", 0));
        assertEquals("dev-2", back.getStringExtra("extra_confusion_device_id"));
    }

    private String activationTime() throws InterruptedException {
        DeviceActivationInfoActivity activity = Robolectric.buildActivity(DeviceActivationInfoActivity.class).setup().get();
        TextView time = activity.findViewById(R.id.tv_activation_info_time_stamp);
        long end = System.currentTimeMillis() + 10000;
        while (time.getVisibility() != View.VISIBLE && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return time.getText().toString();
    }

    @Test
    public void theActivationPageSaysWhenTheDeviceCannotTell() throws InterruptedException {
        assertEquals(app.getString(R.string.device_activation_card_device_not_support), activationTime());
    }

    @Test
    public void theActivationPageShowsWhenTheServerSaysTheDeviceWasActivated() throws Exception {
        SignatureUtils.installChip();
        CloudServer server = CloudServer.start();
        try {
            server.store.put(null, "finddevice/" + SignatureUtils.getFid() + "/activeTime", "1699963200");
            assertEquals("2023/11/14", activationTime());
        } finally {
            server.stop();
            SignatureUtils.removeChip();
        }
    }

    private void activation(int status) {
        app.sendBroadcast(new Intent(ActivateStatusReceiver.ACTION_ACTIVATE_STATUS_CHANGED)
                .putExtra("sim_index", 0).putExtra("activate_status", status));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theSimActivationPageFollowsTheActivationAndLeadsToWifi() {
        ActivityController<ActivateDeviceActivity> page = Robolectric.buildActivity(ActivateDeviceActivity.class).setup();
        ActivateDeviceActivity activity = page.get();
        TextView status = activity.findViewById(R.id.activate_status);
        activation(1); // the SIM in slot 0 waits for activation
        assertEquals(app.getString(R.string.activate_device_not_activated), status.getText().toString());

        activity.findViewById(R.id.activate_wifi_setup).performClick();
        ShadowActivity.IntentForResult wifi = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(0, wifi.requestCode);
        assertEquals("com.android.settings", wifi.intent.getComponent().getPackageName());

        activation(3);
        assertEquals(app.getString(R.string.activate_device_activated), status.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.activate_wifi_setup).getVisibility());
        // the activation state and listeners are the process's: leave them as found
        activation(0);
        page.destroy();
    }
}
