/*
 * A FrameLayout that shows a sync state's animated icon as its background, with a title and
 * summary inflated inside. setUI swaps the state, texts and animation and requests a new layout.
 * When the parent gives an exact width, onMeasure sizes the view to the animation's aspect ratio
 * and derives paddings from it, and onLayout then centres each child inside those paddings. Other
 * width modes fall back to plain FrameLayout measuring and layout.
 */
package com.miui.cloudservice.ui;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.miui.cloudservice.R;
import com.miui.cloudservice.ui.syncstate.SyncButtonState;
import com.miui.cloudservice.ui.syncstate.SyncSuccessState;

import java.util.Locale;

import miui.os.Build;

public final class SyncAnimationFrameView extends FrameLayout {
    private TextView titleView;
    private TextView summaryView;
    private SyncButtonState syncState;

    /**
     * Set by onMeasure on an exact-width pass; it selects the custom layout in onLayout.
     */
    private boolean useExactSize;

    /**
     * Computed in measureContent from the animation size. Both child measuring and layout use
     * these instead of the view's own padding.
     */
    private int topPadding;
    private int bottomPadding;
    private int leftPadding;
    private int rightPadding;

    public SyncAnimationFrameView(Context context) {
        super(context);
        this.initViews();
    }

    private void initViews() {
        LayoutInflater.from(this.getContext()).inflate(R.layout.manual_sync_anim_frame_view,
                (ViewGroup) this);
        this.titleView = this.findViewById(R.id.manual_title_tv);
        this.summaryView = this.findViewById(R.id.manual_summary_tv);
    }

