/*
 * Opening screen of the confusion flow. It shows a question with the model text from
 * BrivaTorConfusionActivity formatted into it. "Yes" ends the flow by marking the device, showing
 * a confirmation toast and finishing, while "no" advances with goNext, the reverse of the account
 * screen's button roles.
 */
package com.miui.cloudservice.ui;

import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.miui.cloudservice.R;

public class BrivaTorConfusionEntranceFragment extends BrivaTorConfusionBaseFragment {
    @Override
    protected void updateContent() {
        super.updateContent();

        // The host is cast to BrivaTorConfusionActivity, so this fragment must be attached to that
        // activity or the cast fails.
        String modelText = ((BrivaTorConfusionActivity) hostActivity).getModelText();
        titleView.setText(R.string.brivator_confusion_entrance_title);
        questionView.setText(String.format(getString(R.string.brivator_confusion_entrance_question), modelText));
        hintView.setText(R.string.brivator_confusion_entrance_hint);

        loginLayout.setVisibility(View.GONE);
        iconView.setImageResource(R.drawable.ic_brivator);
        negativeButton.setText(R.string.brivator_confusion_no);
        positiveButton.setText(R.string.brivator_confusion_yes);
    }

    @Override
    protected void onPositiveClick(Button button) {
        super.onPositiveClick(button);
        ((BrivaTorConfusionActivity) hostActivity).markDevice();
        Toast.makeText(hostActivity, R.string.brivator_confusion_toast_confirm, Toast.LENGTH_SHORT).show();
        hostActivity.finish();
    }

    @Override
    protected void onNegativeClick(Button button) {
        super.onNegativeClick(button);
        ((BrivaTorConfusionActivity) hostActivity).goNext();
    }

    @Override
    protected String getStatPageName() {
        return "BrivaTorConfusionEntranceFragment";
    }
}
