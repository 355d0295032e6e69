/*
 * Draws a row of fixed-size boxes, one per code character, over an EditText whose own text and
 * caret are hidden. onDraw first lets the EditText paint its now-transparent text. drawBoxes then
 * paints each border, with a blinking line in the next empty box, and drawDigits centers each
 * typed character in its box. Layout attributes set the box count, size, spacing and border, and
 * the count also caps the text length through a length filter. While the view is attached, a
 * Handler task flips cursorVisible and redraws every 500 ms, and each text change is reported to
 * an optional listener with the previous and new lengths.
 */
package com.miui.cloudservice.ui.deviceVerify;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.InputFilter;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.core.content.ContextCompat;

import com.miui.cloudservice.AppStyleable;
import com.miui.cloudservice.R;

import miuix.androidbasewidget.widget.EditText;

import z5.DisplayUtils;

public class DeviceVerifyInputView extends EditText {
    /**
     * Receives the full text after every change, with the length reported on the previous call and
     * the current length, so callers can tell typing from deleting.
     */
    public interface TextInputListener {
        void onTextInput(String text, int lastLength, int currentLength);
    }

    /**
     * Number of boxes and the maximum text length; it stays 0 when the view is built without
     * attributes, and then the length filter accepts no characters.
     */
    private int codeLength;

    private int boxWidth;

    private int boxHeight;

    private int boxSpacing;

    private Drawable borderDrawable;

    /**
     * Shared scratch rectangle: drawBoxes resets it to one box's bounds, and drawDigits then
     * overwrites it with each glyph's text bounds.
     */
    private final Rect boxRect = new Rect();

    /**
     * Passed as lastLength on the next listener call; updated only while a listener is set.
     */
    private int lastLength;

    private int currentLength;

    private int savedTextColor;

    /**
     * Whether the cursor line is drawn on the current frame; flipped by cursorBlinkTask.
     */
    private boolean cursorVisible = true;

    private Handler cursorHandler = new Handler();

    // Toggles the drawn cursor every 500 ms.
    private Runnable cursorBlinkTask = new Runnable() {
            @Override
            public void run() {
                cursorVisible = !cursorVisible;
                invalidate();
                // Reschedules itself, so the loop keeps running until removeCallbacks in
                // onDetachedFromWindow.
                cursorHandler.postDelayed(this, 500);
            }
        };

    private boolean isRtl;

    private TextInputListener textInputListener;

    public DeviceVerifyInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    /**
     * Draws codeLength copies of the single border drawable side by side, moving the canvas rather
     * than boxRect between boxes. The box that takes the next character gets the focused state and
     * the cursor line; every other box gets the enabled state.
     */
    private void drawBoxes(Canvas canvas) {
        boxRect.left = 0;
        boxRect.top = 0;
        boxRect.right = boxWidth;
        boxRect.bottom = boxHeight;
        int saveCount = canvas.getSaveCount();
        canvas.save();
        // Next box to fill. With 6 boxes and 2 characters typed, LTR gives index 2 and RTL gives 6
        // - 2 - 1 = 3, counting from the left edge. When every box is filled the index is 6 or -1,
        // so no box is focused and no cursor is drawn.
        int focusIndex = isRtl ? (codeLength - getEditableText().length() - 1) : getEditableText().length();
        for (int i = 0; i < codeLength; i++) {
            Drawable drawable = borderDrawable;
            drawable.setBounds(boxRect);
            if (i == focusIndex) {
                drawable.setState(new int[]{android.R.attr.state_focused});
                if (cursorVisible) {
                    float cursorHeight = DisplayUtils.dpToPx(getContext(), 24.68f);
                    // Centers the line vertically in the box; a box shorter than the 24.68 dp line
                    // gives a negative top.
                    float cursorTop = (boxHeight - cursorHeight) / 2f;
                    Paint cursorPaint = new Paint();
                    cursorPaint.setColor(getContext().getResources().getColor(R.color.brivator_main_head_menu_state_warning_color));
                    cursorPaint.setStrokeWidth(DisplayUtils.dpToPx(getContext(), 2.18f));
                    float centerX = boxRect.centerX();
                    canvas.drawLine(centerX, cursorTop, centerX, cursorTop + cursorHeight, cursorPaint);
                }
            } else {
                drawable.setState(new int[]{android.R.attr.state_enabled});
            }
            drawable.draw(canvas);
            // Each step shifts right by boxWidth + boxSpacing, because boxRect.right stays
            // boxWidth: 100 + 24 = 124 px per box. The extra save made for each box is unwound
            // after the loop.
            float boxSpacingMaybeNegative = boxRect.right + boxSpacing;
            canvas.save();
            canvas.translate(boxSpacingMaybeNegative, 0f);
        }
        // Pops every save made in the loop, undoing all translations before drawDigits runs.
        canvas.restoreToCount(saveCount);
        canvas.translate(0.0f, 0.0f);
    }

