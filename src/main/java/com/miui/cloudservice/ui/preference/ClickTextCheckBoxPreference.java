/*
 * A checkbox preference whose summary can carry links that respond to taps. After the standard
 * binding, LinkMovementMethod is set on the summary view so that link spans in the summary text
 * receive clicks.
 */
package com.miui.cloudservice.ui.preference;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.preference.PreferenceViewHolder;

import miuix.preference.CheckBoxPreference;

public class ClickTextCheckBoxPreference extends CheckBoxPreference {

    public ClickTextCheckBoxPreference(Context context) {
        super(context);
    }

    public ClickTextCheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClickTextCheckBoxPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        TextView summaryView = (TextView) holder.findViewById(android.R.id.summary);
        // Layouts without a summary view are skipped.
        if (summaryView != null) {
            summaryView.setLinksClickable(true);
            summaryView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }
}
