/*
 * Rebuilds UserInfo objects from a Parcel and allocates UserInfo arrays, as Parcelable.Creator
 * requires for unparceling.
 */
package com.miui.cloudservice.sharing.model;

import android.os.Parcel;
import android.os.Parcelable;

final class ParcelableCreator implements Parcelable.Creator<UserInfo> {
    @Override
    public UserInfo createFromParcel(Parcel source) {
        return new UserInfo(source);
    }

    @Override
    public UserInfo[] newArray(int size) {
        return new UserInfo[size];
    }
}
