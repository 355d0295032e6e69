/*
 * Keeps the NumberPicker's input text selection in step with focus: gaining focus selects all of
 * the text, while losing it clears the selection and then calls onFocusLost with the view.
 */
package miuix.pickerwidget.widget;

import android.view.View;

class NumberPickerFocusListener implements View.OnFocusChangeListener {
    final NumberPicker numberPicker;

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            this.numberPicker.inputText.selectAll();
            return;
        }
        this.numberPicker.inputText.setSelection(0, 0);
        this.numberPicker.onFocusLost(v);
    }

    NumberPickerFocusListener(NumberPicker numberPicker) {
        this.numberPicker = numberPicker;
    }
}
