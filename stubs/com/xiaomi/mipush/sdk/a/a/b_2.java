// Stand-in for the MiPush SDK's internal stat-database size control (obfuscated): keeps the newest
// MAX_ROWS events.
package com.xiaomi.mipush.sdk.a.a;

import android.content.Context;

import com.xiaomi.mipush.sdk.a.a.a.e_2;

import java.lang.ref.WeakReference;

public class b_2 extends e_2.a_2 {
    private static final int MAX_ROWS = 1000;
    private final String path;
    private final WeakReference<Context> context;

    public b_2(String path, WeakReference<Context> context) {
        this.path = path;
        this.context = context;
    }

    @Override
    public void run() {
        Context ctx = context.get();
        if (ctx == null) {
            return;
        }
        a_2 helper = new a_2(ctx, path);
        try {
            helper.getWritableDatabase().execSQL("DELETE FROM events WHERE _id NOT IN (SELECT _id FROM events ORDER BY _id DESC LIMIT ?)",
                    new Object[]{MAX_ROWS});
        } finally {
            helper.close();
        }
    }
}
