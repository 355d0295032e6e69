/*
 * Reads the step and the device details from the intent once in onCreate and exposes them through
 * getters. Each step is a fragment created by class name and placed over the previous one in a
 * plain FrameLayout. goNext advances the step and swaps the fragment, and markDevice reports the
 * device on a background thread. postConfusionNotification packs the same extras that onCreate
 * reads.
 */
package com.miui.cloudservice.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.miui.cloudservice.notification.NotificationCenter;
import com.miui.cloudservice.sync.ConfusionHelper;

import miui.cloud.common.XLogger;
import miuix.appcompat.app.AppCompatActivity;

/**
 * The account-confusion check: asks, one step a screen, whether this device (model, device id) is
 * the user's; the steps are the BrivaTorConfusion*Fragment screens, opened at the step the intent
 * ("extra_confusion_step") names.
 */
public class BrivaTorConfusionActivity extends AppCompatActivity {
    /**
     * Indexed by step: 0 is the entrance, 1 the account, 2 the setting and 3 the finish screen.
     * The classes are looked up by name at runtime, so renaming one breaks its step.
     */
    private static final String[] STEP_FRAGMENTS = {
            "com.miui.cloudservice.ui.BrivaTorConfusionEntranceFragment",
            "com.miui.cloudservice.ui.BrivaTorConfusionAccountFragment",
            "com.miui.cloudservice.ui.BrivaTorConfusionSettingFragment",
            "com.miui.cloudservice.ui.BrivaTorConfusionFinishFragment"
    };

    private int step;
    private String userId;
    private String deviceId;
    private String model;
    private String modelText;

    /**
     * Shows the confusion notification that leads back to this screen at the given step.
     */
    public static void postConfusionNotification(Context context, int step, String userId, String deviceId,
            String model, String modelText) {
        Bundle extras = new Bundle();
        extras.putInt("extra_confusion_step", step);
        extras.putString("extra_confusion_user_id", userId);
        extras.putString("extra_confusion_device_id", deviceId);
        extras.putString("extra_confusion_model", model);
        extras.putString("extra_confusion_model_text", modelText);
        NotificationCenter.showNotification(context, "BrivaTorConfusionNotification", extras);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing step extra starts at the first screen (0).
        step = getIntent().getIntExtra("extra_confusion_step", 0);
        userId = getIntent().getStringExtra("extra_confusion_user_id");
        deviceId = getIntent().getStringExtra("extra_confusion_device_id");
        model = getIntent().getStringExtra("extra_confusion_model");
        modelText = getIntent().getStringExtra("extra_confusion_model_text");
        FrameLayout content = new FrameLayout(this);
        // The FrameLayout takes the content id so that the fragment transactions can target
        // android.R.id.content.
        content.setId(android.R.id.content);
        setContentView(content);
        // After a recreation the fragment manager restores the shown fragment itself; adding one
        // here would stack a second copy.
        if (savedInstanceState == null) {
            showStep();
        }
    }

    private void showStep() {
        Fragment fragment = getSupportFragmentManager().getFragmentFactory()
                .instantiate(getClassLoader(), STEP_FRAGMENTS[Math.min(step, STEP_FRAGMENTS.length - 1)]);
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }

    public void goNext() {
        step++;
        showStep();
    }

    /**
     * Tells the cloud that this device is the user's.
     */
    public void markDevice() {
        final Context appContext = getApplicationContext();
        final String user = userId;
        final String device = deviceId;
        // The task holds only the application context and copied values, not the activity, and may
        // run after the screen is gone. A failure is only logged, so the caller never learns of
        // it.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            try {
                ConfusionHelper.setBrivaTorUserDeviceMark(appContext, user, device);
            } catch (Exception e) {
                XLogger.loge("BrivaTorConfusionActivity", "mark device failed", e);
            }
        });
    }

    public int getStep() {
        return step;
    }

    /**
     * Named apart from Context's own getUserId() and getDeviceId().
     */
    public String getConfusionUserId() {
        return userId;
    }

    public String getConfusionDeviceId() {
        return deviceId;
    }

    public String getModel() {
        return model;
    }

    public String getModelText() {
        return modelText;
    }
}
