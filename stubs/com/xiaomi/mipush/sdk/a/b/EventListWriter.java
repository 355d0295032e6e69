// Stand-in for the MiPush SDK's internal event-list writer, EventListWriter: stores a reported event
// list in the stat database.
package com.xiaomi.mipush.sdk.a.b;

import android.content.Context;

import com.xiaomi.mipush.sdk.a.a.a.StatJobQueue;

public class EventListWriter {
    public static StatJobQueue.Job writeJob(Context context, String eventList) {
        return com.xiaomi.mipush.sdk.a.a.StatRecordWriter.writeJob(context,
                context.getDatabasePath(com.xiaomi.mipush.sdk.a.a.StatDatabase.DATABASE_NAME).getAbsolutePath(), new d.g.m.a.StatRecord("event_list", eventList));
    }
}
