/*
 * Rebuilds an AdInfo from a parcel through AdInfo's parcel constructor, and serves as
 * AdInfo.CREATOR.
 */
package com.miui.cloudservice.ad;

import android.os.Parcel;
import android.os.Parcelable;

final class AdInfoCreator implements Parcelable.Creator<AdInfo> {

    @Override
    public AdInfo createFromParcel(Parcel source) {
        return new AdInfo(source);
    }

    @Override
    public AdInfo[] newArray(int size) {
        return new AdInfo[size];
    }
}
