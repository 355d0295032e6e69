/*
 * Stops the NumberPicker's scrolling when a touch gesture ends and never consumes the event.
 */
package miuix.pickerwidget.widget;

import android.view.MotionEvent;
import android.view.View;

class NumberPickerTouchListener implements View.OnTouchListener {
    final NumberPicker numberPicker;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getActionMasked();
        // The condition reduces to action 1 or 3, Android's masked up and cancel; down and move
        // leave scrolling running.
        if (action != 0 && (action == 1 || (action != 2 && action == 3))) {
            this.numberPicker.stopScrolling();
        }
        return false;
    }

    NumberPickerTouchListener(NumberPicker numberPicker) {
        this.numberPicker = numberPicker;
    }
}
