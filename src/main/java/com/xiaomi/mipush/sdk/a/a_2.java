/*
 * Job with id 10052: it logs its run and, only while the manager's j is set, calls j.b with the
 * context, then stamps upload_time.
 */
package com.xiaomi.mipush.sdk.a;

import d.g.c.a.d.i;

class a_2 extends i.a_2 {
    final d_2 a;

    a_2(d_2 manager) {
        this.a = manager;
    }

    @Override
    public void run() {
        d.g.c.a.c.c_2.c("exec== mUploadJob");
        if (this.a.j != null) {
            this.a.j.b(this.a.f);
            this.a.b("upload_time");
        }
    }

    // Job id
    @Override
    public int a() {
        return 10052;
    }
}
