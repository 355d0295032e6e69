/*
 * Settings screen for one key provider, chosen by the "name" argument. It shows the key's
 * availability, version and last update date, and offers a button to download the key or update
 * it. A click runs UpdateTask on the thread pool under a progress dialog. Results come back as
 * messages through UpdateHandler, which calls handleUpdateResult on the UI thread. With no
 * arguments or an unknown name, the screen stays empty and keyInfo stays null.
 */
package com.miui.cloudservice.alipay.provision;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import androidx.preference.PreferenceGroup;

import com.miui.cloudservice.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import miui.net.ConnectivityHelper;
import miuix.appcompat.app.AlertDialog;
import miuix.appcompat.app.ProgressDialog;
import miuix.preference.PreferenceFragment;
import miuix.preference.TextPreference;

public class KeyDetailFragment extends PreferenceFragment implements View.OnClickListener {
    private Context context;
    /**
     * Bound to the thread that creates the fragment, so progress and result messages land on the
     * UI thread.
     */
    final Handler handler = new UpdateHandler(this);
    /**
     * Read by UpdateTask on its background thread.
     */
    KeyInfo keyInfo;
    private TextPreference updateTimePreference;

    private void refreshUpdateTime() {
        long updateTime = this.keyInfo.getUpdateTime();
        // -1 means no recorded update, and the preference then keeps its previous text. The date
        // is formatted in the default time zone.
        if (updateTime != -1) {
            this.updateTimePreference.setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date(updateTime)));
        }
    }

    @Override
    public void onClick(View v) {
        // Without a network connection, the click only shows a toast and no task starts.
        if (!ConnectivityHelper.getInstance().isNetworkConnected()) {
            Toast.makeText(this.context, R.string.ks_update_fail_no_network, Toast.LENGTH_LONG).show();
            return;
        }
        // Availability is taken before the update starts. It decides whether the result is worded
        // as an update or as a first download.
        boolean isUpdate = this.keyInfo.isAvailable();
        ProgressDialog dialog = new ProgressDialog(this.context);
        dialog.setMessage(getString(R.string.ks_update_wait));
        dialog.show();
        new UpdateTask(this, isUpdate, dialog).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        this.context = getContext();
        Bundle args = getArguments();
        if (args != null) {
            this.keyInfo = KeyRecordStore.getInstance(this.context).findProvider(args.getString("name"));
            if (this.keyInfo != null) {
                setPreferencesFromResource(R.xml.keystore_update, rootKey);
                PreferenceGroup parent = getPreferenceScreen();
                TextPreference keyStatusPreference = (TextPreference) parent.findPreference("ks_key_status");
                keyStatusPreference.setSelectable(false);
                boolean available = this.keyInfo.isAvailable();
                keyStatusPreference.setText(available ? R.string.ks_status_available : R.string.ks_status_unavailable);
                TextPreference keyVersionPreference = (TextPreference) parent.findPreference("ks_key_version");
                keyVersionPreference.setSelectable(false);
                int version = this.keyInfo.getVersion();
                // getVersion returns -1 when the key store cannot be queried, and the version row
                // is then removed rather than left blank.
                if (version != -1) {
                    keyVersionPreference.setText(String.valueOf(version));
                } else {
                    parent.removePreference(keyVersionPreference);
                }
                this.updateTimePreference = (TextPreference) parent.findPreference("ks_key_udpate_time");
                this.updateTimePreference.setSelectable(false);
                refreshUpdateTime();
                ButtonPreference downloadButtonPreference = (ButtonPreference) parent.findPreference("ks_key_download_button");
                // The button's label uses the same availability check, so an available key reads
                // as "update" and a missing one as "download".
                downloadButtonPreference.setText(getString(available ? R.string.ks_update_certificate : R.string.ks_download_certificate));
                downloadButtonPreference.setButtonClickListener(this);
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Drops pending progress and result messages so none reach the fragment after its view is
        // gone.
        this.handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    /**
     * Result 0 refreshes the shown date and toasts success. -10004 gets its own timeout toast. Any
     * other value, such as 5, opens a dialog that shows the code.
     */
    final void handleUpdateResult(int result, boolean isUpdate) {
        if (result == 0) {
            int messageId = isUpdate ? R.string.ks_update_success : R.string.ks_download_success;
            refreshUpdateTime();
            Toast.makeText(this.context, messageId, Toast.LENGTH_LONG).show();
        } else if (result == -10004) {
            Toast.makeText(this.context, R.string.ks_update_fail_request_timeout, Toast.LENGTH_LONG).show();
        } else {
            String message = getString(R.string.ks_update_fail_code, result);
            AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
            builder.setTitle(R.string.ks_update_fail);
            builder.setMessage(message);
            builder.setNegativeButton(android.R.string.ok, null);
            builder.show();
        }
    }
}
