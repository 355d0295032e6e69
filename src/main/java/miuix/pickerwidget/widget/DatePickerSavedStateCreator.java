/*
 * Parcelable creator that rebuilds a DatePicker.SavedState from a Parcel and allocates arrays of
 * it, as Android's Parcelable contract requires.
 */
package miuix.pickerwidget.widget;

import android.os.Parcel;
import android.os.Parcelable;

final class DatePickerSavedStateCreator implements Parcelable.Creator<DatePicker.SavedState> {
    @Override // android.os.Parcelable.Creator
    public DatePicker.SavedState createFromParcel(Parcel source) {
        return new DatePicker.SavedState(source);
    }

    @Override // android.os.Parcelable.Creator
    public DatePicker.SavedState[] newArray(int size) {
        return new DatePicker.SavedState[size];
    }
}
