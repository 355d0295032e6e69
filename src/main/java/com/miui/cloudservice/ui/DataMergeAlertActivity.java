/*
 * Shows a bottom dialog that cannot be cancelled and asks whether to merge data for one account.
 * Callers launch it through start or startForResult, which pack the account, a list of authorities
 * and an active-on-phone flag into intent extras. onCreate reads those extras back and finishes
 * early if the account or the list is missing. The authorities are narrowed by fetchAuthorities,
 * and their count plus the flags pick the message string. The dialog's buttons and show event are
 * handled by separate listener classes that receive this activity, and the dialog is kept in a
 * field so onDestroy can dismiss it.
 */
package com.miui.cloudservice.ui;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;

import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;

import app.sync.util.ProviderFilters;

import com.miui.cloudservice.R;
import com.miui.cloudservice.stat.StatAppCompatActivity;
import com.miui.cloudservice.stat.StatReporter;
import com.miui.cloudservice.sharing.SyncFilters;
import com.miui.cloudservice.util.AuthorityDisplayNameHelper;

import java.util.ArrayList;
import java.util.List;

import miui.cloud.common.XLogger;
import miui.os.Build;
import miuix.appcompat.app.AlertDialog;

public class DataMergeAlertActivity extends StatAppCompatActivity {
    /**
     * Held only so onDestroy can dismiss the dialog; it stays null when onCreate finished early.
     */
    private AlertDialog alertDialog;

    @Override
    public String getPageName() {
        return DataMergeAlertActivity.class.getSimpleName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // The extra keys read here must match the ones written in createIntent.
        Account account = (Account) intent.getParcelableExtra("account");
        if (account == null) {
            XLogger.loge("account is null");
            finish();
            return;
        }
        List<String> argsAuthorities = intent.getStringArrayListExtra("has_data_authorities");
        // An empty list is rejected as well as a missing one: with no authorities there is nothing
        // to ask about, so the activity closes without a dialog.
        if (argsAuthorities == null || argsAuthorities.isEmpty()) {
            XLogger.loge("argsAuthorities is null or empty");
            finish();
            return;
        }
        // Defaults to false when the extra is absent, which selects the ordinary message set
        // rather than the active-on-phone one.
        boolean isActiveOnPhoneDetected = intent.getBooleanExtra("is_active_on_phone_detected", false);
        List<String> nonIdleAuthorities = fetchAuthorities(account, argsAuthorities);
        String alertMessage = buildAlertMessage(nonIdleAuthorities, isActiveOnPhoneDetected);
        this.alertDialog = createAlertDialog(alertMessage, nonIdleAuthorities);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the dialog so its window does not outlive the activity; nothing happens when
        // onCreate returned before creating it.
        isFloatingTheme();
    }

    private void isFloatingTheme() {
        if (this.alertDialog != null) {
            this.alertDialog.dismiss();
        }
    }

    private AlertDialog createAlertDialog(String alertMessage, List<String> authorities) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.data_merge_dialog_title);
        builder.setMessage(alertMessage);
        builder.setPositiveButton(R.string.merge, new DataMergeConfirmListener(this, authorities));
        builder.setNegativeButton(R.string.do_not_merge, new DataMergeCancelListener(this, authorities));
        // Back presses and outside taps cannot close the dialog, so it ends only through the merge
        // or do-not-merge button.
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DataMergeShowListener(this));
        // The dialog sits at the bottom of the screen.
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.show();
        return dialog;
    }

    final void reportDialogButtonClick(boolean mergeClicked) {
        StatReporter.recordEventWithStat("category_data_merge", "dialog_btn_clicked", new DataMergeStatCallback(this, mergeClicked));
    }

    private List<String> fetchAuthorities(Account account, List<String> potentialAuthorities) {
        ProviderFilters providerFilters = new ProviderFilters(this, account, potentialAuthorities);
        // The filter is added before getAuthorities is called, so it applies to the returned list;
        // buildAlertMessage names only the first one or two entries of that list.
        providerFilters.addFilter(SyncFilters.prioritySorter);
        return providerFilters.getAuthorities();
    }

    private String buildAlertMessage(List<String> nonIdleAuthorities, boolean isAnyDeviceActive) {
        @StringRes int resId;
        int authCount = nonIdleAuthorities.size();
        // The message is chosen on two axes: context (active on phone wins over tablet, tablet
        // over phone) and count (more than two, exactly two, or otherwise). For example, three
        // authorities on a phone with no active device give
        // data_merge_dialog_alert_msg_more_than_two.
        if (isAnyDeviceActive) {
            if (authCount > 2) {
                resId = R.string.data_merge_dialog_alert_active_on_phone_msg_more_than_two;
            } else if (authCount == 2) {
                resId = R.string.data_merge_dialog_alert_active_on_phone_msg_two;
            } else {
                resId = R.string.data_merge_dialog_alert_active_on_phone_msg_one;
            }
        } else if (Build.IS_TABLET) {
            if (authCount > 2) {
                resId = R.string.data_merge_dialog_alert_msg_more_than_two_pad;
            } else if (authCount == 2) {
                resId = R.string.data_merge_dialog_alert_msg_two_pad;
            } else {
                resId = R.string.data_merge_dialog_alert_msg_one_pad;
            }
        } else if (authCount > 2) {
            resId = R.string.data_merge_dialog_alert_msg_more_than_two;
        } else if (authCount == 2) {
            resId = R.string.data_merge_dialog_alert_msg_two;
        } else {
            resId = R.string.data_merge_dialog_alert_msg_one;
        }
        // Two or more authorities fill two placeholders with the labels of entries 0 and 1, so
        // with three entries the third is never named; a single entry fills one placeholder. Entry
        // 0 is read in every case, so the list must hold at least one authority.
        if (authCount >= 2) {
            return getString(resId, AuthorityDisplayNameHelper.getProviderLabel(this, nonIdleAuthorities.get(0)), AuthorityDisplayNameHelper.getProviderLabel(this, nonIdleAuthorities.get(1)));
        }
        return getString(resId, AuthorityDisplayNameHelper.getProviderLabel(this, nonIdleAuthorities.get(0)));
    }

    @Override
    public boolean needRecordStats() {
        return true;
    }

    public static void start(Fragment fragment, Account account, String authority, int requestCode) {
        List<String> authorities = new ArrayList<>();
        authorities.add(authority);
        // A single authority is wrapped in a list, and the active-on-phone flag is always false on
        // this path.
        startForResult(fragment, account, authorities, false, requestCode);
    }

    public static void startForResult(Fragment fragment, Account account, List<String> authorities, boolean activeOnPhone, int requestCode) {
        fragment.startActivityForResult(createIntent(fragment.getActivity(), account, authorities, activeOnPhone), requestCode);
    }

    private static Intent createIntent(Context context, Account account, List<String> authorities, boolean activeOnPhone) {
        Intent intent = new Intent(context, DataMergeAlertActivity.class);
        intent.putExtra("account", account);
        // Copied into a new ArrayList because putStringArrayListExtra accepts only an ArrayList,
        // whatever List type the caller passed.
        intent.putStringArrayListExtra("has_data_authorities", new ArrayList<>(authorities));
        intent.putExtra("is_active_on_phone_detected", activeOnPhone);
        return intent;
    }
}
