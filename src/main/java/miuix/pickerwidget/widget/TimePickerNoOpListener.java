/*
 * Time-change listener that ignores every callback; its onTimeChanged body is empty.
 */
package miuix.pickerwidget.widget;

final class TimePickerNoOpListener implements TimePicker.OnTimeChangedListener {
    @Override // miuix.pickerwidget.widget.TimePicker.OnTimeChangedListener
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
    }
}
