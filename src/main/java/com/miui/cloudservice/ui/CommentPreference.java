/*
 * Preference row that shows a comment in R.layout.preference_comment. setCommentText stores the
 * text and calls notifyChanged so the row is rebound, and onBindViewHolder writes the text into
 * tv_comment. Through ItemCallback it reports itself as neither emphasized nor using the item
 * background.
 */
package com.miui.cloudservice.ui;

import com.miui.cloudservice.R;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;


import style.ItemCallback;

/**
 * Preference inner comment
 */
public class CommentPreference extends Preference implements ItemCallback {
    private String commentText;

    public CommentPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.preference_comment);
    }

    public void setCommentText(String commentText) {
        this.commentText = commentText;
        notifyChanged();
    }

    @Override
    public boolean isEmphasized() {
        return false;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        TextView commentView = (TextView) holder.findViewById(R.id.tv_comment);
        // With null or empty text the view is left untouched and keeps its current text.
        if (commentView != null && !TextUtils.isEmpty(commentText)) {
            commentView.setText(commentText);
        }
        helper.AccessibilityUtils.adjustItemView(holder.itemView);
    }

    @Override
    public boolean useItemBackground() {
        return false;
    }
}
