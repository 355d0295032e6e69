/*
 * Notifies time listeners on every hour change and, in 12-hour mode only, toggles AM/PM when the
 * hour crosses between 11 and 12.
 */
package miuix.pickerwidget.widget;

class TimePickerHourWrapListener implements NumberPicker.OnValueChangeListener {
    final TimePicker timePicker;

    @Override
    public void onValueChanged(NumberPicker picker, int oldVal, int newVal) {
        if (!this.timePicker.is24Hour()) {
            // For example, 11 to 12 or 12 to 11 flips isAm, while 12 to 1 leaves it unchanged.
            if ((oldVal == 11 && newVal == 12) || (oldVal == 12 && newVal == 11)) {
                this.timePicker.isAm = !this.timePicker.isAm;
                this.timePicker.updateAmPm();
            }
        }
        this.timePicker.notifyTimeChanged();
    }

    TimePickerHourWrapListener(TimePicker timePicker) {
        this.timePicker = timePicker;
    }
}
