/*
 * Toggles TimePicker.isAm on any value change of the picker it listens to, whatever the old and
 * new values, then refreshes the AM/PM display and notifies time listeners.
 */
package miuix.pickerwidget.widget;

class TimePickerAmPmChangeListener implements NumberPicker.OnValueChangeListener {
    final TimePicker timePicker;

    @Override
    public void onValueChanged(NumberPicker picker, int oldVal, int newVal) {
        picker.requestFocus();
        this.timePicker.isAm = !this.timePicker.isAm;
        this.timePicker.updateAmPm();
        this.timePicker.notifyTimeChanged();
    }

    TimePickerAmPmChangeListener(TimePicker timePicker) {
        this.timePicker = timePicker;
    }
}
