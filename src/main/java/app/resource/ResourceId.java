/*
 * Holds an immutable pair of strings that can be copied into a string map or sent through an
 * Android Parcel. writeToParcel writes resId and then subResId, and the Parcel constructor,
 * reached through CREATOR, reads them back in that same order.
 */
package app.resource;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;

public final class ResourceId implements Parcelable
{
    public static final Creator<ResourceId> CREATOR = new ResourceIdCreator();
    private final String resId;
    private final String subResId;

    public ResourceId(String resId, String subResId)
    {
        this.resId = resId;
        this.subResId = subResId;
    }

    /**
     * Puts entries under the fixed keys "resId" and "subResId" into the caller's map, replacing
     * any earlier values under those keys.
     */
    public void toMap(Map<String, String> toMap)
    {
        toMap.put("resId", resId);
        toMap.put("subResId", subResId);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {
        parcel.writeString(resId);
        parcel.writeString(subResId);
    }

    /**
     * The reads must match the write order in writeToParcel, or the two fields come back swapped.
     */
    protected ResourceId(Parcel in)
    {
        resId = in.readString();
        subResId = in.readString();
    }
}
