/*
 * Holds the calling app's uid, captured once at construction, together with a last byte total, its
 * time, and a speed value that callers set.
 */
package com.xiaomi.cloudkit.filesync.infos;

import android.os.Process;

public class TrafficSpeedInfo {

    public final int mUid;
    public long mTotalBytes;
    public long mLastTime;

    public long speed;

    public TrafficSpeedInfo() {
        mUid = Process.myUid();
    }

    public void updateData(long totalBytes, long lastTime) {
        this.mTotalBytes = totalBytes;
        this.mLastTime = lastTime;
    }

}
