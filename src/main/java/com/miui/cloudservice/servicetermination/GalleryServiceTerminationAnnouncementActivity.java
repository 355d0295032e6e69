/*
 * Shows a screen announcing the end of the gallery cloud service, built from one deadline string
 * passed in the launching intent under gallery_service_terminate_ddl. onCreate reads that extra
 * first and finishes without inflating the layout when it is missing or empty. Otherwise it fills
 * three statements with the deadline and builds a fourth with a tappable link. The back button
 * finishes the activity, while the link and the cloud space button hand this activity to
 * ServiceTerminationHelper.
 */
package com.miui.cloudservice.servicetermination;

import base.BaseActivity;

import logging.Logger;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.miui.cloudservice.R;

import termination.ServiceTerminationHelper;

public class GalleryServiceTerminationAnnouncementActivity extends BaseActivity {
    @Override
    public String getActivityName() {
        return GalleryServiceTerminationAnnouncementActivity.class.getSimpleName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The deadline string is passed unchanged as a format argument to three statement strings
        // below, so it is never parsed here.
        String statTime = getIntent().getStringExtra("gallery_service_terminate_ddl");
        // Checking before setContentView means a bad launch never shows a half-filled screen;
        // isEmpty covers both a missing extra (null) and an empty string.
        if (TextUtils.isEmpty(statTime)) {
            Logger.error("TerminationAnnouncementActivity", "wrong arg gallery_service_terminate_ddl");
            finish();
            return;
        }

        setContentView(R.layout.activity_gallery_service_termination_announcement);

        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView dueDateTextView = findViewById(R.id.tv_ddl_statement);
        dueDateTextView.setText(getString(R.string.gallery_service_termination_ddl_statement, statTime));

        TextView reasonStatementTextView = findViewById(R.id.tv_reason_statement);

        String learnMoreText = getString(R.string.gallery_service_termination_reason_button);
        String reasonStatement = getString(R.string.gallery_service_termination_reason_statement,
                learnMoreText);

        // The button text is formatted into the statement, so its position is found by searching
        // the final string; e.g. a 40-character statement holding a 10-character button text at
        // index 30 gives a span from 30 to 40.
        int start = reasonStatement.indexOf(learnMoreText);
        int end = start + learnMoreText.length();

        SpannableString spanner = new SpannableString(reasonStatement);
        spanner.setSpan(new ForegroundColorSpan(getColor(R.color.link_text)), start, end,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // The click span covers the same range as the colour span, so the coloured text is exactly
        // the part that reacts to taps.
        spanner.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                ServiceTerminationHelper.openTerminationReason(GalleryServiceTerminationAnnouncementActivity.this);
            }

            @Override
            public void updateDrawState(TextPaint textPaint) {
                super.updateDrawState(textPaint);
                // Keeps the colour from the span above but drops the underline that ClickableSpan
                // draws by default.
                textPaint.setUnderlineText(false);
            }
        }, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        // Without LinkMovementMethod, taps on the TextView would not reach the ClickableSpan.
        reasonStatementTextView.setMovementMethod(LinkMovementMethod.getInstance());
        reasonStatementTextView.setText(spanner);

        TextView storageStatementTextView = findViewById(R.id.tv_storage_statement);
        storageStatementTextView.setText(getString(R.string.gallery_service_termination_storage_manage_statement, statTime));

        findViewById(R.id.btn_open_cloud_space_manager).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ServiceTerminationHelper.openCloudSpaceManager(GalleryServiceTerminationAnnouncementActivity.this);
            }
        });

        TextView deleteDataStatementTextView = findViewById(R.id.tv_delete_data_statement);
        deleteDataStatementTextView.setText(getString(R.string.gallery_service_termination_delete_data_statement, statTime));
    }
}
