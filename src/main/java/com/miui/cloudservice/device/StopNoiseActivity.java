/*
 * Shows a dialog that touching outside cannot close. Once it is dismissed, whether by OK or by the
 * 300-second timeout, it starts this package's STOP_NOISE service and finishes the activity. While
 * the dialog is up, the secure setting screen_buttons_state is set to 1, and it is set back to 0
 * on dismissal.
 */
package com.miui.cloudservice.device;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;

import com.miui.cloudservice.R;

public class StopNoiseActivity extends Activity {
    private int MSG_STOP_NOISE = 1;
    /**
     * The delayed message dismisses the dialog if it is still showing, which runs the same dismiss
     * listener as the OK button.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
        }
    };
    private Dialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AlertDialog.Builder builder = new AlertDialog.Builder(this,
                101515326).setTitle(R.string.find_device)
                .setMessage(R.string.find_device_stop_noise)
                .setPositiveButton(android.R.string.ok, null);
        mDialog = builder.show();
        mDialog.getWindow().setCloseOnTouchOutside(false);
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                // Removing the pending message keeps the timeout from firing after a manual
                // dismissal.
                mHandler.removeMessages(MSG_STOP_NOISE);
                Intent intent = new Intent("miui.intent.action.STOP_NOISE");
                intent.setPackage(getPackageName());
                startService(intent);
                finish();
                toggleScreenButtonState(false);
            }
        });
        toggleScreenButtonState(true);
        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_STOP_NOISE), 300 * 1000L);
    }

    private void toggleScreenButtonState(boolean disable) {
        Settings.Secure.putInt(getContentResolver(), "screen_buttons_state", disable ? 1 : 0);
    }
}
