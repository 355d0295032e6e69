package com.miui.cloudservice.sharing.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user as the share server describes one (a search result, an invitee, a profile); phoneNumber
 * is null when the server sends none and empty when the user has bound no phone.
 */
public class UserInfo implements Parcelable {
    public static final Creator<UserInfo> CREATOR = new ParcelableCreator();
    public final String accountId;
    public final String nickname;
    public final String avatarUrl;
    public final String phoneNumber;

    public UserInfo(JSONObject json) throws JSONException {
        accountId = json.optString("userId", null);
        nickname = json.optString("nickname", null);
        avatarUrl = json.optString("iconUrl", null);
        phoneNumber = json.has("phone") ? json.getString("phone") : null;
    }

    UserInfo(Parcel in) {
        accountId = in.readString();
        nickname = in.readString();
        avatarUrl = in.readString();
        phoneNumber = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(accountId);
        dest.writeString(nickname);
        dest.writeString(avatarUrl);
        dest.writeString(phoneNumber);
    }
}
