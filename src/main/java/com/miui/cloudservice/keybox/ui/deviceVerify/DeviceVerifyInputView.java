/*
 * Draws a code-entry field as a row of codeLength boxes over an EditText whose own text is painted
 * transparent, with each typed character drawn centered in its own box. The box at the next input
 * position is drawn focused and shows a cursor line. That line blinks every 500 ms through a
 * handler chain started in init and restarted on attach. Right-to-left locales are handled by
 * mirroring box and character slots by hand while the view itself is forced left-to-right. A
 * listener, when set, receives the whole text plus the old and new lengths after each change.
 */
package com.miui.cloudservice.keybox.ui.deviceVerify;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.core.content.ContextCompat;

import com.miui.cloudservice.CloudIcons;
import com.miui.cloudservice.CloudStyleables;
import com.miui.cloudservice.ResColorRes;

import util.DisplayUtils;

import miuix.androidbasewidget.widget.EditText;

public class DeviceVerifyInputView extends EditText {
    private int boxHeight;
    private int boxWidth;
    private int boxSpacing;
    private int codeLength;
    private Drawable boxDrawable;
    private final Rect boxRect = new Rect();
    private OnTextInputListener textInputListener;
    private boolean rtlLayout;
    private int previousLength;
    private int currentLength;
    private int textColor;
    private Handler blinkHandler = new Handler();
    /**
     * Toggles the cursor and reposts itself, so one chain redraws the view twice a second until it
     * is removed on detach.
     */
    private Runnable blinkRunnable = new Runnable() {
        @Override
        public void run() {
            blinkOn = !blinkOn;
            invalidate();
            blinkHandler.postDelayed(this, 500);
        }
    };
    private boolean blinkOn = true;

    public interface OnTextInputListener {
        void onTextEntered(String text, int previousLength, int currentLength);
    }

