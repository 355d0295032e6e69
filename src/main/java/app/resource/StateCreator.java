/*
 * Serves as the Parcelable.Creator for ChannelParamsFiller. createFromParcel hands the whole
 * parcel to ChannelParamsFiller's Parcel constructor, and newArray allocates arrays of the
 * requested size.
 */
package app.resource;

import android.os.Parcel;
import android.os.Parcelable;

final class StateCreator implements Parcelable.Creator<ChannelParamsFiller>
{
    @Override
    public ChannelParamsFiller createFromParcel(Parcel parcel)
    {
        return new ChannelParamsFiller(parcel);
    }

    @Override
    public ChannelParamsFiller[] newArray(int size)
    {
        return new ChannelParamsFiller[size];
    }
}
