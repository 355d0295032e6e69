/*
 * One row of the payment channel list, showing a channel's icon and title beside a check box, and
 * implementing Checkable so a single-choice ListView can mark the chosen row.
 */
package com.miui.cloudservice.hybrid;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miui.cloudservice.R;

public class PayInfoChannelItemView extends LinearLayout implements Checkable {
    private CheckBox choiceBox;
    private ImageView iconView;
    private TextView titleView;

    public PayInfoChannelItemView(Context context) {
        super(context);
    }

    public PayInfoChannelItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isChecked() {
        return this.choiceBox.isChecked();
    }

    /**
     * Child views are found only after inflation finishes, so the checked-state methods and
     * setters need a view inflated from its layout.
     */
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.titleView = (TextView) findViewById(R.id.pay_channel_title);
        this.iconView = (ImageView) findViewById(R.id.pay_channel_icon);
        this.choiceBox = (CheckBox) findViewById(R.id.pay_channel_choice);
    }

    public void setChecked(boolean checked) {
        this.choiceBox.setChecked(checked);
    }

    public void setIcon(String iconUrl) {
        // Picasso fetches the icon asynchronously and sets it on the image view.
        com.squareup.picasso.Picasso.get().load(iconUrl).into(this.iconView);
    }

    public void setTitle(CharSequence title) {
        this.titleView.setText(title);
    }

    public void toggle() {
        this.choiceBox.toggle();
    }
}
