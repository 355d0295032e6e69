// Stand-in for the tool SDK's audio format of fed PCM: DEFAULT is 16 kHz, mono, 16-bit.
package com.lorlarix.apptoolsdk.aidl;

import android.os.Parcel;
import android.os.Parcelable;

public class AsrAudioConfig implements Parcelable {
    public static final AsrAudioConfig DEFAULT = new AsrAudioConfig(16000, 1, 16);

    public final int sampleRate;
    public final int channelCount;
    public final int bitsPerSample;

    public AsrAudioConfig(int sampleRate, int channelCount, int bitsPerSample) {
        this.sampleRate = sampleRate;
        this.channelCount = channelCount;
        this.bitsPerSample = bitsPerSample;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(sampleRate);
        dest.writeInt(channelCount);
        dest.writeInt(bitsPerSample);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AsrAudioConfig> CREATOR = new Creator<AsrAudioConfig>() {
        @Override
        public AsrAudioConfig createFromParcel(Parcel in) {
            return new AsrAudioConfig(in.readInt(), in.readInt(), in.readInt());
        }

        @Override
        public AsrAudioConfig[] newArray(int size) {
            return new AsrAudioConfig[size];
        }
    };
}
