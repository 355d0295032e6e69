/*
 * Builds a provisioning step with one Find Device switch and text that depends on
 * CloudHelper.isFeatureEnabled, telephony support and tablet builds. onCreateView inflates the
 * layout into the base fragment's provision container, binds the views, fills them in setupViews
 * and labels the next button from the switch. The switch state is kept in CloudServicePrefs under
 * enable_find_device, defaulting to true, and the switch listener both updates the button and
 * writes that preference. saveFindDeviceState writes a chosen value to a global setting and a
 * permission flag, while reportFindDeviceAgreement posts a policy agreement.
 */
package com.miui.cloudservice.ui;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.StringRes;

import app.sync.util.FindDeviceSupport;

import com.miui.cloudservice.R;
import com.miui.cloudservice.util.PermissionUtils;

import miui.accounts.ExtraAccountManager;
import miui.os.Build;

import miuix.slidingwidget.widget.SlidingButton;

public class EnableFindDeviceSettingsFragment extends CloudServiceProvisionBaseFragment {
    Activity hostActivity;

    private TextView descriptionText;
    SlidingButton findDeviceSwitch;
    private TextView gdprText;

    private TextView privacyDetailText;
    /**
     * Read from the sim_alert_showed argument in onCreate; false when no arguments were passed.
     */
    private boolean simAlertShown;
    private TextView simAlertText;

    private TextView titleText;

    private View switchContainer;

    private boolean isFindDeviceEnabled() {
        // Defaults to true, so the switch starts on until the user turns it off.
        return com.miui.cloudservice.util.CloudServicePrefs.getBoolean(activity, "enable_find_device", true);
    }