    /**
     * Draws each typed character at the center of its box. The box offset is computed directly
     * instead of by translating the canvas, and in RTL the first character goes in the rightmost
     * box.
     */
    private void drawDigits(Canvas canvas) {
        int saveCount = canvas.getSaveCount();
        canvas.translate(0.0f, 0.0f);
        int length = getEditableText().length();
        for (int i = 0; i < length; i++) {
            String digit = String.valueOf(getEditableText().charAt(i));
            TextPaint paint = getPaint();
            paint.setColor(getContext().getResources().getColor(R.color.lockscreen_title_text_color));
            // Measures the glyph into boxRect, whose center and height then position the text.
            paint.getTextBounds(digit, 0, 1, boxRect);
            // With boxWidth 100 and boxSpacing 24, character 2 is centered at 2 * 124 + 50 = 298.
            // In RTL with 6 boxes, character 0 is centered at 5 * 124 + 50 = 670. boxWidth / 2 is
            // integer division.
            float centerX = (i * (boxWidth + boxSpacing)) + (boxWidth / 2);
            if (isRtl) {
                centerX = ((codeLength - i - 1) * (boxWidth + boxSpacing)) + (boxWidth / 2);
            }
            // Subtracting the glyph bounds' center centers it horizontally. The baseline is half
            // the box height plus half the glyph height.
            canvas.drawText(digit, (centerX) - boxRect.centerX(), (boxHeight / 2) + (boxRect.height() / 2), paint);
        }
        canvas.restoreToCount(saveCount);
    }

    /**
     * Loads the default border before readAttributes, which replaces it only when the layout
     * supplies one.
     */
    private void initView(Context context, AttributeSet attrs) {
        if (borderDrawable == null) {
            borderDrawable = ContextCompat.getDrawable(context, R.drawable.code_input_view_border_bg);
        }
        int layoutDirection = getResources().getConfiguration().getLayoutDirection();
        // 1 is the RTL value of Configuration.getLayoutDirection; the direction is read before the
        // view itself is forced to LTR below.
        isRtl = layoutDirection == 1;
        readAttributes(context, attrs);
        // Caps input at codeLength characters so the text never outnumbers the boxes.
        setMaxLength(codeLength);
        setLongClickable(false);
        setBackgroundColor(Color.TRANSPARENT);
        setCursorVisible(false);
        // Starts blinking at once; onAttachedToWindow removes and re-posts the task so that only
        // one loop runs.
        cursorHandler.post(cursorBlinkTask);
        // The view itself is forced to LTR. Right-to-left placement is done by hand from
        // isRtl.
        setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Re-setting the same text and moving the selection to its end keeps typing and
                // deletion at the last character, wherever the user tapped.
                setText(getEditableText());
                setSelection(getEditableText().length());
                DeviceVerifyInputView.this.requestFocus();
                InputMethodManager imm = (InputMethodManager) DeviceVerifyInputView.this.getContext().getSystemService("input_method");
                imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }

    /**
     * Reads the styleable array by index: 0 is the count (default 4), 1 the height (100), 2 the
     * border drawable, 3 the spacing (24) and 4 the width (100). Dimensions are in pixels and
     * truncated to int. With no attributes, every field keeps its zero default.
     */
    private void readAttributes(Context context, AttributeSet attributeSet) {
        if (attributeSet != null) {
            TypedArray attributes = context.
                    obtainStyledAttributes(attributeSet, AppStyleable.DEVICE_VERIFY_INPUT_VIEW);
            codeLength = attributes.getInteger(0, 4);
            boxWidth = (int) attributes.getDimension(4,
                    100.0F);
            boxHeight = (int) attributes.
                    getDimension(1, 100.0F);
            boxSpacing = (int) attributes.getDimension(
                    3, 24.0F);
            Drawable drawable = attributes.getDrawable(2);
            if (drawable != null) {
                borderDrawable = drawable;
            }
            attributes.recycle();
        }
    }

    private void setMaxLength(int maxLength) {
        if (maxLength >= 0) {
            setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        } else {
            // A negative length removes all filters, including any set earlier.
            setFilters(new InputFilter[0]);
        }
    }

    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts the blink loop; removing first keeps a single loop running.
        cursorHandler.removeCallbacks(cursorBlinkTask);
        cursorHandler.post(cursorBlinkTask);
    }

    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the blink loop so the Handler no longer redraws a detached view.
        cursorHandler.removeCallbacks(cursorBlinkTask);
    }

    protected void onDraw(Canvas canvas) {
        savedTextColor = this.getCurrentTextColor();
        // The default text is hidden; digits are drawn inside the boxes instead.
        setTextColor(Color.TRANSPARENT);
        super.onDraw(canvas);
        drawBoxes(canvas);
        drawDigits(canvas);
    }

    /**
     * Widens the view to fit every box: 4 boxes of 100 px with 24 px spacing need 4 * 100 + 24 * 3
     * = 472 px. The height is at least boxHeight. Math.max on codeLength - 1 keeps a count of zero
     * from giving a negative spacing term.
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();
        int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
        int height = Math.max(measuredHeight, boxHeight);
        int boxWidth = this.boxWidth;
        int codeLength = this.codeLength;
        setMeasuredDimension(View.MeasureSpec.makeMeasureSpec(Math.max(measuredWidth,
                boxWidth * codeLength + this.boxSpacing * Math.max(codeLength - 1, 0)), widthMode), View.MeasureSpec.makeMeasureSpec(height, heightMode));
    }

    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (textInputListener != null) {
            currentLength = text.length();
            textInputListener.onTextInput(text.toString(), lastLength, currentLength);
            // Stores this length so the next call can report it as the previous one.
            lastLength = currentLength;
        }
    }

    public void setOnTextInputListener(TextInputListener listener) {
        textInputListener = listener;
    }
}
