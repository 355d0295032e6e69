// Stand-in for the MiPush SDK's internal stat-database size control, DbSizeControl: keeps the newest
// MAX_ROWS events.
package com.xiaomi.mipush.sdk.a.a;

import android.content.Context;

import com.xiaomi.mipush.sdk.a.a.a.StatJobQueue;

import java.lang.ref.WeakReference;

public class DbSizeControl extends StatJobQueue.Job {
    private static final int MAX_ROWS = 1000;
    private final String path;
    private final WeakReference<Context> context;

    public DbSizeControl(String path, WeakReference<Context> context) {
        this.path = path;
        this.context = context;
    }

    @Override
    public void run() {
        Context ctx = context.get();
        if (ctx == null) {
            return;
        }
        StatDatabase helper = new StatDatabase(ctx, path);
        try {
            helper.getWritableDatabase().execSQL("DELETE FROM events WHERE _id NOT IN (SELECT _id FROM events ORDER BY _id DESC LIMIT ?)",
                    new Object[]{MAX_ROWS});
        } finally {
            helper.close();
        }
    }
}
