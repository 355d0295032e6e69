/*
 * Parcelable creator for DateTimePicker.SavedState: one method rebuilds a state from a Parcel, the
 * other allocates an array of the requested size.
 */
package miuix.pickerwidget.widget;

import android.os.Parcel;
import android.os.Parcelable;

final class DateTimePickerSavedStateCreator implements Parcelable.Creator<DateTimePicker.SavedState> {
    @Override
    public DateTimePicker.SavedState createFromParcel(Parcel parcel) {
        return new DateTimePicker.SavedState(parcel);
    }

    @Override
    public DateTimePicker.SavedState[] newArray(int size) {
        return new DateTimePicker.SavedState[size];
    }
}
