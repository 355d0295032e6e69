/*
 * Header preference whose layout shows an optional subtitle, link text and divider, all read once
 * from XML attributes at construction and applied again on each bind; it never reports itself as
 * selectable.
 */
package com.miui.cloudservice.keychain.ui.customview;

import util.AccessibilityUtils;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceViewHolder;

import com.miui.cloudservice.R;

import miuix.preference.CommentPreference;

public class E2EEHeaderPreference extends CommentPreference {
    String subtitleText = null;
    String linkText = null;
    boolean showDivider = false;

    public E2EEHeaderPreference(final Context context,
            final AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(context, attrs);
    }

    public E2EEHeaderPreference(final Context context, final AttributeSet attrs,
            final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadAttributes(context, attrs);
    }

    /**
     * The layout is set first, and the TypedArray is recycled once the three values are copied
     * into fields, so later binds read only the fields.
     */
    private void loadAttributes(final Context context, final AttributeSet attrs) {
        setLayoutResource(R.layout.preference_e2ee_header);
        final TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.E2EEHeaderPreference, 0, 0);
        subtitleText = a.getString(R.styleable.E2EEHeaderPreference_subtitle);
        linkText = a.getString(R.styleable.E2EEHeaderPreference_link);
        showDivider = a.getBoolean(R.styleable.E2EEHeaderPreference_showDivider, false);
        a.recycle();
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // A missing subtitle attribute hides the view rather than leaving empty or earlier text on
        // screen.
        if (subtitleText != null) {
            TextView subtitleView = (TextView) holder.findViewById(R.id.header_subtitle);
            subtitleView.setText(subtitleText);
            subtitleView.setVisibility(View.VISIBLE);
        } else {
            holder.findViewById(R.id.header_subtitle).setVisibility(View.GONE);
        }
        // Without a link attribute nothing is touched, so the layout's own text for header_link
        // stays.
        if (linkText != null) {
            ((TextView) holder.findViewById(R.id.header_link)).setText(linkText);
        }
        if (showDivider) {
            holder.findViewById(R.id.header_divider).setVisibility(View.VISIBLE);
        } else {
            holder.findViewById(R.id.header_divider).setVisibility(View.GONE);
        }
        // Runs after all visibility changes, on the finished item view.
        AccessibilityUtils.setupAccessibility(holder.itemView);
    }

    /**
     * Reports the header as not selectable, whatever its content.
     */
    @Override
    public boolean isItemSelectable() {
        return false;
    }
}
