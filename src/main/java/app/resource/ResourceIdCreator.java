/*
 * Serves as the Parcelable factory behind ResourceId.CREATOR. It rebuilds each instance through
 * ResourceId's Parcel constructor and allocates typed arrays.
 */
package app.resource;

import android.os.Parcel;
import android.os.Parcelable;

final class ResourceIdCreator implements Parcelable.Creator<ResourceId>
{
    @Override
    public ResourceId createFromParcel(Parcel parcel)
    {
        return new ResourceId(parcel);
    }

    @Override
    public ResourceId[] newArray(int size)
    {
        return new ResourceId[size];
    }
}