    private void setupViews() {
        setTitleResId(R.string.find_device);
        setSubTitle("");
        setPreviewImage(getResources().getDrawable(R.drawable.provision_finddevice_preview));
        // The primary and secondary actions, the switch container and the switch each get their
        // own listener class holding this fragment.
        setPrimaryClickListener(new RunOnClickListener(this));
        setSecondaryClickListener(new ContinueClickListener(this));
        switchContainer.setOnClickListener(new SwitchContainerClickListener(this));
        // The initial state is set before the change listener is attached, so restoring it neither
        // writes the preference nor updates the button.
        findDeviceSwitch.setChecked(isFindDeviceEnabled());
        findDeviceSwitch.setOnCheckedChangeListener(new SwitchCheckedListener(this));
        Account account = ExtraAccountManager.getXiaomiAccount(getActivity());
        // With the feature enabled, the description, the optional SIM alert and the GDPR text are
        // shown, the detailed privacy text is hidden, and the method returns. Otherwise the
        // reverse set is shown below.
        if (com.miui.cloudservice.util.CloudHelper.isFeatureEnabled()) {
            descriptionText.setVisibility(View.VISIBLE);
            com.miui.cloudservice.util.UiUtils.setProvisionText(getActivity(), descriptionText);
            if (FindDeviceSupport.hasTelephonyFeature(getActivity())) {
                // getHtmlText is given the account and three variants (domestic, international,
                // common); this alert appears only on devices with telephony.
                simAlertText.setText(com.miui.cloudservice.util.CloudHelper.getHtmlText(getActivity(), account,
                        R.string.brivator_find_device_domestic_sms_alert_with_charge_hint,
                        R.string.brivator_find_device_inter_sms_alert_with_charge_hint,
                        R.string.brivator_find_device_common_sms_alert_with_charge_hint));
                simAlertText.setVisibility(View.VISIBLE);
            } else {
                simAlertText.setVisibility(View.GONE);
            }
            gdprText.setVisibility(View.VISIBLE);
            com.miui.cloudservice.ui.GdprPromptHelper.setGdprText(getActivity(), gdprText);
            privacyDetailText.setVisibility(View.GONE);
            return;
        }
        descriptionText.setVisibility(View.GONE);
        simAlertText.setVisibility(View.GONE);
        gdprText.setVisibility(View.GONE);
        privacyDetailText.setVisibility(View.VISIBLE);
        String htmlText;
        if (FindDeviceSupport.hasTelephonyFeature(getActivity())) {
            @StringRes int messageRes;
            if (Build.IS_TABLET) {
                messageRes = com.miui.cloudservice.util.CloudHelper.chooseByLocalChannel(getActivity(), account, R.string.privacy_doc_finddevice_with_telephony_feature_pad_with_domestic_charge_hint, R.string.privacy_doc_finddevice_with_telephony_feature_pad_inter_with_charge_hint, R.string.privacy_doc_finddevice_with_telephony_feature_pad_with_common_charge_hint);
            } else {
                messageRes = com.miui.cloudservice.util.CloudHelper.chooseByLocalChannel(getActivity(), account, R.string.privacy_doc_finddevice_with_telephony_feature_phone_with_domestic_charge_hint, R.string.privacy_doc_finddevice_with_telephony_feature_phone_with_inter_charge_hint, R.string.privacy_doc_finddevice_with_telephony_feature_phone_with_common_charge_hint);
            }
            // The charge-hint variants take the number 1 as their first format argument, ahead of
            // the two URLs, while the strings used without telephony take only the two URLs.
            htmlText = getString(messageRes, 1, getString(R.string.user_agreement_url), getString(R.string.privacy_policy_url));
        } else {
            htmlText = getString(Build.IS_TABLET ? R.string.privacy_doc_finddevice_pad : R.string.privacy_doc_finddevice_phone, getString(R.string.user_agreement_url), getString(R.string.privacy_policy_url));
        }
        // Html.fromHtml turns the links into spans and LinkMovementMethod makes them clickable;
        // without the movement method the links would show but not respond.
        privacyDetailText.setText(Html.fromHtml(htmlText));
        privacyDetailText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    final void reportFindDeviceAgreement() {
        // An agreement is posted only when the feature flag is off, the same branch in which the
        // privacy detail text is shown, and only if the switch is on.
        if (!com.miui.cloudservice.util.CloudHelper.isFeatureEnabled() && findDeviceSwitch.isChecked()) {
            new com.miui.cloudservice.privacy.AgreePolicyTask(activity, null, com.miui.cloudservice.privacy.PrivacyPolicyStore.PolicyType.FIND_DEVICE, "1.0.0").execute(new Void[0]);
        }
    }

    final void updateProceedButton() {
        // nextButton may be null, in which case the label update is skipped. When set, a checked
        // switch shows agree_and_continue and an unchecked one shows brivator_proceed.
        if (nextButton != null) {
            if (findDeviceSwitch.isChecked()) {
                nextButton.setText(R.string.agree_and_continue);
            } else {
                nextButton.setText(R.string.brivator_proceed);
            }
        }
    }

    @Override
    protected String getPageName() {
        return "EnableFindDeviceSettingsFragment";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hostActivity = getActivity();
        // FindDeviceSettingsActivity always sets arguments; MXSettingsActivity sets none without an
        // account.
        simAlertShown = getArguments() != null && getArguments().getBoolean("sim_alert_showed", false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // Inflated straight into the base view's provision_container with attachToRoot true, so
        // the returned rootView already contains it.
        View contentView = inflater.inflate(R.layout.enable_find_device_settings, (ViewGroup) rootView.findViewById(R.id.provision_container), true);
        bindViews(contentView);
        // bindViews must run first, since setupViews and updateProceedButton use the fields it
        // assigns.
        setupViews();
        updateProceedButton();
        return rootView;
    }

    static void saveFindDeviceState(Context context, boolean enableFindDevice) {
        // Stored as 1 or 0 in Settings.Global under provision_findDevice_enabled and mirrored into
        // the permission flag.
        Settings.Global.putInt(context.getContentResolver(), "provision_findDevice_enabled", enableFindDevice ? 1 : 0);
        PermissionUtils.setPermissionFlag(context, "key_user_agree_finddevice_compliance_permission", enableFindDevice);
    }

    /**
     * Static entry point so the listener class can store the value through the private setter.
     */
    static void storeFindDeviceEnabled(EnableFindDeviceSettingsFragment fragment, boolean enabled) {
        fragment.setFindDeviceEnabled(enabled);
    }

    private void bindViews(View contentView) {
        simAlertText = contentView.findViewById(R.id.tv_sim_alert_dspt);
        descriptionText = contentView.findViewById(R.id.tv_dspt);
        titleText = contentView.findViewById(R.id.provision_title);
        // The title uses the same string that setupViews later passes to setTitleResId.
        titleText.setText(R.string.find_device);
        switchContainer = contentView.findViewById(R.id.provision_sw_container);
        findDeviceSwitch = contentView.findViewById(R.id.provision_sw);
        gdprText = contentView.findViewById(R.id.finddevice_gdpr);
        privacyDetailText = contentView.findViewById(R.id.finddevice_detailed_privacy_tv);
    }

    private void setFindDeviceEnabled(boolean enabled) {
        com.miui.cloudservice.util.CloudServicePrefs.setBoolean(activity, "enable_find_device", enabled);
    }
}
