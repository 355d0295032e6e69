/*
 * A linear layout that shows one of two find-device prompts, depending on whether the feature is
 * on. `init` inflates the prompt layout, fills the open prompt with HTML that has tappable links
 * and fills the closed prompt with account-dependent text. On international builds it also shows a
 * GDPR line. Callers then use `setOpenStatus` to decide which prompt is visible.
 */
package com.miui.cloudservice.ui;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miui.cloudservice.R;
import com.miui.cloudservice.util.CloudHelper;

import app.sync.util.FindDeviceSupport;
import miui.accounts.ExtraAccountManager;
import miui.os.Build;

/**
 * Promt of Find Device
 *
 */
public class FindDevicePromptView extends LinearLayout {
    private TextView openPrompt;
    private TextView closePrompt;
    private TextView gdprPrompt;

    public FindDevicePromptView(Context context) {
        super(context);
        init();
    }

    /**
     * Runs once from the constructor and inflates the layout straight into this view, so the three
     * `findViewById` lookups below must match ids in that layout.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.find_device_prompt, this);

        openPrompt = (TextView) findViewById(R.id.prompt_open);
        closePrompt = (TextView) findViewById(R.id.prompt_close);
        gdprPrompt = (TextView) findViewById(R.id.prompt_gdpr);

        // `CloudHelper` picks this text from the current Xiaomi account and three charge-hint
        // strings: domestic, international and common.
        closePrompt.setText(CloudHelper.getHtmlText(getContext(), ExtraAccountManager.getXiaomiAccount(getContext()),
                R.string.brivator_find_device_domestic_sms_alert_with_charge_hint,
                R.string.brivator_find_device_inter_sms_alert_with_charge_hint,
                R.string.brivator_find_device_common_sms_alert_with_charge_hint));
        openPrompt.setText(Html.fromHtml(getContext().getString(R.string.brivator_find_device_guide_title)));
        // Without a link movement method, links in the HTML text would be drawn but would not
        // respond to taps.
        openPrompt.setMovementMethod(LinkMovementMethod.getInstance());

        // On other builds the GDPR line keeps whatever visibility the layout gives it.
        if (Build.IS_INTERNATIONAL_BUILD) {
            GdprPromptHelper.setGdprText(getContext(), gdprPrompt);
            gdprPrompt.setVisibility(View.VISIBLE);
        }
    }

    /**
     * When open, only the open prompt shows. When closed, the open prompt is hidden and the closed
     * prompt shows only if the device supports find device, so both can be hidden at once.
     */
    public void setOpenStatus(boolean open) {
        if (open) {
            openPrompt.setVisibility(View.VISIBLE);
            closePrompt.setVisibility(View.GONE);
        } else {
            openPrompt.setVisibility(View.GONE);
            closePrompt.setVisibility(FindDeviceSupport.isSupported(getContext()) ? View.VISIBLE : View.GONE);
        }
    }
}
