/*
 * Wraps the checked lock-screen password so it can travel in a Parcel; writeToParcel and the
 * Parcel constructor must write and read the same single string in the same order.
 */
package pin;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * This device's lock screen password, once the user entered and the device checked it.
 */
public class LocalPin implements Parcelable {
    public final String pin;

    public LocalPin(String pin) {
        this.pin = pin;
    }

    /**
     * Called only by CREATOR to rebuild the object from a parcel.
     */
    protected LocalPin(Parcel in) {
        pin = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pin);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LocalPin> CREATOR = new Creator<LocalPin>() {
        @Override
        public LocalPin createFromParcel(Parcel in) {
            return new LocalPin(in);
        }

        @Override
        public LocalPin[] newArray(int size) {
            return new LocalPin[size];
        }
    };
}
