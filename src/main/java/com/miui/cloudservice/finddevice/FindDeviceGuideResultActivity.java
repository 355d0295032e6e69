/*
 * Shows the outcome of turning on device finding, passed as the int extra "key_result", and on
 * success may invite the user to turn on cloud sync. onCreate rejects a missing result, then
 * showResult binds the views and picks the success or failure content. On success the extra cloud
 * guide appears only when a Xiaomi account exists and neither of two listed authorities is already
 * syncing for it. The proceed button just closes; the guide button enables cloud service only if
 * its checkbox preference is ticked, then closes.
 */
package com.miui.cloudservice.finddevice;

import android.accounts.Account;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.miui.cloudservice.R;
import com.miui.cloudservice.ui.GdprPromptHelper;
import com.miui.cloudservice.util.UiUtils;

import java.util.List;

import framework.cloud.ProviderUtils;
import miui.accounts.ExtraAccountManager;
import miui.cloud.CloudSyncUtils;
import miui.preference.PreferenceActivity;

public class FindDeviceGuideResultActivity extends PreferenceActivity implements View.OnClickListener {

    private static final String TAG = "FindDeviceGuideResultActivity";

    private ImageView cloudIcon;

    private TextView headerText;
    private TextView contentText;
    private TextView subContentText;
    private TextView failSubText;
    private TextView licenseText;

    private ListView listView;

    private Button proceedButton;
    private Button brivatorButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.brivator_guide);
        // -1 is both the default for an absent extra and the rejected value, so omitting
        // key_result makes onCreate throw.
        int result = getIntent().getIntExtra("key_result", -1);
        if (result == -1) {
            throw new IllegalArgumentException("result == -1");
        }
        showResult(result);
    }

    private void showResult(int result) {
        cloudIcon = findViewById(R.id.iv_cloud);
        headerText = findViewById(R.id.tv_cloud_header);
        contentText = findViewById(R.id.tv_cloud_content);
        subContentText = findViewById(R.id.tv_cloud_sub_content);
        failSubText = findViewById(R.id.tv_cloud_fail_sub);
        licenseText = findViewById(R.id.tv_cloud_license);
        listView = findViewById(android.R.id.list);

        proceedButton = findViewById(R.id.btn_proceed);
        brivatorButton = findViewById(R.id.btn_proceed_brivator);

        proceedButton.setOnClickListener(this);
        brivatorButton.setOnClickListener(this);

        // 0 is success; 1 is a failure with the network message; any other code is a failure with
        // empty content text.
        if (result == 0) {
            showOpenedContent();
            if (hasNoConflictingProviders()) {
                showBrivatorGuide();
            }
        } else {
            cloudIcon.setImageResource(R.drawable.ic_circle_wrong);
            headerText.setText(R.string.brivator_find_device_open_fail);
            if (result == 1) {
                contentText.setText(R.string.brivator_find_device_guide_fail_sub_net);
            } else {
                // Clearing the text leaves only the failure header and the re-open hint for
                // unknown codes.
                contentText.setText("");
            }
            failSubText.setVisibility(View.VISIBLE);
            failSubText.setText(R.string.brivator_find_device_guide_fail_reopen);
        }
    }

    private boolean hasNoConflictingProviders() {
        Account xiaomiAccount = ExtraAccountManager.getXiaomiAccount(this);
        if (xiaomiAccount == null) {
            Log.i(TAG, "NO ACCOUNT. ");
            return false;
        }

        // Returns which of the two authorities are currently syncing for the account; e.g. if only
        // the SMS one syncs the list has one entry and the guide stays hidden.
        List<String> providers = ProviderUtils.getSyncingAuthorities(xiaomiAccount, new String[] {
                "com.miui.backup.cloud.CloudAppProvider",
                "com.xiaomi.mms.providers.SmsProvider"
        });
        return providers.size() == 0;
    }

    private void showBrivatorGuide() {
        // INVISIBLE keeps the proceed button's space in the layout while the guide button takes
        // its place.
        proceedButton.setVisibility(View.INVISIBLE);
        brivatorButton.setVisibility(View.VISIBLE);

        listView.setVisibility(View.VISIBLE);

        // These preferences include the enable_cloud_service checkbox that onClick looks up.
        addPreferencesFromResource(R.xml.enable_cloud_service_preference);

        // UiUtils picks one of the two sub-content strings according to the note version.
        subContentText.setText(getString(UiUtils.pickResIdForNoteVersion(this,
                R.string.brivator_find_device_guide_brivator_sub_content,
                R.string.brivator_find_device_guide_brivator_sub_content_v2)));
        subContentText.setVisibility(View.VISIBLE);

        licenseText.setVisibility(View.VISIBLE);
        GdprPromptHelper.setGdprText(this, licenseText);
    }

    private void showOpenedContent() {
        // The URL string is substituted into the opened-content template's format placeholder.
        contentText.setText(String.format(getString(R.string.brivator_find_device_opened_content),
                getString(R.string.brivator_find_device_opened_content_url)));
    }

    @Override
    public void onClick(View view) {
        if (view == proceedButton) {
            finish();
        } else if (view == brivatorButton) {
            // findPreference returns null when the guide preferences were never added, e.g. after
            // a failure or when a provider already syncs, so that path only finishes.
            CheckBoxPreference preference = (CheckBoxPreference) findPreference("enable_cloud_service");
            if (preference != null && preference.isChecked()) {
                enableCloudService();
            }
            finish();
        } else {
            // Only the two buttons register this listener, so any other view here is treated as a
            // programming error.
            throw new IllegalStateException("Never reach here. ");
        }
    }

    private void enableCloudService() {
        // The account is fetched again at click time; if it is gone by then, nothing is enabled
        // and the activity still finishes.
        Account xiaomiAccount = ExtraAccountManager.getXiaomiAccount(this);
        if (xiaomiAccount == null) {
            Log.i(TAG, "NO ACCOUNT. ");
            return;
        }

        CloudSyncUtils.enableCloudService(this, xiaomiAccount, TAG);
    }
}
