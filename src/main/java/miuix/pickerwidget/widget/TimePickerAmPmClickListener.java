/*
 * Click counterpart of the AM/PM value listener: it requests focus on the clicked view, toggles
 * isAm, refreshes the AM/PM display and notifies time listeners.
 */
package miuix.pickerwidget.widget;

import android.view.View;

class TimePickerAmPmClickListener implements View.OnClickListener {
    final TimePicker timePicker;

    @Override
    public void onClick(View view) {
        view.requestFocus();
        this.timePicker.isAm = !this.timePicker.isAm;
        this.timePicker.updateAmPm();
        this.timePicker.notifyTimeChanged();
    }

    TimePickerAmPmClickListener(TimePicker timePicker) {
        this.timePicker = timePicker;
    }
}
