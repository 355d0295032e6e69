/*
 * Wraps any number of child views in one preference row. Views passed to addView stack vertically
 * in a single LinearLayout that the preference owns. Each bind moves that LinearLayout into the
 * FrameLayout row the list supplies, so as rows are recycled the same container can be detached
 * from one row and attached to another.
 */
package com.miui.cloudservice.ui.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceViewHolder;

import com.miui.cloudservice.R;

public class HeaderFooterWrapperPreference extends PreferenceCategory {
    /**
     * Created once per preference, so it outlives any single row. Being a View, it can sit in only
     * one parent at a time.
     */
    private LinearLayout container;

    public HeaderFooterWrapperPreference(Context context) {
        super(context);
        initContainer();
    }

    private void initContainer() {
        setLayoutResource(R.layout.layout_custom_preference_container);
        container = new LinearLayout(getContext());
        // The container fills the row's FrameLayout in both directions.
        container.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        container.setOrientation(LinearLayout.VERTICAL);
    }

    private void attachView(ViewGroup parent, View view) {
        // Android lets a view have only one parent, so addView would throw if the container were
        // still inside an earlier row.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        parent.addView(view);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        // Assumes the root of the custom row layout is a FrameLayout. The local name hides the
        // field, hence this.container below.
        FrameLayout container = (FrameLayout) holder.itemView;
        if (container.getChildCount() == 0) {
            attachView(container, this.container);
        } else if (container.getChildCount() == 1 && container.getChildAt(0) != this.container) {
            container.removeAllViews();
            attachView(container, this.container);
        }
    }

    public void addView(View view) {
        container.addView(view);
    }

    public HeaderFooterWrapperPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        initContainer();
    }
}
