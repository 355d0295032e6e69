/*
 * Asks whether the signed-in account, shown by its display name, is the user's own, as one step of
 * the flow hosted by BrivaTorConfusionActivity. "Yes" moves the activity to its next step with
 * goNext. "No" withdraws confusion authorization, marks the device, shows a denial toast and
 * closes the activity.
 */
package com.miui.cloudservice.ui;

import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.miui.cloudservice.R;
import com.miui.cloudservice.util.CloudHelper;
import com.miui.cloudservice.util.ConfusionAuthHelper;

public class BrivaTorConfusionAccountFragment extends BrivaTorConfusionBaseFragment {
    @Override
    protected void updateContent() {
        super.updateContent();

        titleView.setText(R.string.brivator_confusion_account_title);
        // The format placeholder in the question string is filled with CloudHelper's display name
        // for the current account, read through the host activity.
        questionView.setText(String.format(hostActivity.getString(R.string.brivator_confusion_account_question), CloudHelper.getAccountDisplayName(hostActivity)));
        hintView.setText(R.string.brivator_confusion_account_hint);

        loginLayout.setVisibility(View.GONE);
        iconView.setImageResource(R.drawable.ic_stranger);
        negativeButton.setText(R.string.brivator_confusion_no);
        positiveButton.setText(R.string.brivator_confusion_yes);
    }

    @Override
    protected void onPositiveClick(Button button) {
        super.onPositiveClick(button);
        ((BrivaTorConfusionActivity) hostActivity).goNext();
    }

    @Override
    protected void onNegativeClick(Button button) {
        super.onNegativeClick(button);
        // Authorization is cleared and the device is marked before the toast and finish. Unlike
        // the "yes" path, this path never calls goNext.
        ConfusionAuthHelper.setConfusionAuthorized(hostActivity, false);
        ((BrivaTorConfusionActivity) hostActivity).markDevice();
        Toast.makeText(hostActivity, R.string.brivator_confusion_toast_deny, Toast.LENGTH_SHORT).show();
        hostActivity.finish();
    }

    @Override
    protected String getStatPageName() {
        return "BrivaTorConfusionAccountFragment";
    }
}
