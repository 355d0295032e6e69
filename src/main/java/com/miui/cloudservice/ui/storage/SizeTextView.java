/*
 * Shows a storage size as formatted text and animates it toward each new value over 700 ms. The
 * view remembers the target and the last value shown, so a new target animates from whatever is on
 * screen at that moment.
 */
package com.miui.cloudservice.ui.storage;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.miui.cloudservice.util.BrivaTorStorageHelper;

import java.lang.ref.WeakReference;

@SuppressLint("AppCompatCustomView")
public class SizeTextView extends TextView {
    /**
     * Target of the latest animation, while currentSize is the value last shown and is rewritten
     * on every animation frame.
     */
    private long size;
    private long currentSize;
    private ValueAnimator animator;

    public SizeTextView(Context context) {
        this(context, null);
    }

    public SizeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SizeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setText(BrivaTorStorageHelper.formatStorageSize(context, 0L));
    }

    public void setCurrentSize(long currentSize) {
        this.currentSize = currentSize;
    }

    public void setSize(long size) {
        // An unchanged target returns early and leaves any running animation alone.
        if (this.size == size) {
            return;
        }
        this.size = size;

        // Cancelling first keeps two listeners from writing the text at the same time.
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(0f, 1.0f);
        animator.setDuration(700L);
        // Starting from currentSize lets an interrupted animation continue smoothly, e.g. shown
        // 200 with new target 1000 animates 200 to 1000.
        animator.addUpdateListener(new SizeUpdateListener(this, currentSize, size));
        animator.start();
    }

    // Interpolates the displayed size from startSize to endSize as the animation progresses
    public static class SizeUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        /**
         * A weak reference keeps the running animator from holding the view strongly.
         */
        private WeakReference<SizeTextView> viewRef;
        private long startSize;
        private long endSize;

        public SizeUpdateListener(SizeTextView view, long startSize, long endSize) {
            this.viewRef = new WeakReference<>(view);
            this.startSize = startSize;
            this.endSize = endSize;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            if (viewRef == null) {
                return;
            }

            SizeTextView view = viewRef.get();
            if (view == null) {
                return;
            }
            Context context = viewRef.get().getContext();

            Float progress = (Float) animation.getAnimatedValue();
            // For start 200, end 1000 and progress 0.5, this gives 200 + (long)(800 * 0.5) = 600;
            // the cast truncates fractions.
            long currentSize = startSize + (long)((endSize - startSize) * progress);
            view.setCurrentSize(currentSize);
            view.setText(BrivaTorStorageHelper.formatStorageSize(context, currentSize));
        }
    }
}
