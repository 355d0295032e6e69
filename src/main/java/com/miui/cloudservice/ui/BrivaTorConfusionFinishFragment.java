/*
 * Final confusion-flow screen: a success icon and message with only a positive button. Tapping the
 * button marks the device through BrivaTorConfusionActivity and finishes the host activity.
 */
package com.miui.cloudservice.ui;

import android.view.View;
import android.widget.Button;

import com.miui.cloudservice.R;

public class BrivaTorConfusionFinishFragment extends BrivaTorConfusionBaseFragment {
    @Override
    protected void updateContent() {
        super.updateContent();

        titleView.setText(R.string.brivator_confusion_finish_title);
        questionView.setText(R.string.brivator_confusion_finish_message);
        hintView.setText(R.string.brivator_confusion_finish_hint);

        loginLayout.setVisibility(View.GONE);
        iconView.setImageResource(R.drawable.ic_circle_success);
        // With GONE the negative button takes no space and cannot be tapped, so its click hook is
        // never reached.
        setNegativeButtonVisibility(View.GONE);
        positiveButton.setText(R.string.brivator_confusion_ok);
    }

    @Override
    protected void onPositiveClick(Button button) {
        super.onPositiveClick(button);
        ((BrivaTorConfusionActivity) hostActivity).markDevice();
        hostActivity.finish();
    }

    @Override
    protected String getStatPageName() {
        return "BrivaTorConfusionFinishFragment";
    }
}
