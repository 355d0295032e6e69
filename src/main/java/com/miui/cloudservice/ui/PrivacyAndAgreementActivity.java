/*
 * A screen that shows the privacy and agreement layout. The static `start` helper opens it from a
 * given context.
 */
package com.miui.cloudservice.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.miui.cloudservice.R;
import com.miui.cloudservice.stat.StatAppCompatActivity;

public class PrivacyAndAgreementActivity extends StatAppCompatActivity {

    /**
     * Uses `context.startActivity` as given and adds no intent flags.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, PrivacyAndAgreementActivity.class);
        context.startActivity(intent);
    }

    @Override
    public String getPageName() {
        return PrivacyAndAgreementActivity.class.getSimpleName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_and_agreement);
    }

}