    public DeviceVerifyInputView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context, attributeSet);
    }

    /**
     * Each pass draws the current box at the origin, then saves and translates the canvas right by
     * one box plus the spacing, so boxRect never moves. restoreToCount undoes every saved
     * translation at once.
     */
    private void drawBoxes(Canvas canvas) {
        boxRect.left = 0;
        boxRect.top = 0;
        boxRect.right = boxWidth;
        boxRect.bottom = boxHeight;
        int saveCount = canvas.getSaveCount();
        canvas.save();
        canvas.setMatrix(new Matrix());
        // Index of the box that shows the blinking cursor.
        int editableLength = rtlLayout
                ? (codeLength - getEditableText().length()) - 1
                : getEditableText().length();
        // With codeLength 4 and two digits typed, the cursor box is index 2 left-to-right, or 4 -
        // 2 - 1 = 1 right-to-left. Once all four are typed, the index falls outside the loop in
        // both directions and no box shows a cursor.
        for (int editableIndex = 0; editableIndex < codeLength; editableIndex++) {
            boxDrawable.setBounds(boxRect);
            if (editableIndex == editableLength) {
                boxDrawable.setState(new int[]{android.R.attr.state_focused});
                if (blinkOn) {
                    float pxToDp = DisplayUtils.dpToPx(getContext(), 24.68f);
                    // The 24.68 dp cursor line is centered vertically, starting half of the
                    // leftover box height down from the top.
                    float f = ((float) boxHeight - pxToDp) / 2.0f;
                    Paint paint = new Paint();
                    paint.setColor(getContext().getResources().getColor(ResColorRes.verifyCursorColor));
                    paint.setStrokeWidth(DisplayUtils.dpToPx(getContext(), 2.18f));
                    canvas.drawLine(
                        (float) boxRect.centerX(), f,
                        (float) boxRect.centerX(), pxToDp + f,
                        paint);
                }
            } else {
                boxDrawable.setState(new int[]{android.R.attr.state_enabled});
            }
            boxDrawable.draw(canvas);
            canvas.save();
            canvas.translate(((float) boxRect.right) + ((float) boxSpacing), 0.0f);
        }
        canvas.restoreToCount(saveCount);
        canvas.translate(0.0f, 0.0f);
    }

    /**
     * Puts each glyph's bounds center on its box center. With boxWidth 100, spacing 24 and slot 1
     * that is 50 + 124 = 174 minus the bounds center; right-to-left slots count from the last box.
     * y adds half the glyph height to the canvas middle.
     */
    private void drawText(Canvas canvas) {
        int count = getEditableText().length();
        int saveCount = canvas.getSaveCount();
        canvas.save();
        canvas.setMatrix(new Matrix());
        for (int j = 0; j < count; j++) {
            String charText = String.valueOf(getEditableText().charAt(j));
            Paint paint = getPaint();
            paint.setColor(getContext().getResources().getColor(ResColorRes.verifyTextColor));
            // boxRect is reused as scratch space for the glyph bounds; drawBoxes resets it on
            // every draw.
            paint.getTextBounds(charText, 0, 1, boxRect);
            canvas.drawText(
                charText,
                (float) (boxWidth / 2)
                    + (float) ((boxWidth + boxSpacing) * (rtlLayout ? (codeLength - j) - 1 : j))
                    - ((float) boxRect.centerX()),
                (float) ((canvas.getHeight() / 2) + (boxRect.height() / 2)),
                paint);
        }
        canvas.restoreToCount(saveCount);
    }

    private void init(Context context, AttributeSet attributeSet) {
        if (boxDrawable == null) {
            boxDrawable = ContextCompat.getDrawable(context, CloudIcons.verifyInputBox);
        }
        // The direction is read from the configuration before the view is forced left-to-right
        // below, so drawing can still mirror the slots for RTL locales.
        rtlLayout = getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        readAttributes(context, attributeSet);
        setMaxLength(codeLength);
        setLongClickable(false);
        setBackgroundColor(0);
        // The platform cursor is hidden because drawBoxes draws its own.
        setCursorVisible(false);
        blinkHandler.post(blinkRunnable);
        setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting the text again and moving the selection to the end keeps new input
                // appending after the last filled box, and then the soft keyboard is requested.
                setText(getEditableText());
                setSelection(getEditableText().length());
                requestFocus();
                ((InputMethodManager) getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE))
                        .showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }

    private void readAttributes(Context context, AttributeSet attributeSet) {
        if (attributeSet != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attributeSet, CloudStyleables.deviceVerifyInputView);
            // Defaults are 4 boxes, 100 px wide and high, and 24 px apart. With no attribute set,
            // every value stays 0, and setMaxLength(0) then admits no characters.
            codeLength = typedArray.getInteger(CloudStyleables.deviceVerifyInputViewLength, 4);
            boxWidth = (int) typedArray.getDimension(CloudStyleables.deviceVerifyInputViewBoxWidth, 100.0f);
            boxHeight = (int) typedArray.getDimension(CloudStyleables.deviceVerifyInputViewBoxHeight, 100.0f);
            boxSpacing = (int) typedArray.getDimension(CloudStyleables.deviceVerifyInputViewBoxSpacing, 24.0f);
            Drawable drawable = typedArray.getDrawable(CloudStyleables.deviceVerifyInputViewBoxDrawable);
            if (drawable != null) {
                boxDrawable = drawable;
            }
            typedArray.recycle();
        }
    }

    /**
     * A negative length removes all filters, so input is unbounded.
     */
    private void setMaxLength(int maxLength) {
        if (maxLength >= 0) {
            setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        } else {
            setFilters(new InputFilter[0]);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        blinkHandler.removeCallbacks(blinkRunnable);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Removing first keeps a single blink chain even though init has already posted one.
        blinkHandler.removeCallbacks(blinkRunnable);
        blinkHandler.post(blinkRunnable);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        textColor = getCurrentTextColor();
        // Colour 0 is fully transparent, so super.onDraw paints the EditText's own text invisibly
        // and only the glyphs from drawText show.
        setTextColor(0);
        super.onDraw(canvas);
        drawBoxes(canvas);
        drawText(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measuredWidth = getMeasuredWidth();
        int height = boxHeight;
        int mode = MeasureSpec.getMode(widthMeasureSpec);
        int mode2 = MeasureSpec.getMode(heightMeasureSpec);
        // The width value, combined with the incoming width mode, is the larger of the default
        // measurement and the space for all boxes and gaps. With the defaults that is 4 × 100 + 3
        // × 24 = 472. The height uses boxHeight with the incoming height mode.
        setMeasuredDimension(MeasureSpec.makeMeasureSpec(Math.max(measuredWidth, (boxWidth * codeLength) + (boxSpacing * Math.max(codeLength - 1, 0))), mode), MeasureSpec.makeMeasureSpec(height, mode2));
    }

    @Override
    protected void onTextChanged(CharSequence charSequence, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(charSequence, start, lengthBefore, lengthAfter);
        // previousLength only advances while a listener is set, so changes made before one is
        // attached are not counted.
        if (textInputListener != null) {
            currentLength = charSequence.length();
            textInputListener.onTextEntered(charSequence.toString(), previousLength, currentLength);
            previousLength = currentLength;
        }
    }

    public void setOnTextInputListener(OnTextInputListener onTextInputListener) {
        textInputListener = onTextInputListener;
    }
}
