package com.xiaomi.mipush.sdk.a;

import d.g.c.a.d.Jobs;

class StatUploadJob extends Jobs.Job {
    final PushStatManager manager;

    StatUploadJob(PushStatManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        d.g.c.a.c.PushLogger.log("exec== mUploadJob");
        // Without an uploader, nothing uploads and upload_time keeps its previous value.
        if (this.manager.uploader != null) {
            this.manager.uploader.upload(this.manager.context);
            this.manager.saveTime("upload_time");
        }
    }

    // Job id
    @Override
    public int getJobId() {
        return 10052;
    }
}
