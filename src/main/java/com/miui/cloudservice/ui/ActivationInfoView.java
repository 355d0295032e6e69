/*
 * Builds a card from a layout: a description text whose links respond to taps, and a timestamp
 * line that showInfo later fills with text and color and makes visible.
 */
package com.miui.cloudservice.ui;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.miui.cloudservice.R;
import com.miui.cloudservice.util.CloudHelper;

public class ActivationInfoView extends FrameLayout {
    private TextView timeStampView;

    public ActivationInfoView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_activation_info, this, true);
        this.timeStampView = (TextView) findViewById(R.id.tv_activation_info_time_stamp);
        TextView textView = (TextView) findViewById(R.id.tv_activation_info_card_description);
        // The feature flag picks which description string is used. The string is formatted with a
        // link address, then parsed as HTML. setMovementMethod on the next line makes those links
        // clickable.
        textView.setText(Html.fromHtml(getContext().getString(CloudHelper.isFeatureEnabled() ? R.string.device_activation_card_description : R.string.device_activation_card_description_china, "https://shop.example/aftersale/policy/34")));
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void showInfo(String text, int color) {
        this.timeStampView.setText(text);
        this.timeStampView.setTextColor(color);
        this.timeStampView.setVisibility(View.VISIBLE);
    }
}
