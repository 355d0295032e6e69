/*
 * Holds one ad: the image URL, what a tap does (clickType and clickContent) and a validity window
 * in epoch milliseconds. There are two JSON forms. toJson and fromJson use snake_case keys and are
 * the form AdLoader caches. fromJsonObject reads camelCase keys and trims the strings. AdInfo is
 * Parcelable so AdPopupActivity can receive it as an intent extra, and the parcel write order must
 * match the parcel constructor's read order.
 */
package com.miui.cloudservice.ad;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class AdInfo implements Parcelable {
    private AdInfo(String imageUrl, String clickType, String clickContent, long startTime, long endTime) {
        this.imageUrl = imageUrl;
        this.clickType = clickType;
        this.clickContent = clickContent;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    /**
     * The reverse of toJson. Every one of the five keys is required, since getString and getLong
     * throw JSONException when a key is missing.
     */
    public static AdInfo fromJson(String content) throws JSONException {
        JSONObject rsp = new JSONObject(content);
        String imageUrl = rsp.getString("image_url");
        String clickType = rsp.getString("click_type");
        String clickContent = rsp.getString("click_content");
        long startTime = rsp.getLong("start_time");
        long endTime = rsp.getLong("end_time");

        return new AdInfo(imageUrl, clickType, clickContent, startTime, endTime);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null || AdInfo.class != obj.getClass()) {
            return false;
        }

        AdInfo that = (AdInfo) obj;
        return startTime == that.startTime &&
                endTime == that.endTime &&
                imageUrl.equals(that.imageUrl) &&
                clickType.equals(that.clickType) &&
                clickContent.equals(that.clickContent);
    }

    @Override
    public int hashCode() {
        // Hashes the same five fields that equals compares, so equal ads hash the same.
        return Objects.hash(imageUrl, clickType, clickContent, startTime, endTime);
    }

    public String toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("image_url", imageUrl);
        jsonObject.put("click_type", clickType);
        jsonObject.put("click_content", clickContent);
        jsonObject.put("start_time", startTime);
        jsonObject.put("end_time", endTime);
        return jsonObject.toString();
    }

    public final String imageUrl;
    public final String clickType;
    public final String clickContent;
    /**
     * Compared with System.currentTimeMillis in AdLoader.isValid. The window includes both
     * endpoints.
     */
    public final long startTime;
    public final long endTime;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here (three strings, then two longs) must match the reads in the parcel
        // constructor below.
        dest.writeString(imageUrl);
        dest.writeString(clickType);
        dest.writeString(clickContent);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
    }

    /**
     * Android finds the creator through this static field named CREATOR.
     */
    public static final Parcelable.Creator<AdInfo> CREATOR = new AdInfoCreator();

    protected AdInfo(Parcel in) {
        imageUrl = in.readString();
        clickType = in.readString();
        clickContent = in.readString();
        startTime = in.readLong();
        endTime = in.readLong();
    }

    public static AdInfo fromJsonObject(JSONObject jsonObject) throws JSONException {
        // Reads a different key set from fromJson. The three strings are trimmed; the times are
        // read as they are.
        return new AdInfo(
                jsonObject.getString("imageUrl").trim(),
                jsonObject.getString("targetAction").trim(),
                jsonObject.getString("targetCommond").trim(),
                jsonObject.getLong("startTime"),
                jsonObject.getLong("endTime"));
    }
}
