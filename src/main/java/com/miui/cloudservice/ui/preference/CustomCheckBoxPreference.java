/*
 * A check-box preference that, on each bind, keeps references to the bound row and its summary
 * text. On Android 13 and later it also sets phrase-based word breaking on that summary.
 */
package com.miui.cloudservice.ui.preference;

import android.content.Context;
import android.graphics.text.LineBreakConfig;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceViewHolder;

import miuix.preference.CheckBoxPreference;

public class CustomCheckBoxPreference extends CheckBoxPreference {

    private View itemView;

    private TextView summaryView;

    public CustomCheckBoxPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CustomCheckBoxPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public CustomCheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomCheckBoxPreference(Context context) {
        super(context);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // Both fields are replaced on every bind, so they always point at the most recently bound
        // row.
        itemView = holder.itemView;
        summaryView = (TextView) holder.findViewById(android.R.id.summary);
        // setLineBreakWordStyle and the phrase style exist only from API 33, so older releases
        // keep their default line breaking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            summaryView.setLineBreakWordStyle(LineBreakConfig.LINE_BREAK_WORD_STYLE_PHRASE);
        }
    }
}
