/*
 * A sync authority's name and on/off state that can be sent in a Parcel and rebuilt from it
 * through CREATOR.
 */
package com.miui.cloudservice.cloudcontrol;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Immutable pair of a sync authority and whether it is on.
 */
public class AuthorityState implements Parcelable {
    public final String authority;
    public final boolean enabled;

    public AuthorityState(String authority, boolean enabled) {
        this.authority = authority;
        this.enabled = enabled;
    }

    @Override
    public String toString() {
        return "SyncItem{" +
                "authority='" + authority + '\'' +
                ", isOn=" + enabled +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flag is written as an int, 1 or 0, after the authority string; createFromParcel must
        // read them back in the same order.
        dest.writeString(authority);
        dest.writeInt(enabled ? 1 : 0);
    }

    public static final Creator<AuthorityState> CREATOR = new Creator<AuthorityState>() {
        @Override
        public AuthorityState createFromParcel(Parcel in) {
            // Any nonzero int reads back as on.
            return new AuthorityState(in.readString(), in.readInt() != 0);
        }

        @Override
        public AuthorityState[] newArray(int size) {
            return new AuthorityState[size];
        }
    };
}
