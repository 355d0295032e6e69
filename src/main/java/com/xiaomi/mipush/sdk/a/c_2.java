/*
 * Job with id 10053 that, only while the manager's j is set, calls j.a with the context and stamps
 * delete_time; unlike the other two jobs it logs nothing.
 */
package com.xiaomi.mipush.sdk.a;

import d.g.c.a.d.i;

class c_2 extends i.a_2 {
    final d_2 a;

    c_2(d_2 manager) {
        this.a = manager;
    }

    @Override
    public void run() {
        if (this.a.j != null) {
            this.a.j.a(this.a.f);
            this.a.b("delete_time");
        }
    }

    // Job id
    @Override
    public int a() {
        return 10053;
    }
}
