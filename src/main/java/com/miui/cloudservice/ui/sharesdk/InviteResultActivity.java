/*
 * Activity that shows one non-cancelable success dialog after an invitation. start passes the
 * business package name and a low-risk flag. onCreate builds the dialog, taking its message from
 * the business app's own resources through a package context. onDestroy dismisses the dialog so it
 * does not outlive the activity. The dialog's button is handled by InviteResultDismissListener.
 */
package com.miui.cloudservice.ui.sharesdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.miui.cloudservice.R;
import com.miui.cloudservice.stat.StatAppCompatActivity;
import com.miui.cloudservice.util.ResourceUtils;

import miuix.appcompat.app.AlertDialog;

public class InviteResultActivity extends StatAppCompatActivity {
    /**
     * Assigned only once the dialog is built, and stays null when the package lookup fails.
     */
    private AlertDialog resultDialog;

    public static void start(Fragment fragment, String packageName, boolean isLowRiskBusiness, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), InviteResultActivity.class);
        intent.putExtra("share_package_name", packageName);
        intent.putExtra("share_low_risk", isLowRiskBusiness);
        fragment.startActivityForResult(intent, requestCode);
    }

    private void showResultDialog() {
        String packageName = getIntent().getStringExtra("share_package_name");
        String invitationSummary;
        // Context of the business app, used to read its summary strings
        final Context context;
        try {
            // An unknown or null package name makes this throw NameNotFoundException. The activity
            // then shows a toast and finishes without showing any dialog.
            context = createPackageContext(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            Toast.makeText(this, "Invalid package name for create businessContext!", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // The low-risk flag selects which of two string names is looked up. When the extra is
        // missing it defaults to false, so the high-risk summary is used.
        if (getIntent().getBooleanExtra("share_low_risk", false)) {
            invitationSummary = ResourceUtils.getStringByName(context, "share_sdk_business_low_risk_invite_success_summary");
        } else {
            invitationSummary = ResourceUtils.getStringByName(context, "share_sdk_business_high_risk_invite_success_summary");
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Because the dialog is not cancelable, back presses and outside taps leave it open and
        // the positive button is the way to close it.
        builder.setCancelable(false);
        builder.setTitle(R.string.share_sdk_normal_invite_success_title);
        builder.setMessage(invitationSummary);
        builder.setPositiveButton(R.string.share_sdk_normal_invite_success_btn_text, new InviteResultDismissListener(this));
        this.resultDialog = builder.create();
        this.resultDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showResultDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // resultDialog is still null when showResultDialog returned early after a failed package
        // lookup, hence the check.
        if (resultDialog != null) {
            resultDialog.dismiss();
        }
    }

    @Override
    public String getPageName() {
        return "InviteResultActivity";
    }
}
