/*
 * Forwards every value change from the picker it listens to into TimePicker.notifyTimeChanged,
 * whichever picker changed and whatever its old and new values.
 */
package miuix.pickerwidget.widget;

class TimePickerUpdateListener implements NumberPicker.OnValueChangeListener {
    final TimePicker timePicker;

    @Override
    public void onValueChanged(NumberPicker picker, int oldVal, int newVal) {
        this.timePicker.notifyTimeChanged();
    }

    TimePickerUpdateListener(TimePicker timePicker) {
        this.timePicker = timePicker;
    }
}
