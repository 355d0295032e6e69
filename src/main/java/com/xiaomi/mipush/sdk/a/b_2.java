/*
 * Job with id 10054 that logs its run, builds a b_2 task from the database path and a weak
 * reference to the context, hands it to e_2 for that context, then stamps check_time.
 */
package com.xiaomi.mipush.sdk.a;

import com.xiaomi.mipush.sdk.a.a.a.e_2;

import d.g.c.a.d.i;

import java.lang.ref.WeakReference;

class b_2 extends i.a_2 {
    final d_2 a;

    b_2(d_2 manager) {
        this.a = manager;
    }

    @Override
    public void run() {
        d.g.c.a.c.c_2.c("exec== DbSizeControlJob");
        com.xiaomi.mipush.sdk.a.a.b_2 dbSizeControl = new com.xiaomi.mipush.sdk.a.a.b_2(this.a.d(), new WeakReference(this.a.f));
        e_2.a(this.a.f).a(dbSizeControl);
        this.a.b("check_time");
    }

    // Job id
    @Override
    public int a() {
        return 10054;
    }
}
