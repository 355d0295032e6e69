package app.resource;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.Map;

/**
 * The share caller's server extension (intent extra "share_server_extension"): extra parameters
 * added to invite requests, and the reasons sent when a share is stopped or updated.
 */
public final class ChannelParamsFiller implements Parcelable {
    public static final Creator<ChannelParamsFiller> CREATOR = new StateCreator();
    public final String inviteExtra;
    public final String stopReason;
    public final String updateReason;

    public ChannelParamsFiller(String inviteExtra, String stopReason, String updateReason) {
        this.inviteExtra = inviteExtra;
        this.stopReason = stopReason;
        this.updateReason = updateReason;
    }

    protected ChannelParamsFiller(Parcel in) {
        inviteExtra = in.readString();
        stopReason = in.readString();
        updateReason = in.readString();
    }

    /**
     * Adds the invite extra under "extraInfo" when the caller gave one.
     */
    public void toMap(Map<String, String> toMap) {
        if (!TextUtils.isEmpty(inviteExtra)) {
            toMap.put("extraInfo", inviteExtra);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(inviteExtra);
        parcel.writeString(stopReason);
        parcel.writeString(updateReason);
    }
}
