// Stand-in for the MiPush SDK's internal event-list writer (obfuscated): stores a reported event
// list in the stat database.
package com.xiaomi.mipush.sdk.a.b;

import android.content.Context;

import com.xiaomi.mipush.sdk.a.a.a.e_2;

public class c_2 {
    public static e_2.a_2 a(Context context, String eventList) {
        return com.xiaomi.mipush.sdk.a.a.f_2.a(context,
                context.getDatabasePath(com.xiaomi.mipush.sdk.a.a.a_2.a).getAbsolutePath(), new d.g.m.a.e_2("event_list", eventList));
    }
}
