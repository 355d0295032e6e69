/*
 * Holds one trusted device of the account, built from the key server's JSON or carried through a
 * Parcel.
 */
package devices;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * A trusted device of the account: one that holds the end-to-end encryption key.
 */
public class DeviceInfo implements Parcelable {
    public final String deviceId;
    public final String name;
    public final String alias;
    public final String model;
    public final String iconUrl;

    public DeviceInfo(String deviceId, String name, String alias, String model, String iconUrl) {
        this.deviceId = deviceId;
        this.name = name;
        this.alias = alias;
        this.model = model;
        this.iconUrl = iconUrl;
    }

    /**
     * deviceId and name fall back to an empty string when missing, while alias, model and iconUrl
     * become null; the device list relies on a null alias to show the name instead.
     */
    public static DeviceInfo fromJson(JSONObject json) {
        return new DeviceInfo(json.optString("deviceId"), json.optString("name"), json.optString("alias", null),
                json.optString("model", null), json.optString("iconUrl", null));
    }

    protected DeviceInfo(Parcel in) {
        // Reads fields in the order writeToParcel writes them; changing one order without the
        // other shifts each value into the wrong field.
        deviceId = in.readString();
        name = in.readString();
        alias = in.readString();
        model = in.readString();
        iconUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(deviceId);
        dest.writeString(name);
        dest.writeString(alias);
        dest.writeString(model);
        dest.writeString(iconUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DeviceInfo> CREATOR = new Creator<DeviceInfo>() {
        @Override
        public DeviceInfo createFromParcel(Parcel in) {
            return new DeviceInfo(in);
        }

        @Override
        public DeviceInfo[] newArray(int size) {
            return new DeviceInfo[size];
        }
    };
}
