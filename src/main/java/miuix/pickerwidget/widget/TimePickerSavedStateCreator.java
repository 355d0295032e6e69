/*
 * Parcelable creator that rebuilds TimePicker.SavedState from a Parcel and creates arrays of it
 * for Android's Parcelable machinery.
 */
package miuix.pickerwidget.widget;

import android.os.Parcel;
import android.os.Parcelable;

final class TimePickerSavedStateCreator implements Parcelable.Creator<TimePicker.SavedState> {
    @Override
    public TimePicker.SavedState createFromParcel(Parcel source) {
        return new TimePicker.SavedState(source);
    }

    @Override
    public TimePicker.SavedState[] newArray(int size) {
        return new TimePicker.SavedState[size];
    }
}
