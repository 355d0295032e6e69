// Stand-in for the cloud SDK's com.xiaomi.micloudsdk.stat.NetFailedStatParam: one cloud request's result for the stats, parcelable for broadcasts.
package com.xiaomi.micloudsdk.stat;

import android.os.Parcel;
import android.os.Parcelable;

public class NetFailedStatParam implements Parcelable {
    public final String url;
    public final long requestStartTime;
    public final int responseCode;
    public final int retryCount;
    /** 0 success, 1 failure, 2 timeout. */
    public final int resultType;

    public NetFailedStatParam(String url, long requestStartTime, int responseCode, int retryCount, int resultType) {
        this.url = url;
        this.requestStartTime = requestStartTime;
        this.responseCode = responseCode;
        this.retryCount = retryCount;
        this.resultType = resultType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeLong(requestStartTime);
        dest.writeInt(responseCode);
        dest.writeInt(retryCount);
        dest.writeInt(resultType);
    }

    public static final Creator<NetFailedStatParam> CREATOR = new Creator<NetFailedStatParam>() {
        @Override
        public NetFailedStatParam createFromParcel(Parcel in) {
            return new NetFailedStatParam(in.readString(), in.readLong(), in.readInt(), in.readInt(), in.readInt());
        }

        @Override
        public NetFailedStatParam[] newArray(int size) {
            return new NetFailedStatParam[size];
        }
    };
}
