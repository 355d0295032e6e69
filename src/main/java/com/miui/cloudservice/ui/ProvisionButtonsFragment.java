/*
 * Helpers for provision pages that show the local next or back button with the given text and
 * listener, while hiding the matching global button.
 */
package com.miui.cloudservice.ui;

import android.content.res.ColorStateList;
import android.view.View;

public class ProvisionButtonsFragment extends miuix.provision.ProvisionFragment {
    /**
     * Here the primary button is the next button, whereas CloudServiceProvisionBaseFragment treats
     * the back button as primary.
     */
    protected void showPrimaryButton(int textRes, View.OnClickListener onClickListener) {
        this.nextButton.setVisibility(View.VISIBLE);
        this.nextButton.setText(textRes);
        this.nextButton.setOnClickListener(onClickListener);
        this.globalNextButton.setVisibility(View.GONE);
    }

    protected void showSecondaryButton(int textRes, View.OnClickListener onClickListener) {
        this.backButton.setVisibility(View.VISIBLE);
        this.backButton.setText(textRes);
        this.backButton.setOnClickListener(onClickListener);
        this.globalBackButton.setVisibility(View.GONE);
    }

    protected void hideButtons() {
        // Only the back pair is hidden; the next buttons keep their visibility.
        this.backButton.setVisibility(View.GONE);
        this.globalBackButton.setVisibility(View.GONE);
    }

    protected void setSecondaryTextColor(ColorStateList colorStateList) {
        this.backButton.setTextColor(colorStateList);
    }
}
