/*
 * Guides the user to turn find device on or off. onCreate finishes at once for an unactivated
 * account and otherwise shows FindDeviceGuideFragment. Opening goes through verifyCredentials,
 * which gets an intent from AccountManager.confirmCredentials and launches it with request 48. A
 * RESULT_OK there runs the open operation and hands its result to showResult, which opens the
 * result screen and finishes. Closing runs through startCloseFindDevice, and any failure in the
 * credential step re-enables the buttons.
 */
package com.miui.cloudservice.ui;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;

import com.miui.cloudservice.R;
import com.miui.cloudservice.finddevice.FindDeviceGuideOperation;
import com.miui.cloudservice.finddevice.FindDeviceGuideResultActivity;
import com.miui.cloudservice.finddevice.FindDeviceGuideTaskResult;
import com.miui.cloudservice.finddevice.GuideNegativeClickListener;
import com.miui.cloudservice.finddevice.GuidePositiveClickListener;
import com.miui.cloudservice.stat.StatBaseActivity;
import com.miui.cloudservice.util.FragmentUtils;

import miui.accounts.ExtraAccountManager;

public class FindDeviceGuideActivity extends StatBaseActivity {
    private static final String TAG = "FindDeviceGuideActivity";

    /** What the confirm dialog asks about. */
    public enum OperationType {
        OPEN, CLOSE
    }

    public AlertDialog alertDialog;
    /**
     * These buttons are used without null checks, so both must be assigned before
     * showConfirmDialog or enableButtons runs.
     */
    public Button proceedButton;
    public Button closeButton;
    /**
     * Non-null while a confirmCredentials request is in flight and cleared in its callback, so a
     * second call in the meantime only re-enables the buttons.
     */
    private AccountManagerFuture<Bundle> accountFuture;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Account account = ExtraAccountManager.getXiaomiAccount(this);
        // An account of type com.xiaomi.unactivated closes the screen without showing anything; a
        // missing account still shows the guide.
        if (account != null && "com.xiaomi.unactivated".equals(account.type)) {
            finish();
        } else {
            Log.w(TAG, "guide finddevice");
            FindDeviceGuideFragment fragment = new FindDeviceGuideFragment();
            FragmentUtils.showFragment(getFragmentManager(), android.R.id.content, fragment);
        }
    }

    public void showResult(FindDeviceGuideTaskResult result) {
        // A null result does nothing, leaving the screen open and the buttons as they are.
        if (result != null) {
            // The result screen takes 0 for opened, 1 for a network failure, 2 for other failures.
            int code = result.Id == FindDeviceGuideTaskResult.ProceedState.FINISH_FAIL_NET ? 1
                    : result.Id == FindDeviceGuideTaskResult.ProceedState.FINISH_FAIL_TIMEOUT ? 2 : 0;
            // Any state other than the network and timeout failures maps to 0; the activity
            // finishes after launching the result screen.
            startActivity(new Intent(this, FindDeviceGuideResultActivity.class).putExtra("key_result", code));
            finish();
        }
    }

    @Override
    public String getActivityName() {
        return TAG;
    }

    /** Asks before opening or closing find device; the buttons stay disabled until it is answered. */
    void showConfirmDialog(OperationType purpose) {
        proceedButton.setEnabled(false);
        closeButton.setEnabled(false);
        boolean open = purpose == OperationType.OPEN;
        // setCancelable(false) means only the two dialog buttons close it, and each listener
        // receives the purpose.
        alertDialog = new AlertDialog.Builder(this)
                .setTitle(open ? R.string.brivator_find_device_guide_alert_title : R.string.brivator_find_device_close_alert_title)
                .setMessage(open ? R.string.brivator_find_device_guide_alert_content : R.string.brivator_find_device_close_alert_content)
                .setCancelable(false)
                .setPositiveButton(open ? R.string.brivator_find_device_guide_alert_positive : R.string.brivator_find_device_close_alert_positive,
                        new GuidePositiveClickListener(this, purpose))
                .setNegativeButton(open ? R.string.brivator_find_device_guide_alert_negtive : R.string.brivator_find_device_close_alert_negtive,
                        new GuideNegativeClickListener(this, purpose))
                .show();
    }

    /** Confirms the account's password (request 48), then opens find device. */
    public void verifyCredentials() {
        Account account = ExtraAccountManager.getXiaomiAccount(this);
        // With no account, or with a request already pending, the call only re-enables the
        // buttons.
        if (account == null || accountFuture != null) {
            enableButtons();
            return;
        }
        Bundle options = new Bundle();
        options.putBoolean("verify_only", false);
        options.putString("service_id", "micloudfind");
        // With a null handler, AccountManager runs the callback on the main thread. The result's
        // KEY_INTENT is the screen to launch; if it is missing or getResult throws, the buttons
        // are re-enabled.
        accountFuture = AccountManager.get(this).confirmCredentials(account, options, null, future -> {
            // Cleared first, so a new request is possible whatever the outcome.
            accountFuture = null;
            Intent intent = null;
            try {
                intent = future.getResult().getParcelable(AccountManager.KEY_INTENT);
            } catch (Exception e) {
                Log.e(TAG, "confirm credentials", e);
            }
            if (intent != null) {
                startActivityForResult(intent, 48);
            } else {
                enableButtons();
            }
        }, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK for request 48 opens find device, using the application context, and the
        // result screen follows through showResult.
        if (requestCode == 48 && resultCode == RESULT_OK) {
            new FindDeviceGuideOperation(FindDeviceGuideOperation.FindDeviceStatusOperation.OPEN, getApplicationContext()) {
                @Override
                protected void onPostExecute(FindDeviceGuideTaskResult result) {
                    super.onPostExecute(result);
                    showResult(result);
                }
            }.execute();
        } else if (requestCode == 48) {
            // Any other result for request 48 hands control back to the buttons.
            enableButtons();
        }
    }

    /** Closes find device once the account's password is confirmed. */
    public void startCloseFindDevice() {
        // Runs the close operation with this activity as context and only re-enables the buttons
        // afterwards, without showing a result screen.
        new FindDeviceGuideOperation(FindDeviceGuideOperation.FindDeviceStatusOperation.CLOSE, this) {
            @Override
            protected void onPostExecute(FindDeviceGuideTaskResult result) {
                super.onPostExecute(result);
                enableButtons();
            }
        }.execute();
    }

    private void enableButtons() {
        proceedButton.setEnabled(true);
        closeButton.setEnabled(true);
    }
}
