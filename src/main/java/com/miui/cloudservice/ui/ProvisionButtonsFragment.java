package com.miui.cloudservice.ui;

import android.content.res.ColorStateList;
import android.view.View;

/**
 * 0 and 8 are View.VISIBLE and View.GONE. Showing a button through these methods hides its paired
 * alternate view.
 */
public class ProvisionButtonsFragment extends miuix.provision.m {
    protected void showPrimaryButton(int i, View.OnClickListener onClickListener) {
        this.e.setVisibility(0);
        this.e.setText(i);
        this.e.setOnClickListener(onClickListener);
        this.l.setVisibility(8);
    }

    protected void showSecondaryButton(int i, View.OnClickListener onClickListener) {
        this.i_3.setVisibility(0);
        this.i_3.setText(i);
        this.i_3.setOnClickListener(onClickListener);
        this.k.setVisibility(8);
    }

    /**
     * Only the secondary button and its alternate are hidden. The primary button is left as is.
     */
    protected void hideButtons() {
        this.i_3.setVisibility(8);
        this.k.setVisibility(8);
    }

    protected void setSecondaryTextColor(ColorStateList colorStateList) {
        this.i_3.setTextColor(colorStateList);
    }
}
