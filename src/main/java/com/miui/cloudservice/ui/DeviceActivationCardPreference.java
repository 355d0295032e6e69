/*
 * Card preference that shows a device activation status line and a policy text with tappable HTML
 * links. setStatus stores the text and color and pushes them to the status view at once if it has
 * already been bound. onBindViewHolder captures that view into linkView, fills the policy text and
 * then reapplies the stored status. As a result, a status set before the first bind appears as
 * soon as the card is bound.
 */
package com.miui.cloudservice.ui;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.miui.cloudservice.R;
import com.miui.cloudservice.util.CloudHelper;

import style.ItemCallback;

/**
 * Preference of Card to display device activation status.
 */
public class DeviceActivationCardPreference
        extends Preference
        implements ItemCallback {

    /**
     * Status view from the latest bind; it stays null until onBindViewHolder first runs, so
     * refreshStatus skips the update before then.
     */
    private TextView linkView;
    private String statusText;
    /**
     * Until setStatus is called the status is null text in color 0, the int value of fully
     * transparent.
     */
    private int statusColor;

    public DeviceActivationCardPreference(Context context) {
        this(context, null);
    }

    public DeviceActivationCardPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DeviceActivationCardPreference(Context context,
                                          AttributeSet attrs,
                                          int defStyleAttr) {
        super(context, attrs, defStyleAttr, R.style.device_activation_card);
    }

    private void bindPolicyLink(PreferenceViewHolder holder) {
        linkView = (TextView) holder.findViewById(R.id.tv_activation_status);
        TextView policiesView = (TextView) holder.findViewById(R.id.tv_activation_policy);
        // CloudHelper.isFeatureEnabled picks one of two policy strings. The chosen string is
        // formatted with 3, 5 and a policy address, and Html.fromHtml turns its markup into spans.
        policiesView.setText(Html.fromHtml(
                         getContext().getString(!CloudHelper.isFeatureEnabled()
                                 ? R.string.device_activation_policy_special
                                 : R.string.device_activation_policy,
                                 3, 5, "https://support.example/aftersale/policy/34")));
        // LinkMovementMethod lets the links produced by Html.fromHtml respond to taps.
        policiesView.setMovementMethod(LinkMovementMethod.getInstance());
        refreshStatus();
    }

    private void refreshStatus() {
        if (linkView != null) {
            linkView.setText(statusText);
            linkView.setTextColor(statusColor);
            linkView.setVisibility(View.VISIBLE);
        }
    }

    public void setStatus(String text, int color) {
        statusText = text;
        statusColor = color;
        refreshStatus();
    }

    @Override
    public boolean isEmphasized() {
        return false;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        bindPolicyLink(holder);
    }

    @Override
    public boolean useItemBackground() {
        return true;
    }
}