    private void measureContent(int awareWidth) {
        Resources resources = this.getContext().getResources();
        int headerWidth = awareWidth;
        if (Build.IS_TABLET) {
            // On tablets a fixed header width from resources replaces the width given by the
            // parent.
            headerWidth = resources.getDimensionPixelSize(R.dimen.manual_page_header_width);
        }

        int animationMarginStart = this.getAttributeDimension(R.attr.syncAnimationMarginStart);
        int animationMarginEnd = this.getAttributeDimension(R.attr.syncAnimationMarginEnd);
        // A missing margin attribute comes back as -1, which widens the animation by 1 px for each
        // one missing.
        int animationWidth = headerWidth - animationMarginStart - animationMarginEnd;
        float aspectRatio = 1.3846154f; // width/height ratio of the animation
        // Height follows a fixed width-to-height ratio: 360 px wide gives 260 px high after
        // truncation.
        int animationHeight = (int) ((float) animationWidth / aspectRatio);

        // For that 360 by 260 animation, top and bottom get floor(260 * 0.22) = 57 px and left and
        // right get floor(360 * 0.32) = 115 px, which leaves a 130 by 146 area for children.
        this.topPadding = this.bottomPadding = (int) Math.floor(animationHeight * 0.22F);
        // The success state gets extra top padding, which pushes the centred texts down. setUI
        // requests layout so a state change recomputes this.
        int extraTopPadding = this.syncState instanceof SyncSuccessState
                ? resources.getDimensionPixelSize(R.dimen.manual_page_state_extra_top_padding) : 0;
        this.topPadding += extraTopPadding;
        this.leftPadding = this.rightPadding = (int) Math.floor(animationWidth * 0.32F);

        this.measureAnimationChildren(animationWidth, animationHeight);
        // The view takes the animation size, not the parent's width, as its own measured size.
        this.setMeasuredDimension(animationWidth, animationHeight);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (this.useExactSize) {
            this.layoutChildren(left, top, right, bottom);
        } else {
            super.onLayout(changed, left, top, right, bottom);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        if (widthMode == MeasureSpec.EXACTLY) {
            this.useExactSize = true;
            this.measureContent(MeasureSpec.getSize(widthMeasureSpec));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void setUI(SyncButtonState state) {
        // The same state again does nothing, which avoids restarting the animation. The state must
        // not be null.
        if (state.equals(this.syncState)) {
            return;
        }

        this.syncState = state;

        String title = this.syncState.getTitle(this.getContext());
        this.titleView.setText(title);
        // Empty text hides a line so it takes no space in the centred layout.
        this.titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        // Chinese locales get a bold title; all others get the default typeface.
        if (Locale.getDefault().getLanguage().startsWith("zh")) {
            this.titleView.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            this.titleView.setTypeface(Typeface.DEFAULT);
        }

        String summary = this.syncState.getSummary(this.getContext());
        this.summaryView.setText(summary);
        this.summaryView.setVisibility(TextUtils.isEmpty(summary) ? View.GONE : View.VISIBLE);

        // The icon resource must be an AnimatedVectorDrawable or the cast fails. As the background
        // it fills the animation-sized view, and it starts right away.
        AnimatedVectorDrawable icon = (AnimatedVectorDrawable) this.getContext()
                .getDrawable(this.syncState.getIconResId());
        this.setBackground(icon);
        icon.start();

        // Needed because the extra top padding depends on the state type, and text visibility may
        // have changed.
        this.requestLayout();
    }

    private int getAttributeDimension(int attribute) {
        TypedValue drawableValue = new TypedValue();
        Resources.Theme theme = this.getContext().getTheme();
        // The attribute is resolved through the theme to a resource id, and the dimension is then
        // read from that resource; -1 is returned when none is found.
        theme.resolveAttribute(attribute, drawableValue, true);
        int[] attr = new int[]{attribute};
        TypedArray typedArray = this.getContext().obtainStyledAttributes(
                drawableValue.resourceId, attr);
        int dimension = typedArray.getDimensionPixelSize(0, -1);
        typedArray.recycle();
        return dimension;
    }

    private void measureAnimationChildren(int parentWidth, int parentHeight) {
        // Children are measured against the animation size minus the computed paddings and their
        // margins. With the 360 by 260 example and no margins, a MATCH_PARENT child gets exactly
        // 130 by 146.
        int childWidth = MeasureSpec.makeMeasureSpec(parentWidth, MeasureSpec.EXACTLY);
        int childHeight = MeasureSpec.makeMeasureSpec(parentHeight, MeasureSpec.EXACTLY);
        int count = this.getChildCount();
        for (int i = 0; i < count; ++i) {
            View child = this.getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }

            // Children must carry MarginLayoutParams, which FrameLayout's own params are.
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidthSpec = getChildMeasureSpec(childWidth,
                    this.leftPadding + this.rightPadding + lp.leftMargin + lp.rightMargin,
                    lp.width);
            int childHeightSpec = getChildMeasureSpec(childHeight,
                    this.topPadding + this.bottomPadding + lp.topMargin + lp.bottomMargin,
                    lp.height);
            child.measure(childWidthSpec, childHeightSpec);
        }
    }

    void layoutChildren(int left, int top, int right, int bottom) {
        int paddingLeft = this.leftPadding;
        int paddingRight = right - left - this.rightPadding;
        int paddingTop = this.topPadding;
        int paddingBottom = bottom - top - this.bottomPadding;

        int count = this.getChildCount();
        for (int i = 0; i < count; ++i) {
            View child = this.getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }

            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int width = child.getMeasuredWidth();
            int height = child.getMeasuredHeight();

            // Each child is centred in the padded box and then shifted by its margins; gravity is
            // not consulted. For a box spanning 115 to 245 and a 100 px child, the left edge is
            // 115 + (130 - 100) / 2 = 130.
            int horizontal = paddingLeft + (paddingRight - paddingLeft - width) / 2
                    + lp.leftMargin - lp.rightMargin;
            int vertical = paddingTop + (paddingBottom - paddingTop - height) / 2
                    + lp.topMargin - lp.bottomMargin;
            child.layout(horizontal, vertical, horizontal + width, vertical + height);
        }
    }
}
