// Stand-in for the MiPush SDK's internal stat-record writer, StatRecordWriter.
package com.xiaomi.mipush.sdk.a.a;

import android.content.Context;

import com.xiaomi.mipush.sdk.a.a.a.StatJobQueue;

public class StatRecordWriter {
    public static StatJobQueue.Job writeJob(Context context, String path, d.g.m.a.StatRecord record) {
        return new StatJobQueue.Job() {
            @Override
            public void run() {
                StatDatabase.insert(context, path, record.toString());
            }
        };
    }
}
