/*
 * Singleton that holds the context for the stat jobs and gates stat recording on the
 * StatDataSwitch setting. Its three jobs (a_2, b_2, c_2) read j and f from this object and, after
 * their work, call b with a key so the run time lands in the push_stat_sp preferences. The public
 * a(String) and a(record) entry points check the switch, build an item, and pass it on to another
 * a overload.
 */
package com.xiaomi.mipush.sdk.a;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import d.g.c.a.a.l;
import d.g.c.a.d.i;
import d.g.j.e.e_2;
import d.g.j.e.n;
import d.g.m.a.f_2;

public class d_2 {
    private static volatile d_2 a;
    private String g;
    private String h;
    private final String e;
    Context f;
    com.xiaomi.mipush.sdk.a.b.b_2 j;
    private i.a_2 m;
    private final String d_3;
    private i.a_2 l_2;
    private com.xiaomi.mipush.sdk.a.b.a_2 i;
    private final String b;
    private final String c;
    private i.a_2 k;

    private d_2(Context context) {
        this.b = "push_stat_sp";
        this.c = "upload_time";
        this.d_3 = "delete_time";
        this.e = "check_time";
        this.k = new a_2(this);
        this.l_2 = new b_2(this);
        this.m = new c_2(this);
        this.f = context;
    }

    // Absolute path of the stat database
    final String d() {
        return this.f.getDatabasePath(com.xiaomi.mipush.sdk.a.a.a_2.a).getAbsolutePath();
    }

    // Stores the current time under the given key
    final void b(String key) {
        // Mode 0 is Context.MODE_PRIVATE; the stored value is epoch milliseconds.
        SharedPreferences.Editor edit = this.f.getSharedPreferences("push_stat_sp", 0).edit();
        edit.putLong(key, System.currentTimeMillis());
        l.a(edit);
    }

    // Reads the StatDataSwitch setting, defaulting to true
    private boolean c() {
        return e_2.a(this.f).a(f_2.StatDataSwitch.a(), true);
    }

    public static d_2 a(Context context) {
        // Double-checked locking on the volatile field; only the context from the first call is
        // kept, and later arguments are ignored.
        if (a == null) {
            synchronized (d_2.class) {
                if (a == null) {
                    a = new d_2(context);
                }
            }
        }
        return a;
    }

    public String b() {
        return this.g;
    }

    public void a(com.xiaomi.mipush.sdk.a.a.a.e_2.a_2 listener) {
        com.xiaomi.mipush.sdk.a.a.a.e_2.a(this.f).a(listener);
    }

    /**
     * Does nothing while i is null; otherwise writer must be non-null, with true routing to i.a
     * and false to i.b.
     */
    public void a(String configurePath, String request, Boolean writer) {
        if (this.i != null) {
            if (writer.booleanValue()) {
                this.i.a(this.f, request, configurePath);
            } else {
                this.i.b(this.f, request, configurePath);
            }
        }
    }

    public String a() {
        return this.h;
    }

    public void a(String eventList) {
        // Skipped when the switch is off or eventList is null or empty.
        if (c() && !TextUtils.isEmpty(eventList)) {
            a(com.xiaomi.mipush.sdk.a.b.c_2.a(this.f, eventList));
        }
    }

    public void a(d.g.m.a.e_2 record) {
        // The record is kept only when the switch is on and n.a accepts its d() value.
        if (c() && n.a(record.d())) {
            String dbPath = d();
            a(com.xiaomi.mipush.sdk.a.a.f_2.a(this.f, dbPath, record));
        }
    }
}
