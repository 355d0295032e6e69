/*
 * Displays one guide card: an image, a title and a description, inflated from a layout into this
 * LinearLayout, with a setter for each part.
 */
package com.miui.cloudservice.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miui.cloudservice.R;

public class GuideView extends LinearLayout {
    private ImageView pictureView;
    private TextView titleView;
    private TextView descView;

    public GuideView(Context context) {
        super(context);
        initViews(context);
    }

    public void setDesc(String desc) {
        descView.setText(desc);
    }

    public void setImageView(int res) {
        // The resource becomes the view's background rather than its image source, so it is
        // stretched to the view's bounds.
        pictureView.setBackgroundResource(res);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    private void initViews(Context context) {
        // Inflating with this as root attaches the layout's views as children, so the lookups
        // below search the inflated tree. The setters depend on these fields, which the
        // constructor fills.
        View view = LayoutInflater.from(context).inflate(R.layout.normal_guide_layout, this);

        pictureView = view.findViewById(R.id.iv_guide_picture);
        titleView = view.findViewById(R.id.tv_guide_title);
        descView = view.findViewById(R.id.tv_guide_desc);
    }
}
