/*
 * Privacy consent page shown on behalf of a business app. It checks the caller's SDK version and
 * package, then fills the page with the icon and texts that the business app defines as named
 * resources, resolved through its package context. onCreate reads the Intent first, and
 * onCreateView binds the views and the business info afterwards; the grant button finishes the
 * host activity with RESULT_OK.
 */
package com.miui.cloudservice.ui.sharesdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import share.sdk.SdkVersionUtils;
import com.miui.cloudservice.R;
import com.miui.cloudservice.stat.StatFragment;
import com.miui.cloudservice.util.ResourceUtils;

import miui.cloud.common.Logger;

public class SharingPrivacyFragment extends StatFragment {
    /**
     * Context of the calling business package, created in readIntentArguments; every branded
     * resource is resolved against it.
     */
    private Context businessContext;
    private int sdkVersion;

    private void readIntentArguments() {
        // An absent version reads as 0 and passes the check; a caller newer than the installed
        // SDK, for example 21 against 20, finishes the activity.
        sdkVersion = hostActivity.getIntent().getIntExtra("share_sdk_version", 0);
        if (sdkVersion > SdkVersionUtils.getSdkVersion(hostActivity)) {
            Logger.error("SharingPrivacyFragment", "SDK not support this version!");
            hostActivity.finish();
            return;
        }

        String packageName = hostActivity.getIntent().getStringExtra("share_package_name");
        // A null or empty package name finishes the activity before any package context is
        // created.
        if (TextUtils.isEmpty(packageName)) {
            Logger.error("SharingPrivacyFragment", "BusinessPackageName is needed!");
            hostActivity.finish();
            return;
        }

        // Flags 0 give access to the other package's resources without loading its code; an
        // unknown package finishes the activity.
        try {
            businessContext = hostActivity.createPackageContext(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error("SharingPrivacyFragment", "Invalid package name for create businessContext!");
            hostActivity.finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        readIntentArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.share_privacy_fragment, container, false);
        // Views must be bound before bindBusinessInfo writes into them.
        bindViews(contentView);
        bindBusinessInfo();
        return contentView;
    }

    private ImageView icon;
    private TextView mainTitle;
    private TextView introduction;
    private TextView privacyLink;
    private Button grantButton;

    private void bindViews(View contentView) {
        icon = (ImageView) contentView.findViewById(R.id.iv_privacy_icon);
        mainTitle = (TextView) contentView.findViewById(R.id.tv_privacy_app_main_title);
        introduction = (TextView) contentView.findViewById(R.id.tv_privacy_app_introduction);
        privacyLink = (TextView) contentView.findViewById(R.id.tv_privacy_addition);
        grantButton = (Button) contentView.findViewById(R.id.btn_action);
    }

    // Texts and icon come from the resources of the business app's package context.
    private void bindBusinessInfo() {
        // The lookup names are fixed, so the business package must define a drawable and strings
        // under exactly these names.
        Drawable drawable = ResourceUtils.getDrawableByName(businessContext,
                "share_sdk_business_icon");
        icon.setImageDrawable(drawable);

        mainTitle.setText(ResourceUtils.getStringByName(businessContext,
                "share_sdk_business_main_title"));
        introduction.setText(ResourceUtils.getStringByName(businessContext,
                "share_sdk_business_introduction"));

        // The link text is this app's own string; LinkMovementMethod makes the links inside it
        // clickable.
        privacyLink.setText(R.string.share_sdk_privacy_link_description);
        privacyLink.setMovementMethod(LinkMovementMethod.getInstance());

        grantButton.setText(ResourceUtils.getStringByName(businessContext,
                "share_sdk_business_btn_grant_permission_text"));
        grantButton.setOnClickListener(new GrantPermissionClickListener(this));
    }

    @Override
    protected String getStatPageName() {
        return "SharingPrivacyFragment";
    }
}
