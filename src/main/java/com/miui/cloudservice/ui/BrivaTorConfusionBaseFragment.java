/*
 * Shared base for the confusion-flow screens. onCreateView inflates one common layout, binds its
 * views into protected fields, and wires both buttons and the forgot-password text to this
 * fragment's onClick. Only after that does it call updateContent, so subclasses can set texts and
 * icons on views that are already bound. onClick routes button taps to the empty onNegativeClick
 * and onPositiveClick hooks that subclasses override. The forgot-password text instead starts the
 * account find-password action.
 */
package com.miui.cloudservice.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miui.cloudservice.R;
import com.miui.cloudservice.stat.StatFragment;

import miuix.androidbasewidget.widget.EditText;

public abstract class BrivaTorConfusionBaseFragment extends StatFragment {
    protected LinearLayout layoutTitle;
    protected TextView titleView;
    protected TextView questionView;
    protected ImageView iconView;
    protected TextView hintView;
    protected RelativeLayout loginLayout;
    protected TextView accountNameView;
    protected TextView forgetPasswordView;
    protected EditText passwordInput;
    protected Button negativeButton;
    protected Button positiveButton;

    /**
     * Hook run once at the end of onCreateView. Every view field is already bound by then, so
     * overrides may use the fields directly.
     */
    protected void updateContent() {

    }

    protected void onPositiveClick(Button positive) {

    }

    protected void onNegativeClick(Button negative) {

    }

    /**
     * Usable only after onCreateView has bound negativeButton; before that the field is null.
     */
    protected void setNegativeButtonVisibility(int visibility) {
        negativeButton.setVisibility(visibility);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Views are matched by identity, so only the bound instances reach the hooks. A click from
        // any other view does nothing here beyond super.onClick.
        if (negativeButton == view) {
            onNegativeClick(negativeButton);
        } else if (positiveButton == view) {
            onPositiveClick(positiveButton);
        } else if (forgetPasswordView == view) {
            startActivity(new Intent("com.xiaomi.account.action.FIND_PASSWORD"));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.brivator_confusion, null);
        layoutTitle = contentView.findViewById(R.id.layout_title);
        titleView = contentView.findViewById(R.id.tv_title);
        questionView = contentView.findViewById(R.id.tv_question);
        iconView = contentView.findViewById(R.id.iv_icon);
        hintView = contentView.findViewById(R.id.tv_hint);
        loginLayout = contentView.findViewById(R.id.layout_login);
        accountNameView = contentView.findViewById(R.id.tv_account_name);
        forgetPasswordView = contentView.findViewById(R.id.tv_forget_password);
        passwordInput = contentView.findViewById(R.id.et_password);
        forgetPasswordView.setOnClickListener(this);
        negativeButton = contentView.findViewById(R.id.btn_negative);
        positiveButton = contentView.findViewById(R.id.btn_positive);
        negativeButton.setOnClickListener(this);
        positiveButton.setOnClickListener(this);
        updateContent();
        return contentView;
    }
}
