/*
 * Centres text that fits on one line and start-aligns text that wraps, re-checking the laid-out
 * line count after every layout pass and every text change.
 */
package com.miui.cloudservice.keychain.ui.customview;

import android.content.Context;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

/**
 * 自适应文字居中显示
 */
public class AlignTextView extends AppCompatTextView {
    public AlignTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Does nothing while getLayout returns null; the onLayout call that follows then applies the
     * gravity.
     */
    private void alignText() {
        Layout layout = getLayout();
        if (layout != null) {
            if (layout.getLineCount() == 1) {
                setGravity(Gravity.CENTER);
            } else {
                setGravity(Gravity.START);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        alignText();
    }

    @Override
    protected void onTextChanged(final CharSequence text, final int start,
            final int lengthBefore, final int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        alignText();
    }
}
