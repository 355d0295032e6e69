package com.xiaomi.mipush.sdk.a;

import d.g.c.a.d.Jobs;

class StatDeleteJob extends Jobs.Job {
    final PushStatManager manager;

    StatDeleteJob(PushStatManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        // Without an uploader, nothing is deleted and delete_time keeps its previous value.
        if (this.manager.uploader != null) {
            this.manager.uploader.delete(this.manager.context);
            this.manager.saveTime("delete_time");
        }
    }

    // Job id
    @Override
    public int getJobId() {
        return 10053;
    }
}
