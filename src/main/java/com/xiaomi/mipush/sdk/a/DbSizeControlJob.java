package com.xiaomi.mipush.sdk.a;

import com.xiaomi.mipush.sdk.a.a.a.StatJobQueue;

import d.g.c.a.d.Jobs;

import java.lang.ref.WeakReference;

class DbSizeControlJob extends Jobs.Job {
    final PushStatManager manager;

    DbSizeControlJob(PushStatManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        d.g.c.a.c.PushLogger.log("exec== DbSizeControlJob");
        // The context is held through a WeakReference, so this job never keeps it reachable by
        // itself.
        com.xiaomi.mipush.sdk.a.a.DbSizeControl dbSizeControl = new com.xiaomi.mipush.sdk.a.a.DbSizeControl(this.manager.getDbPath(), new WeakReference(this.manager.context));
        StatJobQueue.getInstance(this.manager.context).execute(dbSizeControl);
        // check_time is stamped on every run, unlike the other two jobs, which need an uploader.
        this.manager.saveTime("check_time");
    }

    // Job id
    @Override
    public int getJobId() {
        return 10054;
    }
}
