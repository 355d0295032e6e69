/*
 * Shows the status, version and last update date of one key store, chosen by the intent's "name"
 * extra, and lets the user download or refresh its certificate files. onCreate looks the key store
 * up and finishes at once when none matches; otherwise it fills the preference rows and makes this
 * activity the button's click listener. onClick refuses to start without a network connection,
 * then shows a progress dialog and starts KeyStoreUpdateTask. The handler turns a message's
 * arguments into a call to handleUpdateResult, which refreshes the date and reports success, a
 * timeout or a failure code.
 */
package com.miui.cloudservice.alipay.provision;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.Toast;

import com.miui.cloudservice.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import miui.app.AlertDialog;
import miui.app.ProgressDialog;
import miui.net.ConnectivityHelper;
import miui.preference.PreferenceActivity;
import miui.preference.ValuePreference;

/**
 * Fingerprint keystores activity.
 */
public class FingerprintKeyStoreActivity extends PreferenceActivity implements View.OnClickListener {
    /**
     * Reads the result code from arg1 and treats arg2 == 1 as an update of an already available
     * key store; the message's what value is not checked here.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            handleUpdateResult(msg.arg1, msg.arg2 == 1);
        }
    };
    private ValuePreference updateTimePreference;
    /**
     * Set in onCreate; the other methods use it without a null check, which holds because onCreate
     * finishes before wiring anything when the lookup fails.
     */
    KeyInfo keyStore;

    @Override
    public void onClick(View v) {
        // donot even try to update key store when network not available
        final ConnectivityHelper connectivityHelper = ConnectivityHelper.getInstance();
        if (!connectivityHelper.isNetworkConnected()) {
            Toast.makeText(this, R.string.ks_update_fail_no_network, Toast.LENGTH_LONG).show();
            return;
        }

        // download key store certification files
        final boolean isUpdate = keyStore.isAvailable();

        final ProgressDialog progress = new ProgressDialog(this);
        progress.setMessage(getString(R.string.ks_update_wait));
        progress.show();

        // THREAD_POOL_EXECUTOR lets the task run in parallel instead of queueing behind other
        // tasks on AsyncTask's default serial executor.
        new KeyStoreUpdateTask(this, isUpdate, progress).executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // get keyStore to be preview or update
        String name = getIntent().getStringExtra("name");
        keyStore = KeyRecordStore.getInstance(getApplicationContext()).findProvider(name);
        // An absent or unknown name leaves nothing to show, so the activity closes before
        // inflating its preferences.
        if (keyStore == null) {
            finish();
            return;
        }

        addPreferencesFromResource(R.xml.keystore_update_activity);

        // title
        setTitle(keyStore.getNameResId());

        final PreferenceScreen screen = getPreferenceScreen();
        ValuePreference keyStatusPreference = (ValuePreference)screen.findPreference(
                "ks_key_status");
        // The same flag picks the status text here and the button wording below: an available key
        // store offers "update", otherwise "download".
        boolean available = keyStore.isAvailable();
        keyStatusPreference.setValue(available ?
                R.string.ks_status_available : R.string.ks_status_unavailable);
        keyStatusPreference.setShowRightArrow(false);

        final ValuePreference keyVersionPreference = (ValuePreference)screen.findPreference(
                "ks_key_version");
        int version = keyStore.getVersion();
        // -1 marks an unknown version; the row is removed rather than showing -1.
        if (version != -1) {
            keyVersionPreference.setValue(String.valueOf(version));
        } else {
            screen.removePreference(keyVersionPreference);
        }

        updateTimePreference = (ValuePreference)screen.findPreference("ks_key_udpate_time");
        showUpdateTime();

        // update button
        KeyStoreButtonPreference downloadPreference =
                (KeyStoreButtonPreference)screen.findPreference("ks_key_download_button");
        downloadPreference.setButtonText(getString(available ?
                R.string.ks_update_certificate : R.string.ks_download_certificate));
        downloadPreference.setOnButtonClickListener(this);
    }

    @Override
    protected void onDestroy() {
        // Drops queued messages with what 100 so they are not handled after destruction;
        // handleUpdateResult still checks for a destroyed or finishing activity.
        handler.removeMessages(100);
        super.onDestroy();
    }

    private void showUpdateTime() {
        long updateTime = keyStore.getUpdateTime();
        // -1 means no update time, so the preference keeps whatever value the XML gives it; other
        // values are epoch milliseconds formatted in the default time zone, e.g. 0 becomes
        // 1970-01-01 in UTC.
        if (updateTime != -1) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            updateTimePreference.setValue(format.format(new Date(updateTime)));
        }
    }

    final void handleUpdateResult(int result, boolean update) {
        // A result can arrive after the user has left; showing a toast or dialog on a dead
        // activity is skipped.
        if (isDestroyed() || isFinishing()) {
            return;
        }

        // 0 is success; showUpdateTime re-reads the key store's update time so the date row
        // reflects it, and the flag chooses between update and download wording.
        if (result == 0) {
            int resource = update ?
                    R.string.ks_update_success : R.string.ks_download_success;
            showUpdateTime();
            Toast.makeText(this, resource, Toast.LENGTH_LONG).show();

        } else if (result == -10004) {
            Toast.makeText(this, R.string.ks_update_fail_request_timeout, Toast.LENGTH_LONG).show();

        } else {
            // Any other code is put into the failure string, so e.g. -3 is shown to the user as
            // the number -3 in a dialog they must dismiss.
            String detail = getString(R.string.ks_update_fail_code, result);
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.ks_update_fail)
                    .setMessage(detail)
                    .setNegativeButton(android.R.string.ok, null)
                    .create();
            dialog.show();
        }
    }
}
