/*
 * Turns pointer hover events into the NumberPicker's hover highlight by setting its hovered flag
 * and running enter or exit on its hover animator with the normal effect.
 */
package miuix.pickerwidget.widget;

import android.view.MotionEvent;
import android.view.View;

import miuix.animation.IHoverStyle;

class NumberPickerHoverListener implements View.OnHoverListener {
    final NumberPicker numberPicker;

    @Override
    public boolean onHover(View v, MotionEvent event) {
        int action = event.getActionMasked();
        // Masked actions 7, 9 and 10 are Android's hover move, enter and exit; move and any other
        // action are ignored.
        if (action != 7) {
            if (action != 9) {
                if (action == 10) {
                    // An exit inside hitRect is ignored, so the highlight stays while the pointer
                    // is still within that area.
                    if (!NumberPicker.isEventInRect(this.numberPicker, this.numberPicker.hitRect, event)) {
                        this.numberPicker.hovered = false;
                        IHoverStyle hoverAnimator = this.numberPicker.hoverAnimator;
                        hoverAnimator.setEffect(IHoverStyle.HoverEffect.NORMAL);
                        hoverAnimator.hoverExit();
                    }
                }
            } else {
                this.numberPicker.hovered = true;
                IHoverStyle hoverAnimator = numberPicker.hoverAnimator;
                hoverAnimator.setEffect(IHoverStyle.HoverEffect.NORMAL);
                hoverAnimator.hoverEnter();
            }
        }
        // Returning false leaves the event unconsumed, so the view's own hover handling still
        // runs.
        return false;
    }

    NumberPickerHoverListener(NumberPicker numberPicker) {
        this.numberPicker = numberPicker;
    }
}
