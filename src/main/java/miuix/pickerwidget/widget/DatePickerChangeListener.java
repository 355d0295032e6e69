/*
 * Handles a scroll on one of a date picker's three wheels. It replays the change onto the picker's
 * shared calendar, then writes the resulting year, month and day back through setDate and
 * refreshes the display.
 */
package miuix.pickerwidget.widget;

class DatePickerChangeListener implements NumberPicker.OnValueChangeListener {
    final DatePicker datePicker;

    @Override
    public void onValueChanged(NumberPicker picker, int oldVal, int newVal) {
        // Resets calendar to tempCalendar's time so the change below starts from that date and not
        // from whatever calendar held before.
        datePicker.calendar.setTimeInMillis(datePicker.tempCalendar.getTimeInMillis());
        if (picker == datePicker.yearPicker) {
            // Year and month wheels add the difference rather than setting the value, so a move
            // from 2020 to 2022 adds 2 and lets the calendar carry over; lunar mode adds to a
            // different field.
            datePicker.calendar.add(datePicker.isLunarMode ? 2 : 1, newVal - oldVal);
        } else if (picker == datePicker.monthPicker) {
            datePicker.calendar.add(datePicker.isLunarMode ? 6 : 5, newVal - oldVal);
        } else if (picker == datePicker.dayPicker) {
            datePicker.calendar.set(datePicker.isLunarMode ? 10 : 9, newVal);
        } else {
            throw new IllegalArgumentException();
        }
        datePicker.setDate(datePicker.calendar.get(1), datePicker.calendar.get(5), datePicker.calendar.get(9));
        // The day wheel is rebuilt only after a day change.
        if (picker == datePicker.dayPicker) {
            datePicker.updateDayPicker();
        }
        datePicker.updateDisplayedValues();
        datePicker.notifyDateChanged();
    }

    DatePickerChangeListener(DatePicker datePicker) {
        this.datePicker = datePicker;
    }
}
