/*
 * A preference row with its own layout and widget layout that can show an icon, a title with a
 * trailing drawable, a summary, an arrow and an extra bottom line of text. Each setter stores a
 * value in a field and calls notifyChanged so the row is rebound, and onBindViewHolder then
 * applies the fields to the views found in the holder. The emphasis flag and the item background
 * choice are reported through the ItemCallback methods.
 */
package com.miui.cloudservice.ui;

import com.miui.cloudservice.R;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;


import style.ItemCallback;

/**
 * Custom preference entry.
 */
public class CustomTextPreference extends Preference implements ItemCallback {

    /**
     * Null keeps the title colour defined by the layout.
     */
    private Integer titleColor = null;

    /**
     * Null leaves the bottom view's colour as the layout defines it; once set, it is applied on
     * every bind.
     */
    private Integer bottomTextColor = null;

    private boolean arrowVisible = false;

    /**
     * Exposed through isEmphasized for ItemCallback; onBindViewHolder does not read it.
     */
    private boolean emphasized = false;

    private Drawable titleDrawable = null;

    /**
     * Null hides the bottom text view; any other value, including an empty string, shows it.
     */
    private String bottomText = null;

    /**
     * When false, the item view is passed to AccessibilityUtils.adjustItemView on each bind.
     */
    private boolean dividerEnabled = true;

    public CustomTextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both layouts must supply the ids looked up in onBindViewHolder; the icon, title, summary
        // and bottom views are used without null checks, while the arrow view may be absent.
        setLayoutResource(R.layout.preference_custom_text);
        setWidgetLayoutResource(R.layout.preference_custom_text_widget);
    }

    public void setArrowVisible(boolean visible) {
        arrowVisible = visible;
        // notifyChanged makes the preference rebind, so the new value reaches the view in the next
        // onBindViewHolder.
        notifyChanged();
    }

    public void setDividerEnabled(boolean shouldDivide) {
        dividerEnabled = shouldDivide;
        notifyChanged();
    }

    @Override
    public boolean isEmphasized() {
        return emphasized;
    }

    public void setBottomText(String text) {
        bottomText = text;
        notifyChanged();
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        ImageView iconView = (ImageView) holder.findViewById(android.R.id.icon);
        TextView titleView = (TextView) holder.findViewById(android.R.id.title);
        TextView summaryView = (TextView) holder.findViewById(android.R.id.summary);
        AppCompatImageView arrowView = (AppCompatImageView) holder.findViewById(R.id.iv_arrow);
        TextView bottomView = (TextView) holder.findViewById(R.id.tv_bottom_text);
        // Both branches set visibility because row views can be reused, and a view left visible
        // from an earlier bind would otherwise keep a stale icon.
        if (getIcon() != null) {
            iconView.setImageDrawable(getIcon());
            iconView.setVisibility(View.VISIBLE);
        } else {
            iconView.setVisibility(View.GONE);
        }
        if (getTitle() != null) {
            titleView.setText(getTitle());
            if (titleColor != null) {
                titleView.setTextColor(titleColor);
            }
            if (titleDrawable != null) {
                // Bounds are set from the drawable's minimum size because setCompoundDrawables,
                // unlike the WithIntrinsicBounds variant, draws with whatever bounds the drawable
                // already has.
                titleDrawable.setBounds(0, 0,
                        titleDrawable.getMinimumWidth(), titleDrawable.getMinimumHeight());
                titleView.setCompoundDrawables(null, null, titleDrawable, null);
                titleView.setCompoundDrawablePadding(
                        getContext().getResources().getDimensionPixelOffset(R.dimen.title_drawable_padding));
            } else {
                // Clearing the drawables keeps a reused title view from showing the drawable of an
                // earlier bind.
                titleView.setCompoundDrawables(null, null, null, null);
            }
        }
        if (getSummary() != null) {
            summaryView.setText(getSummary());
            summaryView.setVisibility(View.VISIBLE);
        } else {
            summaryView.setVisibility(View.GONE);
        }
        if (arrowView != null) {
            arrowView.setVisibility(arrowVisible ? View.VISIBLE : View.GONE);
        }
        if (!dividerEnabled) {
            helper.AccessibilityUtils.adjustItemView(holder.itemView);
        }
        if (bottomTextColor != null) {
            bottomView.setTextColor(bottomTextColor);
        }
        // The colour above is applied even when the view ends up hidden, so it is already in place
        // if text is set later.
        if (bottomText != null) {
            bottomView.setText(bottomText);
            bottomView.setVisibility(View.VISIBLE);
        } else {
            bottomView.setVisibility(View.GONE);
        }
    }

    public void setBottomTextColor(int color) {
        bottomTextColor = color;
        notifyChanged();
    }

    @Override
    public boolean useItemBackground() {
        // Always true, so ItemCallback callers give this row the item background.
        return true;
    }

    public void setTitleDrawable(Drawable drawable) {
        titleDrawable = drawable;
        notifyChanged();
    }

    public void setEmphasized(boolean highlighted) {
        emphasized = highlighted;
        notifyChanged();
    }
}
